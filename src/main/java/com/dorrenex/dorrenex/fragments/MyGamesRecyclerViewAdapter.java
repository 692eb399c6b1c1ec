/*
 * Lists the user's games, or a single placeholder row when the list is null or empty. The
 * placeholder row has sync, create and join buttons, and each one reports to the listener. A game
 * row shows the game's name and circular logo and reports the tapped game. getItemCount and
 * getItemViewType apply the same null-or-empty test, so the adapter has either exactly one
 * placeholder row or one row per game, never a mix. Both holder kinds extend a common base type,
 * so a single adapter type parameter covers them.
 */
package com.dorrenex.dorrenex.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DorrenexGame} and makes a call to the
 * specified {@link GamesFragment.OnListFragmentInteractionListener}.
 */
public class MyGamesRecyclerViewAdapter extends RecyclerView.Adapter<MyGamesRecyclerViewAdapter.GameGeneralViewHolder> {

    /**
     * Row kinds returned by getItemViewType. onCreateViewHolder uses them to pick the layout and
     * holder class, and onBindViewHolder uses them to pick the cast.
     */
    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_GAME = 1;
    private final List<DorrenexGame> myGamesList;
    private final GamesFragment.OnListFragmentInteractionListener mListener;

    /**
     * The list is kept as passed. A null list and an empty list both lead to the placeholder row.
     */
    public MyGamesRecyclerViewAdapter(List<DorrenexGame> dorrenexGames, GamesFragment.OnListFragmentInteractionListener listener) {

        myGamesList = dorrenexGames;
        mListener = listener;
    }

    @Override
    public GameGeneralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        GameGeneralViewHolder viewHolder;

        // Any view type other than VIEW_TYPE_EMPTY gets the game layout and a GameViewHolder.
        if (viewType == VIEW_TYPE_EMPTY) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_games_empty, parent, false);

            viewHolder = new GameEmptyViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_games, parent, false);

            viewHolder = new GameViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GameGeneralViewHolder holder, int position) {

        // Reused for each listener in turn. Each button keeps the instance it was given before the
        // variable is reassigned.
        View.OnClickListener listener;

        // The cast below depends on onCreateViewHolder having built a GameEmptyViewHolder for this
        // same view type.
        if (getItemViewType(position) == VIEW_TYPE_EMPTY) {

            GameEmptyViewHolder emptyGameViewHolder = (GameEmptyViewHolder) holder;

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, so with a null listener a tap does
                    // nothing.
                    if (null != mListener) {
                        mListener.onSyncGamesInteraction();
                    }
                }
            };

            emptyGameViewHolder.performSyncGamesButton.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onCreateGameInteraction();
                    }
                }
            };

            emptyGameViewHolder.performCreateNewGameButton.setOnClickListener(listener);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onJoinGameInteraction();
                    }
                }
            };

            emptyGameViewHolder.performJoinGameButton.setOnClickListener(listener);

        } else {

            GameViewHolder gameViewHolder = (GameViewHolder) holder;

            // Only reached with a non-empty list, so position is a valid index.
            gameViewHolder.dorrenexGame = myGamesList.get(position);

            gameViewHolder.gameNameTextView.setText(gameViewHolder.dorrenexGame.name);

            // The URL comes from the game model. Glide crops the image to a circle and caches both
            // the source and the result on disk.
            String logoUrl = gameViewHolder.dorrenexGame.logoUrl();

            DorrenexGlide.with(DorrenexApplication.getContext())
                    .load(logoUrl)
                    .transforms(new CircleTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(gameViewHolder.gameAvatarImageView);

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // gameViewHolder.dorrenexGame is read at click time, so a recycled holder
                    // reports the game it currently shows.
                    if (null != mListener) {
                        // Notify the active listener interface (the activity, if the fragment is attached to one)
                        // that an item has been selected.
                        mListener.onListFragmentInteraction(gameViewHolder.dorrenexGame);
                    }
                }
            };

            gameViewHolder.mView.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {

        // A null or empty list still gives one row, the placeholder. A list of two games gives 2.
        if (myGamesList == null) {
            return 1;
        } else if (myGamesList.size() == 0) {
            return 1;
        }

        return myGamesList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The type depends only on the list, not on position. Either every row is a game row, or
        // the single row is the placeholder.
        if (myGamesList == null) {
            return VIEW_TYPE_EMPTY;
        } else if (myGamesList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_GAME;
        }
    }

    /**
     * Common base type, so the adapter can create and bind either holder kind.
     */
    public static class GameGeneralViewHolder extends RecyclerView.ViewHolder {

        public GameGeneralViewHolder(View view) {
            super(view);
        }
    }

    public static class GameViewHolder extends GameGeneralViewHolder {

        public final View mView;
        public final TextView gameNameTextView;
        public final ImageView gameAvatarImageView;
        /**
         * Set on each bind and read by the row's click listener.
         */
        public DorrenexGame dorrenexGame;

        public GameViewHolder(View view) {

            super(view);

            mView = view;
            gameNameTextView = view.findViewById(R.id.game_name);
            gameAvatarImageView = view.findViewById(R.id.game_avatar);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + gameNameTextView.getText() + "'";
        }
    }

    /**
     * Holds the placeholder row's three buttons. Their listeners are attached in onBindViewHolder,
     * not here.
     */
    public static class GameEmptyViewHolder extends GameGeneralViewHolder {

        public final View mView;
        public final Button performSyncGamesButton;
        public final Button performCreateNewGameButton;
        public final Button performJoinGameButton;

        public GameEmptyViewHolder(View view) {

            super(view);

            mView = view;
            performSyncGamesButton = view.findViewById(R.id.perform_sync_games);
            performCreateNewGameButton = view.findViewById(R.id.perform_create_new_game);
            performJoinGameButton = view.findViewById(R.id.perform_join_game);
        }
    }
}

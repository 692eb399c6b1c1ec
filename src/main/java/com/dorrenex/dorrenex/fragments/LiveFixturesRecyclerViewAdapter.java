/*
 * Shows a list of live fixtures, each row with the elapsed time or a half-time label, both scores,
 * both team names and circular team logos loaded through Glide. The number of rows comes from the
 * count passed to the constructor. The contents of each row come from the fixtures list at the
 * same position, so count must not exceed the size of the list. Each bound holder keeps its
 * fixture, and a tap on the row passes that fixture to the listener.
 */
package com.dorrenex.dorrenex.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixture;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ApiFootballFixture} and makes a call to the
 * specified {@link GamesFragment.OnLiveFixturesListFragmentInteractionListener}.
 */
public class LiveFixturesRecyclerViewAdapter extends RecyclerView.Adapter<LiveFixturesRecyclerViewAdapter.LiveFixtureViewHolder> {

    /**
     * Returned as the item count exactly as given and never checked against fixtures. It is
     * unboxed in getItemCount, so it must be non-null.
     */
    private final Integer count;
    private final List<ApiFootballFixture> fixtures;
    private final GamesFragment.OnLiveFixturesListFragmentInteractionListener mListener;

    public LiveFixturesRecyclerViewAdapter(Integer count, List<ApiFootballFixture> fixtures, GamesFragment.OnLiveFixturesListFragmentInteractionListener listener) {
        this.count = count;
        this.fixtures = fixtures;
        mListener = listener;
    }

    @Override
    public LiveFixtureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_live_fixtures, parent, false);
        return new LiveFixtureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LiveFixtureViewHolder holder, int position) {

        // With no list, the row keeps its inflated content and gets no click listener. The number
        // of rows still follows count.
        if (fixtures == null) {
            return;
        }

        holder.apiFootballFixture = fixtures.get(position);

        // A fixture at 67 minutes shows 67'. At half time this text is replaced by the localized
        // half-time string.
        String elapsedText = String.format("%d'", holder.apiFootballFixture.elapsed);

        if (holder.apiFootballFixture.isHalfTime())
            elapsedText = DorrenexApplication.getContext().getResources().getString(R.string.gamecast_half_time);

        holder.elapsedLiveFixtureTextView.setText(elapsedText);
        holder.homeTeamScoreLiveFixtureTextView.setText(String.valueOf(holder.apiFootballFixture.goalsHomeTeam));
        holder.awayTeamScoreLiveFixtureTextView.setText(String.valueOf(holder.apiFootballFixture.goalsAwayTeam));
        holder.homeTeamNameLiveFixtureTextView.setText(holder.apiFootballFixture.homeTeam.teamName);
        holder.awayTeamNameLiveFixtureTextView.setText(holder.apiFootballFixture.awayTeam.teamName);

        // Logos are cropped to circles. DiskCacheStrategy.ALL keeps both the downloaded image and
        // the transformed result on disk, so a rebound row can reuse them.
        DorrenexGlide.with(DorrenexApplication.getContext())
                .load(holder.apiFootballFixture.homeTeam.logo)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.homeTeamScoreLiveFixtureImageView);

        DorrenexGlide.with(DorrenexApplication.getContext())
                .load(holder.apiFootballFixture.awayTeam.logo)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.awayTeamScoreLiveFixtureImageView);

        // The listener reads holder.apiFootballFixture when the row is tapped, not when the
        // listener is set. A recycled holder therefore reports the fixture it currently shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onLiveFixturesListFragmentInteraction(holder.apiFootballFixture);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Taken from count, not from fixtures.size().
        return count;
    }

    /**
     * Looks up the row's views once at creation, so each bind only sets values.
     */
    public class LiveFixtureViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView elapsedLiveFixtureTextView;
        public final TextView homeTeamScoreLiveFixtureTextView;
        public final TextView awayTeamScoreLiveFixtureTextView;
        public final TextView homeTeamNameLiveFixtureTextView;
        public final TextView awayTeamNameLiveFixtureTextView;
        public final ImageView homeTeamScoreLiveFixtureImageView;
        public final ImageView awayTeamScoreLiveFixtureImageView;
        /**
         * Set on each bind and read by the row's click listener.
         */
        public ApiFootballFixture apiFootballFixture;

        public LiveFixtureViewHolder(View view) {

            super(view);
            mView = view;

            elapsedLiveFixtureTextView = view.findViewById(R.id.elapsedLiveFixtureTextView);
            homeTeamScoreLiveFixtureTextView = view.findViewById(R.id.homeTeamScoreLiveFixtureTextView);
            awayTeamScoreLiveFixtureTextView = view.findViewById(R.id.awayTeamScoreLiveFixtureTextView);
            homeTeamNameLiveFixtureTextView = view.findViewById(R.id.homeTeamNameLiveFixtureTextView);
            awayTeamNameLiveFixtureTextView = view.findViewById(R.id.awayTeamNameLiveFixtureTextView);
            homeTeamScoreLiveFixtureImageView = view.findViewById(R.id.homeTeamScoreLiveFixtureImageView);
            awayTeamScoreLiveFixtureImageView = view.findViewById(R.id.awayTeamScoreLiveFixtureImageView);
        }

        /**
         * Adds the team names currently shown to the default text, for logging and debugging.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + homeTeamNameLiveFixtureTextView.getText() + " vs " + awayTeamNameLiveFixtureTextView.getText() + "'";
        }
    }
}

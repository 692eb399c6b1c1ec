/*
 * Binds a list of timeline comments to rows, showing each comment's idUser and parameters text,
 * and passes a tapped comment to the listener the fragment supplied. The list is held by reference
 * and may be null, which counts as zero rows. The fragment replaces the whole adapter instead of
 * changing this list.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.DorrenexTimelineItemComment;

import java.util.List;

public class GameTimelineItemCommentsRecyclerViewAdapter extends RecyclerView.Adapter<GameTimelineItemCommentsRecyclerViewAdapter.ViewHolder> {

    private List<DorrenexTimelineItemComment> timelineItemComments;
    private final GameTimelineItemCommentsFragment.OnGameTimelineItemCommentsFragmentInteractionListener mListener;

    public GameTimelineItemCommentsRecyclerViewAdapter(List<DorrenexTimelineItemComment> items, GameTimelineItemCommentsFragment.OnGameTimelineItemCommentsFragmentInteractionListener listener) {
        timelineItemComments = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_game_timeline_item_comments, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound comment, so the click listener below reports the comment now
        // shown even after the holder is reused for another row.
        holder.dorrenexTimelineItemComment = timelineItemComments.get(position);

        holder.commentUsernameTextView.setText(holder.dorrenexTimelineItemComment.idUser);
        holder.commentTextTextView.setText(holder.dorrenexTimelineItemComment.parameters);

        // Each bind sets a new listener, replacing the one from the row's previous use.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener was fixed when the adapter was built, so this check only skips taps
                // when null was passed in.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onGameTimelineItemCommentsFragmentInteraction(holder.dorrenexTimelineItemComment);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, which is the case for the fragment's first adapter, built
        // before any fetch returns.
        if (null == timelineItemComments)
            return 0;
        return timelineItemComments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView commentUsernameTextView;
        public final TextView commentTextTextView;

        public DorrenexTimelineItemComment dorrenexTimelineItemComment;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            commentUsernameTextView = view.findViewById(R.id.comment_username_textView);
            commentTextTextView = view.findViewById(R.id.comment_text_textView);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + commentUsernameTextView.getText() + " '" + commentTextTextView.getText() + "'";
        }
    }
}

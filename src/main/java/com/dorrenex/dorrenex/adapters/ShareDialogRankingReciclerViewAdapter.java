/*
 * Fills a RecyclerView of ranking rows for a share dialog: each row shows the rank, display name,
 * points, an optional virtual-points total and an avatar. On every bind the stored login token is
 * read through Authentication and compared with the row's user, and the matching row is drawn in
 * light blue with white text. The tenth row can show a rank taken from GlobalData instead of its
 * list index. The list is held as passed and may be null, which yields no rows.
 */
package com.dorrenex.dorrenex.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;
import com.dorrenex.dorrenex.utils.GlobalData;

import java.util.List;

public class ShareDialogRankingReciclerViewAdapter extends RecyclerView.Adapter<ShareDialogRankingReciclerViewAdapter.ViewHolder> {

    private ViewHolder actionedHolder;
    private List<DorrenexRankingUser> rankingsList;
    private static final String TAG = "ShareDialogRankingReciclerViewAdapter";

    public ShareDialogRankingReciclerViewAdapter(List<DorrenexRankingUser> items) {
        rankingsList = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent for its layout parameters but with attachToRoot false,
        // because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_dialog_ranking_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DorrenexRankingUser item = rankingsList.get(position);

        // The stored token is read on every bind. With no stored row a new DorrenexToken is
        // returned, never null.
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String gamername = dorrenexToken.username;
        String socialid = dorrenexToken.socialid;

        holder.dorrenexRankingUser = item;

        // Social tokens compare by social id and override this username result; other tokens
        // compare by username.
        Boolean sameUserName = item.userName.equals(gamername);
        if(dorrenexToken.isSocial()) {
            sameUserName = item.socialId.equals(socialid);
        }

        // Both branches set every color, since a recycled holder may still carry the highlight of
        // an earlier row.
        if(sameUserName) {
            holder.mView.setBackgroundColor(DorrenexApplication.getContext().getResources().getColor(R.color.dorrenexLightBlue));
            holder.gamerNameTextView.setTextColor(Color.WHITE);
            holder.gamerPointsTextView.setTextColor(Color.WHITE);
            holder.gamerVirtualPointsTextView.setTextColor(Color.WHITE);
            holder.positionTextView.setTextColor(Color.WHITE);
        } else {
            holder.mView.setBackgroundColor(DorrenexApplication.getContext().getResources().getColor(R.color.white));
            holder.gamerNameTextView.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.gray));
            holder.gamerPointsTextView.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.gray));
            holder.gamerVirtualPointsTextView.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.gray));
            holder.positionTextView.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.gray));
        }

        // Ranks are one-based, so index 0 shows 1.
        String positionText = String.valueOf(position + 1);
        holder.positionTextView.setText(positionText);

        // Index 9 is the tenth row; unless GlobalData reports -1, its label is replaced, so a
        // value of 37 shows 37 there instead of 10.
        if(position == 9) {
            //After get the ranking we will update the text with my position in the raking.
            int myPosition = GlobalData.getInstance().getMyPositionInRanking();
            if(myPosition != -1) {
                positionText = String.valueOf(GlobalData.getInstance().getMyPositionInRanking());
                holder.positionTextView.setText(positionText);
            }
        }

        String displayUsername = item.getDisplayUsername();

        holder.gamerNameTextView.setText(displayUsername);

        String gamerPoints = String.format("Puntos: %d", item.points);

        holder.gamerPointsTextView.setText(gamerPoints);

        int theirVirtualPoints = item.GetVirtualPoints();

        // With 20 points and 5 virtual points the line reads "Puntos: 25 (+5 virtuales)";
        // otherwise it is cleared so a reused row shows no stale total.
        if(theirVirtualPoints > 0) {
            String pointsText = String.format("Puntos: %d (+%d virtuales)", item.points + theirVirtualPoints, theirVirtualPoints);
            holder.gamerVirtualPointsTextView.setText(pointsText);
        } else {
            holder.gamerVirtualPointsTextView.setText("");
        }

        // Social users get their picture from the Facebook Graph API by social id, and other users
        // from the app's own picture endpoint by username.
        String imageUrl = item.isSocial() ? String.format("https://graph.facebook.com/%s/picture?type=large", item.socialId) : String.format("https://sportsapp.example/user/%s/picture", item.userName);
        DorrenexGlide.with(DorrenexApplication.getContext())
                .load(imageUrl)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.gamerAvatarImageView);

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if(rankingsList == null) return 0;
        return rankingsList.size();
    }

    /**
     * Looks up the row views once. dorrenexRankingUser is assigned only in onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView positionTextView;
        public final ImageView gamerAvatarImageView;
        public final TextView gamerNameTextView;
        public final TextView gamerPointsTextView;
        public final TextView gamerVirtualPointsTextView;
        public DorrenexRankingUser dorrenexRankingUser;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            positionTextView = view.findViewById(R.id.position_textView);
            gamerAvatarImageView = view.findViewById(R.id.gamer_avatar_imageView);
            gamerNameTextView = view.findViewById(R.id.gamer_name_textView);
            gamerPointsTextView = view.findViewById(R.id.gamer_points_textView);
            gamerVirtualPointsTextView = view.findViewById(R.id.gamer_virtual_points_textView);
        }

        @Override
        public String toString() {
            // Needs a bound item, because dorrenexRankingUser is set only by onBindViewHolder.
            String content = String.format("'%s %s %s %s'", String.valueOf(dorrenexRankingUser.idGame), String.valueOf(dorrenexRankingUser.idTournament), dorrenexRankingUser.userName, String.valueOf(dorrenexRankingUser.points));
            return super.toString() + " " + content;
        }
    }

}

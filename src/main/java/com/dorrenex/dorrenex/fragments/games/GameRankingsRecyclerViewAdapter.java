/*
 * Turns a list of ranking entries into RecyclerView rows of two kinds: native ad slots and user
 * rows. getItemViewType picks the kind for each position, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder passes the holder to processGoogleAdItem or
 * processRankingUserBindHolder. Ad slots draw a random ad from the shared
 * DorrenexAdsManager.nativeAds pool. User rows read the stored login token on every bind to decide
 * whether the row is the signed-in user, and report clicks to the fragment's listener.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexAdsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;

import java.util.List;
import java.util.Random;

/**
 * Adapter for the ranking list. Any entry whose idGame equals DorrenexRankingUser.TYPE_AD is an ad
 * slot; every other entry is a user row.
 */
public class GameRankingsRecyclerViewAdapter extends RecyclerView.Adapter<GameRankingsRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * bind or notify.
     */
    private final List<DorrenexRankingUser> rankingsList;
    private final GameRankingsFragment.OnGameRankingsFragmentInteractionListener mListener;
    /**
     * Row kind codes returned by getItemViewType; onCreateViewHolder only checks for VIEW_TYPE_AD,
     * so any other code, VIEW_TYPE_EMPTY included, gets the ranking-row layout.
     */
    private static final int VIEW_TYPE_AD = -999;
    private static final int VIEW_TYPE_EMPTY = -1;
    private static final int VIEW_TYPE_RANKING_USER = 0;


    public GameRankingsRecyclerViewAdapter(
            List<DorrenexRankingUser> rankingsList,
            GameRankingsFragment.OnGameRankingsFragmentInteractionListener listener) {
        this.rankingsList = rankingsList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        View view;
        // Ad slots need a UnifiedNativeAdView layout, and every other type shares the ranking-row
        // layout and holder.
        if(viewType==VIEW_TYPE_AD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_google_nativead, parent, false);
            holder = new ViewGoogleAdHolder(view);
        }
        else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_game_rankings, parent, false);
            holder = new ViewRankingUserHolder(view);
        }

        return holder;
    }

    /**
     * Picks a uniformly random ad on every bind, so with three pooled ads idx is 0, 1 or 2, and
     * scrolling a slot away and back can show a different ad. With a null or empty pool nothing is
     * set, and the holder keeps whatever it showed before.
     */
    private void processGoogleAdItem(ViewHolder holder){
        ViewGoogleAdHolder adHolder = (ViewGoogleAdHolder) holder;

        if(DorrenexAdsManager.nativeAds!=null && DorrenexAdsManager.nativeAds.size()>0){
            int n = DorrenexAdsManager.nativeAds.size();
            int idx = new Random().nextInt(n);
            UnifiedNativeAd ad = DorrenexAdsManager.nativeAds.get(idx);

            // The media view is registered on the ad view before setNativeAd, so the ad's media
            // has a view to render into when it is attached.
            adHolder.adView.setMediaView(adHolder.adMediaView);
            adHolder.adView.setNativeAd(ad);
        }
    }

    /**
     * Fills a user row from the entry at position and styles it by whether the entry is the
     * signed-in user. The token is read fresh on each bind, so a change of login shows on the next
     * bind.
     */
    private void processRankingUserBindHolder(ViewHolder holder, int position) {
        final ViewRankingUserHolder rankingUserHolder = (ViewRankingUserHolder)holder ;

        final DorrenexRankingUser dorrenexRankingUser = rankingsList.get(position);

        DorrenexToken token = Authentication.getDorrenexTokenFromStoredData();
        String name = token.username;
        String socialId = token.socialid;

        rankingUserHolder.dorrenexRankingUser = dorrenexRankingUser;

        boolean isMyName = dorrenexRankingUser.userName.equals(name);
        // Social logins are matched by social id and all others by username, so two accounts with
        // the same display name only collide for non-social logins.
        boolean isCurrentUser = token.isSocial() ? dorrenexRankingUser.socialId.equals(socialId) : isMyName;
        // Both branches set every colour because holders are recycled; without the else branch a
        // row once highlighted would stay blue when reused for another user.
        if( isCurrentUser) {
            holder.mView.setBackgroundColor(DorrenexApplication.getContext().getResources().getColor(R.color.dorrenexLightBlue));
            rankingUserHolder.gamerNameTextView.setTextColor(Color.WHITE);
            rankingUserHolder.gamerPointsTextView.setTextColor(Color.WHITE);
            rankingUserHolder.gamerVirtualPointsTextView.setTextColor(Color.WHITE);
            rankingUserHolder.positionTextView.setTextColor(Color.WHITE);
        }
        else {
            holder.mView.setBackgroundColor(DorrenexApplication.getContext().getResources().getColor(R.color.white));
            rankingUserHolder.gamerNameTextView.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.gray));
            rankingUserHolder.gamerPointsTextView.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.gray));
            rankingUserHolder.gamerVirtualPointsTextView.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.gray));
            rankingUserHolder.positionTextView.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.gray));
        }

        // Stored positions are zero-based, so an entry with position 0 shows "1".
        rankingUserHolder.positionTextView.setText(String.valueOf(dorrenexRankingUser.position.intValue()+1));
        String displayUsername = dorrenexRankingUser.getDisplayUsername();
        rankingUserHolder.gamerNameTextView.setText(displayUsername);
        String pointsText = String.format("Puntos: %d", dorrenexRankingUser.points);
        rankingUserHolder.gamerPointsTextView.setText(pointsText);

        // Virtual points are shown added to the real ones: points 100 and virtualPoints 20 give
        // "Puntos: 120 (+20 virtuales)". Zero or negative clears the text so a recycled row does
        // not keep an old value.
        int virtualPoints = dorrenexRankingUser.GetVirtualPoints();
        if(virtualPoints>0){
            String virtualPointsText = String.format("Puntos: %d (+%d virtuales)", dorrenexRankingUser.points+virtualPoints, virtualPoints);
            rankingUserHolder.gamerVirtualPointsTextView.setText(virtualPointsText);
        }
        else
            rankingUserHolder.gamerVirtualPointsTextView.setText("");

        // Social users get their avatar from their social profile picture; other users get it from
        // the app's own server by username.
        String picUrl;
        if(dorrenexRankingUser.isSocial())
            picUrl = String.format("https://graph.facebook.com/%s/picture?type=large", dorrenexRankingUser.socialId);
        else
            picUrl = String.format("https://dorrenex.example/user/%s/picture", dorrenexRankingUser.userName);

        // Loads the avatar cropped to a circle, and caches both the source and the transformed
        // image on disk so rebinding does not refetch it.
        DorrenexGlide.with(DorrenexApplication.getContext())
                .load(picUrl)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(rankingUserHolder.gamerAvatarImageView);

        // The click reads rankingUserHolder.dorrenexRankingUser when it fires, so it reports the
        // item from this holder's latest bind.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onGameRankingsFragmentInteraction(rankingUserHolder.dorrenexRankingUser);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The holder's own type is used, not a fresh lookup, so the bind logic always matches the
        // layout inflated for this holder. Types other than ad and user row are left unbound.
        int type = holder.getItemViewType();

        if(type==VIEW_TYPE_AD)
            processGoogleAdItem(holder);
        else if(type==VIEW_TYPE_RANKING_USER)
            processRankingUserBindHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        if(rankingsList==null || rankingsList.size()==0)
            return VIEW_TYPE_EMPTY;

        if(rankingsList.get(position).idGame.equals(DorrenexRankingUser.TYPE_AD))
            return VIEW_TYPE_AD;


        return VIEW_TYPE_RANKING_USER;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks for a view type or a bind.
        if(rankingsList==null)
            return 0;
        return rankingsList.size();
    }


    /**
     * Holds the views of one user row; its own mView points at the same root view as the base
     * class field.
     */
    public class ViewRankingUserHolder extends ViewHolder {
        public final View mView;
        public final TextView positionTextView;
        public final ImageView gamerAvatarImageView;
        public final TextView gamerNameTextView;
        public final TextView gamerPointsTextView;
        public final TextView gamerVirtualPointsTextView;
        /**
         * Replaced on every bind; the click listener and toString read it, so both reflect the
         * latest bound entry.
         */
        public DorrenexRankingUser dorrenexRankingUser;
        public int viewType = VIEW_TYPE_RANKING_USER;

        public ViewRankingUserHolder(View view) {
            super(view);
            mView = view;
            positionTextView = view.findViewById(R.id.position_textView);
            gamerAvatarImageView = view.findViewById(R.id.gamer_avatar_imageView);
            gamerNameTextView = view.findViewById(R.id.gamer_name_textView);
            gamerPointsTextView = view.findViewById(R.id.gamer_points_textView);
            gamerVirtualPointsTextView = view.findViewById(R.id.gamer_virtual_points_textView);
        }


        /**
         * Works only after a bind has set dorrenexRankingUser.
         */
        @Override
        public String toString() {
            StringBuilder sbToString = new StringBuilder();
            sbToString.append(super.toString()).append(" ");

            sbToString.append(String.format("'%s %s %s %s'", dorrenexRankingUser.idGame, dorrenexRankingUser.idTournament, dorrenexRankingUser.userName, dorrenexRankingUser.points));

            return sbToString.toString();
        }
    }

    /**
     * Holds the native ad container and the media view that processGoogleAdItem wires together on
     * each bind.
     */
    public class ViewGoogleAdHolder extends ViewHolder {

        public final UnifiedNativeAdView adView;
        public final MediaView adMediaView;

        public int viewType = VIEW_TYPE_AD;

        public ViewGoogleAdHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.native_ad_view);
            adMediaView = view.findViewById(R.id.ad_media_view);
        }
    }

    /**
     * Common base, so the adapter can be typed on one holder class while onCreateViewHolder
     * returns either subclass.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public int viewType = VIEW_TYPE_RANKING_USER;
        public final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }
}

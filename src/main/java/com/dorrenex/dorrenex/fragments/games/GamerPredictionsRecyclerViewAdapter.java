/*
 * Binds a user's list of predictions into a RecyclerView, mixing prediction rows with native ad
 * rows. getItemViewType marks an entry as an ad when its matchType equals
 * DorrenexMatch.MATCHES_TYPE_AD. onCreateViewHolder inflates the ad or prediction layout from that
 * type, and onBindViewHolder hands the holder to the matching bind method. Prediction rows show
 * the label, official score and live status, sized and coloured by the entry, and report taps to
 * the fragment listener. Ad rows show a random ad from the shared DorrenexAdsManager.nativeAds
 * list; the prediction list and listener are kept by reference from construction.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.models.DorrenexPrediction;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexAdsManager;

import java.util.List;
import java.util.Random;

public class GamerPredictionsRecyclerViewAdapter
    extends RecyclerView.Adapter<GamerPredictionsRecyclerViewAdapter.ViewHolder>
{

    /**
     * Receives the bound prediction when a row is tapped; it may be null, in which case taps do
     * nothing.
     */
    private final GamerPredictionsFragment.OnGamerPredictionsFragmentInteractionListener mListener;

    /**
     * Row types returned by getItemViewType; onCreateViewHolder gives the prediction layout to any
     * type other than VIEW_TYPE_AD, and onBindViewHolder binds only the prediction and ad types.
     */
    private static final int VIEW_TYPE_EMPTY = -1;
    private static final int VIEW_TYPE_PREDICTION = 0;
    private static final int VIEW_TYPE_AD = 2;

    /**
     * Ranking user whose predictions are listed, stored on each bound prediction holder.
     */
    private final DorrenexRankingUser dorrenexRankingUser;
    /**
     * Shared with the caller, not copied, so getItemCount and binds see later changes to it and
     * the adapter must be notified after such changes.
     */
    private final List<DorrenexPrediction> predictions;

    public GamerPredictionsRecyclerViewAdapter(DorrenexRankingUser dorrenexRankingUser, List<DorrenexPrediction> items, GamerPredictionsFragment.OnGamerPredictionsFragmentInteractionListener listener)
    {
        this.dorrenexRankingUser = dorrenexRankingUser;
        this.predictions = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        ViewHolder holder;
        if (viewType == VIEW_TYPE_AD)
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_google_nativead, parent, false);

            holder = new ViewGoogleAdHolder(view);
        } else
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_gamer_predictions, parent, false);

            holder = new ViewPredictionHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // No case for VIEW_TYPE_EMPTY is needed: getItemViewType returns it only for a null or
        // empty list, where getItemCount is 0 and nothing is bound.
        int rowType = holder.getItemViewType();
        switch (rowType)
        {
            case VIEW_TYPE_PREDICTION:
                processPredictionBindHolder(holder, position);
                break;
            case VIEW_TYPE_AD:
                processGoogleAdItem(holder );
                break;
        }
    }

    private void processGoogleAdItem(ViewHolder holder ){

        ViewGoogleAdHolder viewHolder = (ViewGoogleAdHolder) holder;
        // With no loaded ads the holder keeps whatever it showed before, so a recycled ad holder
        // may still show an earlier ad.
        if (DorrenexAdsManager.nativeAds == null || DorrenexAdsManager.nativeAds.size() <= 0)
            return;


        int listSize = DorrenexAdsManager.nativeAds.size();
        // A fresh random pick on every bind, so an ad row can show a different ad each time it
        // scrolls back into view; with 3 loaded ads, nextInt(3) gives index 0, 1 or 2.
        int index = new Random().nextInt(listSize);
        UnifiedNativeAd nativeAd = DorrenexAdsManager.nativeAds.get(index);

        // The media view is registered before setNativeAd so the ad view has it when it binds the
        // ad's assets.
        viewHolder.adView.setMediaView(viewHolder.adMediaView);
        viewHolder.adView.setNativeAd(nativeAd);
    }

    private void processPredictionBindHolder(final ViewHolder holder, int position)
    {
        // The cast holds because only non-ad entries get VIEW_TYPE_PREDICTION, and
        // onCreateViewHolder builds those holders as ViewPredictionHolder.
        final ViewPredictionHolder viewPredictionHolder = (ViewPredictionHolder) holder;

        DorrenexPrediction prediction = predictions.get(position);

        // A status 0, type 0 entry is shown as a placeholder, with no status, the label as inflated
        // and no click, whatever row the holder showed before.
        if (prediction.matchStatus == 0 && prediction.matchType==0){
            viewPredictionHolder.matchGamerPredictionTextView.setText("sin predicciones");
            viewPredictionHolder.matchRealScoreTextView.setText("");
            viewPredictionHolder.matchStatusTextView.setText("");
            viewPredictionHolder.matchGamerPredictionTextView.setTextColor(viewPredictionHolder.labelTextColors);
            viewPredictionHolder.matchGamerPredictionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewPredictionHolder.labelTextSize);
            viewPredictionHolder.mView.setOnClickListener(null);
            return;
        }

        // Stored on the holder so the click listener below reads the prediction bound last, not
        // one captured when the listener was made.
        viewPredictionHolder.dorrenexRankingUser = dorrenexRankingUser;
        viewPredictionHolder.dorrenexPrediction = prediction;

        viewPredictionHolder.matchGamerPredictionTextView.setText(prediction.label);
        viewPredictionHolder.matchRealScoreTextView.setText(String.format("(oficial: %s)", prediction.real));

        // Every text, size and colour below is set on each bind, since holders are recycled and
        // would otherwise keep values from an earlier row.
        if( prediction.matchStatus == DorrenexMatch.INIT_GAMES ){

            if ( prediction.matchType == DorrenexMatch.GAME_TYPE_PENALTIES )
                viewPredictionHolder.matchStatusTextView.setText("iniciados");
            else
                viewPredictionHolder.matchStatusTextView.setText("partido iniciado");
        }
        else
            viewPredictionHolder.matchStatusTextView.setText("");


        // The penalty prefix is added to the label already set and before the length check, so it
        // counts toward the 40-character limit.
        if( prediction.matchType == DorrenexMatch.GAME_TYPE_PENALTIES )
        {
            viewPredictionHolder.matchGamerPredictionTextView.setText(String.format("(P) %s", viewPredictionHolder.matchGamerPredictionTextView.getText()));
        }

        // esto es para cuando son equipos con nombres largos
        if (viewPredictionHolder.matchGamerPredictionTextView.getText().length() > 40)
        {
            // A 38-character penalty label becomes 42 characters with the "(P) " prefix, goes over
            // 40 and drops to 12sp; a label of exactly 40 keeps its size.
            viewPredictionHolder.matchGamerPredictionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else
        {
            // labelTextSize came from getTextSize, which is in pixels, hence the PX unit when
            // restoring it.
            viewPredictionHolder.matchGamerPredictionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewPredictionHolder.labelTextSize);
        }

        // Result 2 is green, 1 dark grey and any other value light grey; both texts always take
        // the same colour.
        if (prediction.result == 2)
        {
            viewPredictionHolder.matchGamerPredictionTextView.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.dorrenexGreen));
            viewPredictionHolder.matchRealScoreTextView.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.dorrenexGreen));
        } else if (prediction.result == 1)
        {
            viewPredictionHolder.matchGamerPredictionTextView.setTextColor(Color.DKGRAY);
            viewPredictionHolder.matchRealScoreTextView.setTextColor(Color.DKGRAY);
        } else
        {
            viewPredictionHolder.matchGamerPredictionTextView.setTextColor(Color.LTGRAY);
            viewPredictionHolder.matchRealScoreTextView.setTextColor(Color.LTGRAY);
        }

        // A new listener per bind replaces the previous one; the placeholder branch clears it
        // instead.
        viewPredictionHolder.mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != mListener)
                {
                    mListener.onGamerPredictionsFragmentInteraction(viewPredictionHolder.dorrenexPrediction);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position)
    {
        if (predictions == null || predictions.size() == 0) return VIEW_TYPE_EMPTY;

        // Ad entries are found by equals on the boxed value -10, so the check is by value.
        if (predictions.get(position).matchType.equals(DorrenexMatch.MATCHES_TYPE_AD))
            return VIEW_TYPE_AD;

        return VIEW_TYPE_PREDICTION;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty rather than failing.
        return (predictions == null)?0:predictions.size();
    }

    /**
     * Base holder; mView is the row's root view, the one that takes the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public int viewType = VIEW_TYPE_PREDICTION;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;
        }
    }

    /**
     * Holds the native ad view and its media view, looked up once by id in the ad layout.
     */
    public class ViewGoogleAdHolder extends ViewHolder
    {
        public final UnifiedNativeAdView adView;
        public final MediaView adMediaView;
        public int viewType = VIEW_TYPE_AD;

        public ViewGoogleAdHolder(View view)
        {
            super(view);

            this.adView = view.findViewById(R.id.native_ad_view);
            this.adMediaView = view.findViewById(R.id.ad_media_view);

        }
    }

    /**
     * Caches the row's three text views and the label's inflated size and colours.
     */
    public class ViewPredictionHolder extends ViewHolder
    {
        public final View mView;
        public final TextView matchGamerPredictionTextView;
        public final TextView matchRealScoreTextView;
        public final TextView matchStatusTextView;
        public final float labelTextSize;
        public final ColorStateList labelTextColors;
        public DorrenexRankingUser dorrenexRankingUser;
        public DorrenexPrediction dorrenexPrediction;
        public int viewType = VIEW_TYPE_PREDICTION;


        public ViewPredictionHolder(View view)
        {
            super(view);
            mView = view;

            matchGamerPredictionTextView = view.findViewById(R.id.match_gamer_prediction);
            matchRealScoreTextView = view.findViewById(R.id.match_real_score);
            matchStatusTextView = view.findViewById(R.id.match_status);
            // Captured at creation, before any bind changes them, so binds can restore the
            // inflated look; the size is in pixels.
            labelTextSize = matchGamerPredictionTextView.getTextSize();
            labelTextColors = matchGamerPredictionTextView.getTextColors();
        }

        @Override
        public String toString()
        {
            // Adds both row texts to the default description, for logs and debugging.
            return super.toString() + " '" + matchGamerPredictionTextView.getText() + "' '" + matchRealScoreTextView.getText() + "'";
        }
    }
}

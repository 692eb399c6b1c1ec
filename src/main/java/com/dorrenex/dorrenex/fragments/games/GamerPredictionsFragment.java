/*
 * Shows one ranked player's avatar, name, points and any virtual points above a list of that
 * player's predictions. newInstance stores the player and the predictions as arguments, onCreate
 * reads them back, and onCreateView pads the predictions with ad rows before handing them to
 * GamerPredictionsRecyclerViewAdapter along with the host's listener. The host activity must
 * implement the nested listener interface, or onAttach throws.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.DorrenexPrediction;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class GamerPredictionsFragment extends Fragment {
    private static final String TAG = "GamerPredictionsFragment";

    public static final String ARG_RANKING_USER = "dorrenexRankingUser";
    public static final String ARG_PREDICTIONS = "predictions";

    private DorrenexRankingUser dorrenexRankingUser;
    /**
     * Holds the predictions without ads; the ad rows exist only in the copy given to the adapter.
     */
    private ArrayList<DorrenexPrediction> predictions = null;


    private OnGamerPredictionsFragmentInteractionListener mListener;
    private RecyclerView recyclerView;

    public GamerPredictionsFragment() {
    }

    public static GamerPredictionsFragment newInstance(DorrenexRankingUser dorrenexRankingUser, ArrayList<DorrenexPrediction> predictions) {
        GamerPredictionsFragment fragment = new GamerPredictionsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RANKING_USER, dorrenexRankingUser);
        args.putParcelableArrayList(ARG_PREDICTIONS, predictions);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both arguments must be present. onCreateView reads dorrenexRankingUser and iterates
            // predictions without null checks.
            dorrenexRankingUser = (DorrenexRankingUser) getArguments().getSerializable(ARG_RANKING_USER);
            predictions = getArguments().getParcelableArrayList(ARG_PREDICTIONS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsManager.trackScreen(getActivity(), "GamerPredictionsFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gamer_predictions_list, container, false);

        Context context = view.getContext();

        // get display name and avatar url
        String username;
        String profileName;
        String avatarUrl;
        // Both branches set the same names, and only the avatar source differs: the social id for
        // social accounts, the user name otherwise.
        if (dorrenexRankingUser.isSocial()) {
            username = dorrenexRankingUser.userName;
            profileName = dorrenexRankingUser.getDisplayUsername();
            avatarUrl = String.format("https://graph.facebook.com/%s/picture?type=large", dorrenexRankingUser.socialId);
        } else {
            username = dorrenexRankingUser.userName;
            profileName = dorrenexRankingUser.getDisplayUsername();
            avatarUrl = String.format("https://dorrenex.com/user/%s/picture", dorrenexRankingUser.userName);
        }


        // Set gamer name, score and avatar
        ImageView gamerAvatarImageView = view.findViewById(R.id.gamer_avatar_imageView);
        // Loaded with this fragment rather than the application context, with a half-size
        // thumbnail requested first and the circle transform applied.
        DorrenexGlide.with(this)
                .load(avatarUrl)
                .thumbnail(0.5f)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(gamerAvatarImageView);


        TextView gamerNameTextView = view.findViewById(R.id.gamer_name_textView);
        gamerNameTextView.setText(profileName);


        TextView gamerPointsTextView = view.findViewById(R.id.gamer_points_textView);
        gamerPointsTextView.setText(String.format("Puntos: %s", dorrenexRankingUser.points));

        // Virtual points are shown only when positive, so 30 points with 5 virtual gives "Puntos:
        // 35 (+5 virtuales)". Zero or fewer clears the text.
        int virtualPoints = this.dorrenexRankingUser.GetVirtualPoints();

        TextView textViewGamerVirtualPoints = view.findViewById(R.id.gamer_virtual_points_textView);
        if (virtualPoints > 0)
            textViewGamerVirtualPoints.setText(String.format("Puntos: %d (+%d virtuales)", this.dorrenexRankingUser.points + virtualPoints, virtualPoints));
        else
            textViewGamerVirtualPoints.setText("");


        // Launch recyclerview
        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The padded list is kept apart from the field, so a view created again on this instance,
        // as on a return from the back stack, starts again from the predictions without ads.
        ArrayList<DorrenexPrediction> predictionsWithAds = addAdsToList(predictions);

        // update adapter
        recyclerView.setAdapter(new GamerPredictionsRecyclerViewAdapter(dorrenexRankingUser, predictionsWithAds, mListener));

        return view;
    }

    // inserts an ad placeholder after every 15 predictions
    private ArrayList<DorrenexPrediction> addAdsToList(ArrayList<DorrenexPrediction> source) {
        Queue<DorrenexPrediction> queue = new LinkedList<DorrenexPrediction>();


        int count = 0;
        for(DorrenexPrediction prediction : source){
            queue.add(prediction);

            // count is raised before the test, so the first ad follows the 15th prediction. For
            // example, 14 predictions give 14 rows, 15 give 16 with the ad last, and 32 give 34
            // with ads after the 15th and 30th; an empty source gives an empty list.
            if(++count % 15 == 0) {
                DorrenexPrediction ad = new DorrenexPrediction();
                // Only the match type marks this item as an ad; its other fields keep what the
                // no-argument constructor gives them.
                ad.matchType = DorrenexPrediction.MATCHES_TYPE_AD;

                queue.add(ad);
            }
        }


        // A new list is returned, and the source list is read but never changed.
        return new ArrayList<>(queue);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnGamerPredictionsFragmentInteractionListener) {
            mListener = (OnGamerPredictionsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGamerPredictionsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // An adapter already built keeps the listener it was given; only adapters built later see
        // null.
        mListener = null;
    }



    /**
     * Implemented by the host activity, which onAttach requires.
     */
    public interface OnGamerPredictionsFragmentInteractionListener {
        void onGamerPredictionsFragmentInteraction(DorrenexPrediction prediction);
    }
}

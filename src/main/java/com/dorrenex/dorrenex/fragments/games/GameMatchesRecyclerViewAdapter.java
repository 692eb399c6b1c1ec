/*
 * Displays a game's matches as rows in a RecyclerView, where each entry becomes an empty-state
 * row, a native ad row, or a match row on which the user edits and saves a score prediction.
 * Binding reads the DorrenexMatch at the row's position. Swipes and the increment and decrement
 * controls call setScore, which clamps the score, marks the match unsaved and writes it back into
 * the shared list. The save button calls savePrediction, which shows a progress overlay and sends
 * both scores. The shared response and error listeners then restore the row through
 * actionedHolder, mark the match applied on success and copy its scores into the local database.
 * Failure messages are shown as toasts posted to the main thread.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.modules.REST.APIAddMatchPrediction;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexAdsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;
import com.dorrenex.dorrenex.utils.CounterHandler;
import com.dorrenex.dorrenex.utils.OnSwipeTouchListener;
import com.dorrenex.dorrenex.utils.UIUtils;

import java.util.List;
import java.util.Random;

public class GameMatchesRecyclerViewAdapter extends RecyclerView.Adapter<GameMatchesRecyclerViewAdapter.ViewHolder> {

    /**
     * Log tag used when showing a toast throws.
     */
    private static final String TAG = GameMatchesRecyclerViewAdapter.class.getSimpleName();

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; any code other than AD or MATCH inflates the empty-state layout.
     */
    private static final int VIEW_TYPE_EMPTY = -1,
            VIEW_TYPE_MATCH = 0,
            VIEW_TYPE_AD= 2;

    /**
     * The caller's list, stored as given. setScore and the save response listener change its
     * entries in place, so the caller sees edited scores and applied flags. A null or empty list
     * yields one empty-state row.
     */
    private final List<DorrenexMatch> matchesList;
    /**
     * May be null; both click handlers check it before forwarding a match.
     */
    private final GameMatchesFragment.OnGameMatchesFragmentInteractionListener mListener;
    /**
     * Game these predictions belong to; it is sent with each prediction and used as the key when
     * updating the local database copy.
     */
    private final int idGame;
    /**
     * Holder of the save whose answer is being handled. Each request sets it to its own holder just
     * before the response listeners run, so overlapping saves each report into their own row.
     */
    private ViewHaveMatchesHolder actionedHolder;

    /**
     * Keeps the given list and listener by reference; nothing is loaded here.
     */
    public GameMatchesRecyclerViewAdapter(List<DorrenexMatch> items, int idGame, GameMatchesFragment.OnGameMatchesFragmentInteractionListener listener) {
        matchesList = items;
        this.idGame = idGame;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vH;
        View view;
        if(viewType == VIEW_TYPE_AD){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_google_nativead, parent, false);
            vH = new ViewGoogleAdHolder(view);
        } else if(viewType == VIEW_TYPE_MATCH){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_games_matches, parent, false);
            vH = new ViewHaveMatchesHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_no_matches, parent, false);
            vH = new ViewNoMatchesHolder(view);

        }
        return vH;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows of the empty type are only inflated; nothing is bound to them.
        int viewType = holder.getItemViewType();
        if(viewType == VIEW_TYPE_MATCH){
            processMatchItem(holder, position);
        } else if(viewType == VIEW_TYPE_AD){
            processGoogleAdItem(holder);
        }
    }

    /**
     * Fills an ad row with one ad picked at random from the shared list in DorrenexAdsManager, so
     * rebinding the same position can show a different ad. When that list is null or empty the row
     * is left as inflated.
     */
    private void processGoogleAdItem(final ViewHolder holder) {
        final ViewGoogleAdHolder viewGoogleAdHolder = (ViewGoogleAdHolder) holder;
        if(DorrenexAdsManager.nativeAds == null || DorrenexAdsManager.nativeAds.size() <= 0){
            return;
        }

        int size = DorrenexAdsManager.nativeAds.size();
        // nextInt(size) returns 0 to size-1, for example 0, 1 or 2 when three ads are loaded, so
        // the index is always in range.
        int indexNativeAd = new Random().nextInt(size);

        UnifiedNativeAd unifiedNativeAd = DorrenexAdsManager.nativeAds.get(indexNativeAd);
        // The media view is registered with the ad view before the ad is attached.
        viewGoogleAdHolder.adView.setMediaView(viewGoogleAdHolder.adMediaView);
        viewGoogleAdHolder.adView.setNativeAd(unifiedNativeAd);

    }

    /**
     * Binds a match row: text, visibility and flags follow the match, and edit controls are wired
     * only while it is open for prediction.
     */
    private void processMatchItem(final ViewHolder holder, int position) {
        final ViewHaveMatchesHolder viewHaveMatchesHolder = (ViewHaveMatchesHolder) holder;
        // With a null or empty list getItemViewType returns the empty type, so a match row is not
        // expected to reach this point.
        if(matchesList == null){
            return;
        } else if(matchesList.size() == 0){
            return;
        }

        DorrenexMatch dorrenexMatch = matchesList.get(position);

        // Status 1: the match has not started yet, so the prediction can still be edited
        boolean isOpenForPrediction = (dorrenexMatch.status == 1);

        // Keeps the bound match on the holder so the listeners below, which outlive this call, act
        // on whatever match the recycled holder currently shows.
        viewHaveMatchesHolder.dorrenexMatch = dorrenexMatch;

        // Swipe left lowers and swipe right raises the score by one; vertical swipes are consumed
        // without effect. Edit listeners are attached only here, so a holder recycled from an open
        // match keeps its old ones, which is why setScore checks the status again.
        if(isOpenForPrediction){
            viewHaveMatchesHolder.team01ScoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            viewHaveMatchesHolder.team01ScoreTextView.setOnTouchListener(new OnSwipeTouchListener(){
                @Override
                public boolean onSwipeTop() {
                    return true;
                }
                @Override
                public boolean onSwipeBottom(){
                    return true;
                }
                @Override
                public boolean onSwipeLeft(){
                    setScore(viewHaveMatchesHolder, 1, -1);
                    return true;
                }
                @Override
                public boolean onSwipeRight(){
                    setScore(viewHaveMatchesHolder, 1, 1);
                    return true;
                }
            });
            viewHaveMatchesHolder.team02ScoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            viewHaveMatchesHolder.team02ScoreTextView.setOnTouchListener(new OnSwipeTouchListener(){
                @Override
                public boolean onSwipeTop() {
                    return true;
                }
                @Override
                public boolean onSwipeBottom(){
                    return true;
                }
                @Override
                public boolean onSwipeLeft(){
                    setScore(viewHaveMatchesHolder, 2, -1);
                    return true;
                }
                @Override
                public boolean onSwipeRight(){
                    setScore(viewHaveMatchesHolder, 2, 1);
                    return true;
                }
            });

            // The counter's own range, cycling and number are not used for the score: each
            // callback only passes +1 or -1 to setScore, which applies the 0 to 15 clamp.
            new CounterHandler.Builder().incrementalView(viewHaveMatchesHolder.team01IncrementScoreTextView)
                    .decrementalView(viewHaveMatchesHolder.team01DecrementScoreTextView)
                    .minRange(-1000L)
                    .maxRange(1000L)
                    .isCycle(true)
                    .counterDelay(50)
                    .counterStep(1L)
                    .listener(new CounterHandler.CounterListener() {
                        @Override
                        public void onIncrement(View view, long number) {
                            setScore(viewHaveMatchesHolder, 1, 1);
                        }
                        @Override
                        public void onDecrement(View view, long number) {
                            setScore(viewHaveMatchesHolder, 1, -1);
                        }
                    }).build();
            new CounterHandler.Builder().incrementalView(viewHaveMatchesHolder.team02IncrementScoreTextView)
                    .decrementalView(viewHaveMatchesHolder.team02DecrementScoreTextView)
                    .minRange(-1000L)
                    .maxRange(1000L)
                    .isCycle(true)
                    .counterDelay(50)
                    .counterStep(1L)
                    .listener(new CounterHandler.CounterListener() {
                        @Override
                        public void onIncrement(View view, long number) {
                            setScore(viewHaveMatchesHolder, 2, 1);
                        }
                        @Override
                        public void onDecrement(View view, long number) {
                            setScore(viewHaveMatchesHolder, 2, -1);
                        }
                    }).build();
        }

        viewHaveMatchesHolder.matchDateTextView.setText(dorrenexMatch.dateValue());
        viewHaveMatchesHolder.team01NameTextView.setText(dorrenexMatch.team1Name);
        viewHaveMatchesHolder.team02NameTextView.setText(dorrenexMatch.team2Name);
        // Edit arrows show only while the match is open; the versus text view shows in their place
        // once it has started.
        viewHaveMatchesHolder.team01IncrementScoreTextView.setVisibility(isOpenForPrediction ? View.VISIBLE : View.GONE);
        viewHaveMatchesHolder.team01DecrementScoreTextView.setVisibility(isOpenForPrediction ? View.VISIBLE : View.GONE);
        viewHaveMatchesHolder.team02IncrementScoreTextView.setVisibility(isOpenForPrediction ? View.VISIBLE : View.GONE);
        viewHaveMatchesHolder.team02DecrementScoreTextView.setVisibility(isOpenForPrediction ? View.VISIBLE : View.GONE);
        viewHaveMatchesHolder.versusTextView.setVisibility(isOpenForPrediction ? View.GONE : View.VISIBLE);

        // The penalties label shows only for matches whose type equals the penalties game type.
        boolean passedToPenalties = (dorrenexMatch.type == DorrenexMatch.GAME_TYPE_PENALTIES);
        viewHaveMatchesHolder.penaltiesTextView.setVisibility(passedToPenalties ? View.VISIBLE : View.GONE);


        // A negative score means no prediction yet, shown as an empty field.
        if(dorrenexMatch.score1 < 0 ){
            viewHaveMatchesHolder.team01ScoreTextView.setText("");
            viewHaveMatchesHolder.doSaveImageButton.setSelected(true);
        } else {
            String scoreTeam01 = String.valueOf(dorrenexMatch.score1);
            viewHaveMatchesHolder.team01ScoreTextView.setText(scoreTeam01);
        }

        if(dorrenexMatch.score2 < 0 ){
            viewHaveMatchesHolder.team02ScoreTextView.setText("");
            viewHaveMatchesHolder.doSaveImageButton.setSelected(true);
        } else {
            String scoreTeam02 = String.valueOf(dorrenexMatch.score2);
            viewHaveMatchesHolder.team02ScoreTextView.setText(scoreTeam02);
        }

        // The save button is selected, marking a pending save, whenever either score is still
        // missing; with both scores at 0 or above it starts unselected.
        boolean validScores = (dorrenexMatch.score1 >= 0 && dorrenexMatch.score2 >= 0);
        viewHaveMatchesHolder.doSaveImageButton.setSelected(!validScores);

        // Each flag is loaded from an address built by inserting the team code, with a half-size
        // thumbnail, cropped to a circle and cached on disk in both original and transformed
        // forms.
        String flagUrl = String.format("https://static.scorepool.example/images/teams/%s.png", dorrenexMatch.team1Code);
        DorrenexGlide.with(DorrenexApplication.getContext())
                .load(flagUrl)
                .thumbnail(0.5f)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHaveMatchesHolder.team01FlagImageView);

        flagUrl = String.format("https://static.scorepool.example/images/teams/%s.png", dorrenexMatch.team2Code);
        DorrenexGlide.with(DorrenexApplication.getContext())
                .load(flagUrl)
                .thumbnail(0.5f)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHaveMatchesHolder.team02FlagImageView);

        // The position is read at click time rather than captured at bind time, since rows may
        // have moved since binding.
        viewHaveMatchesHolder.doSaveImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHaveMatchesHolder.getAdapterPosition();
                savePrediction(viewHaveMatchesHolder, position);
            }
        });
        // Started matches hide the save button and show the date followed by the match-started
        // text in parentheses.
        if(isOpenForPrediction){
            viewHaveMatchesHolder.doSaveImageButton.setVisibility(View.VISIBLE);
        } else{
            viewHaveMatchesHolder.doSaveImageButton.setVisibility(View.GONE);
            viewHaveMatchesHolder.matchDateTextView.setText(String.format("%s (%s)",
                            dorrenexMatch.dateValue(),
                            DorrenexApplication.getContext().getResources().getString(R.string.match_started))
            );
        }

        // A tap on the row passes the holder's current match to the listener; a tap on the live
        // signal area asks for the gamecast view of that match.
        viewHaveMatchesHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onGameMatchesFragmentInteraction(viewHaveMatchesHolder.dorrenexMatch);
                }
            }
        });
        // Open matches use the live-off background, started ones the live background.
        if(isOpenForPrediction){
            viewHaveMatchesHolder.matchLiveSignalLayout.setBackground(DorrenexApplication.getContext().getResources().getDrawable(R.drawable.game_match_live_off_layout));
        } else{
            viewHaveMatchesHolder.matchLiveSignalLayout.setBackground(DorrenexApplication.getContext().getResources().getDrawable(R.drawable.game_match_live_layout));
        }

        viewHaveMatchesHolder.matchLiveSignalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onShowMatchGamecastInteraction(viewHaveMatchesHolder.dorrenexMatch);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if(matchesList == null){
            return 1;
        } else if(matchesList.size() == 0){
            return 1;
        }
        return matchesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(matchesList == null){
            return VIEW_TYPE_EMPTY;
        } else if(matchesList.size() == 0){
            return VIEW_TYPE_EMPTY;
        } else if(matchesList.get(position).type == DorrenexMatch.MATCHES_TYPE_AD){
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_MATCH;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Changes one team's predicted score by value (team 1 is the first team, any other number the
     * second) and writes it to the match, the score field and the list. Does nothing if the match
     * is no longer open.
     */
    private void setScore(ViewHaveMatchesHolder viewHolder, final int team, int value){

        DorrenexMatch dorrenexMatch = viewHolder.dorrenexMatch;

        boolean isOpenForPrediction = (dorrenexMatch.status == 1);
        if(isOpenForPrediction == false){
            return;
        }
        int scoreTeam01 = dorrenexMatch.score1;
        int scoreTeam02 = dorrenexMatch.score2;

        // Example: an unset score of -1 swiped right gives 0; swiped left it gives -2, clamped to
        // 0, which still counts as a change from -1. A score of 15 raised gives 16, clamped back
        // to 15, and counts as no change.
        int score = (team == 1) ? dorrenexMatch.score1 : dorrenexMatch.score2;
        score = score + value;
        if(score < 0){
            score = 0;
        }
        if(score > 15){
            score = 15;
        }
        String scoreText = String.valueOf(score);

        boolean modify = false;
        if(team == 1){
            dorrenexMatch.score1 = score;
            viewHolder.team01ScoreTextView.setText(scoreText);
            modify = (scoreTeam01 != score);
        }else{
            dorrenexMatch.score2 = score;
            viewHolder.team02ScoreTextView.setText(scoreText);
            modify = (scoreTeam02 != score);
        }
        // A change makes the match unsaved; clamping that leaves the score unchanged keeps its
        // saved state.
        if (modify) {
            dorrenexMatch.applied = false;
        }
        // The button is marked pending after every edit attempt, whether or not the score changed.
        viewHolder.doSaveImageButton.setSelected(true);

        if(modify == false){
            return;
        }
        // Stores the edited match back at the list position holding the same id; ids are compared
        // with equals.
        for(int position = 0; position < matchesList.size(); position++){
            DorrenexMatch searchDorrenexMatch = matchesList.get(position);
            if(searchDorrenexMatch.id.equals(dorrenexMatch.id)){
                matchesList.set(position, dorrenexMatch);
                break;
            }
        }
    }

    /**
     * Skips the request for a match already applied and only clears the pending mark. Otherwise it
     * covers the row with the progress overlay, swaps the button for a spinner and sends both
     * scores; the response listeners undo these UI changes.
     */
    private void savePrediction(ViewHaveMatchesHolder actionedViewHolder, final int position){
        DorrenexMatch dorrenexMatch = actionedViewHolder.dorrenexMatch;
        if(dorrenexMatch.applied){
            actionedViewHolder.doSaveImageButton.setSelected(false);
            return;
        }
        UIUtils.animateView(actionedViewHolder.progressOverlay, View.VISIBLE, 0.4f, 200);
        actionedViewHolder.doSaveImageButton.setVisibility(View.INVISIBLE);
        actionedViewHolder.saveProgressBar.setVisibility(View.VISIBLE);
        sendMatchPredictionToServer(actionedViewHolder, idGame, dorrenexMatch.id, dorrenexMatch.score1, dorrenexMatch.score2);
    }

    private void sendMatchPredictionToServer(final ViewHaveMatchesHolder actionedViewHolder, int idGame, int idMatch, int score1, int score2) {
        // Each request gets its own callbacks, which set actionedHolder to this row and then hand
        // off to the shared listeners that read the row only through that field.
        new APIAddMatchPrediction(idGame, idMatch, score1, score2, new Response.Listener<APIResponse>() {
            @Override
            public void onResponse(APIResponse response) {
                actionedHolder = actionedViewHolder;
                listenerAddMatchPredictionResponse.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                actionedHolder = actionedViewHolder;
                listenerAddMatchPredictionError.onErrorResponse(error);
            }
        });
    }

    /**
     * Handles a server reply: restores the save button and hides the overlay and spinner, then on
     * success treats ResultObject as the saved match's id. The matching entry is marked applied,
     * so a later tap on save skips the request until the score changes again. On failure the
     * server's error message is toasted and the match stays unapplied.
     */
    private Response.Listener<APIResponse> listenerAddMatchPredictionResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {

            UIUtils.animateView(actionedHolder.progressOverlay, View.INVISIBLE, 0.4f, 1);
            actionedHolder.doSaveImageButton.setVisibility(View.VISIBLE);
            actionedHolder.saveProgressBar.setVisibility(View.INVISIBLE);

            if(response.Result){
                int idMatch = (int) response.ResultObject;
                actionedHolder.doSaveImageButton.setSelected(false);

                for(int position = 0; position < matchesList.size(); position++){
                    DorrenexMatch dorrenexMatch = matchesList.get(position);
                    if(dorrenexMatch.id == idMatch){
                        dorrenexMatch.applied = true;
                        matchesList.set(position, dorrenexMatch);

                        // The local database copy gets the new scores only if the match is already
                        // stored for this game; a missing row is not inserted.
                        DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
                        DorrenexMatch matchInLocalDatabase = dorrenexDatabaseHelper.getDorrenexMatchByGame(dorrenexMatch.id, idGame);
                        if(matchInLocalDatabase != null){
                            matchInLocalDatabase.score1 = dorrenexMatch.score1;
                            matchInLocalDatabase.score2 = dorrenexMatch.score2;
                            dorrenexDatabaseHelper.addOrUpdateDorrenexMatch(idGame, matchInLocalDatabase);
                        }
                        break;
                    }
                }
            } else{
                makeToast(response.getErrorMessage());
            }


        }
    };
    /**
     * Restores the row the same way as a reply, then shows a fixed failure message; the match
     * stays unapplied, so pressing save again sends a new request.
     */
    private Response.ErrorListener listenerAddMatchPredictionError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            UIUtils.animateView(actionedHolder.progressOverlay, View.INVISIBLE, 0.4f, 1);
            actionedHolder.doSaveImageButton.setVisibility(View.VISIBLE);
            actionedHolder.saveProgressBar.setVisibility(View.INVISIBLE);

            makeToast("Lo sentimos, no fue posible registrar los datos en scorepool.example");
        }
    };

    /**
     * Shows a long toast from any thread by posting it to the main looper; an exception while
     * showing it is logged under TAG rather than thrown.
     */
    private void makeToast(final String message){
        // A thread without a looper gets one prepared before the Handler is built.
        if(Looper.myLooper() == null){
            Looper.prepare();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post( new Runnable() {
            public void run()
            {
                try{
                    Toast.makeText(DorrenexApplication.getContext(), message, Toast.LENGTH_LONG).show();
                }catch(Exception e){
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Base holder for all three row types; mView is the inflated row and viewType starts as the
     * match type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public int viewType;

        public ViewHolder(View view) {
            super(view);
            viewType = VIEW_TYPE_MATCH;
            mView = view;
        }
    }

    /**
     * Holder for match rows; it finds each child view once by id and keeps the bound match in
     * dorrenexMatch.
     */
    public class ViewHaveMatchesHolder extends ViewHolder {

        public DorrenexMatch dorrenexMatch;
        public int viewType;
        public final View mView;
        public final ImageView team01FlagImageView;
        public final ImageView team02FlagImageView;
        public final TextView team01NameTextView;
        public final TextView team02NameTextView;
        public final TextView matchDateTextView;
        public final TextView team01ScoreTextView;
        public final TextView team02ScoreTextView;

        public final TextView team01IncrementScoreTextView;
        public final TextView team01DecrementScoreTextView;
        public final TextView team02IncrementScoreTextView;
        public final TextView team02DecrementScoreTextView;
        public final TextView versusTextView;
        public final ImageButton doSaveImageButton;
        public final TextView penaltiesTextView;
        public final ProgressBar saveProgressBar;
        public final RelativeLayout matchLiveSignalLayout;
        public final View progressOverlay;

        public ViewHaveMatchesHolder(View view) {
            super(view);
            viewType = VIEW_TYPE_MATCH;
            mView = view;
            progressOverlay = view.findViewById(R.id.progress_overlay);
            // The progress view is optional in the layout; when present it gets a DoubleBounce
            // spinner drawable.
            ProgressBar progress = view.findViewById(R.id.progress);
            if(progress != null){
                progress.setIndeterminateDrawable(new DoubleBounce());
            }

            matchDateTextView = view.findViewById(R.id.match_date_textView);
            team01FlagImageView = view.findViewById(R.id.team01_flag_imageView);
            team02FlagImageView = view.findViewById(R.id.team02_flag_imageView);
            team01NameTextView = view.findViewById(R.id.team01_name_textView);
            team02NameTextView = view.findViewById(R.id.team02_name_textView);
            penaltiesTextView = view.findViewById(R.id.penalties_textView);
            doSaveImageButton = view.findViewById(R.id.do_save_imageButton);
            saveProgressBar = view.findViewById(R.id.save_prediction_progress_bar);
            team01ScoreTextView = view.findViewById(R.id.team01_score_TextView);
            team02ScoreTextView = view.findViewById(R.id.team02_score_TextView);

            team01DecrementScoreTextView = view.findViewById(R.id.team01_decrementScore_TextView);
            team01IncrementScoreTextView = view.findViewById(R.id.team01_incrementScore_TextView);
            team02DecrementScoreTextView = view.findViewById(R.id.team02_decrementScore_TextView);
            team02IncrementScoreTextView = view.findViewById(R.id.team02_incrementScore_TextView);
            versusTextView = view.findViewById(R.id.vs_textView);
            matchLiveSignalLayout = view.findViewById(R.id.match_live_signal_layout);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + dorrenexMatch.id() + "'";
        }
    }

    /**
     * Holder for the single row shown when there are no matches.
     */
    public class ViewNoMatchesHolder extends ViewHolder {

        public int viewType;
        public final TextView noMatchesToDisplayTextView;

        public ViewNoMatchesHolder(View view) {
            super(view);
            viewType = VIEW_TYPE_EMPTY;
            noMatchesToDisplayTextView = view.findViewById(R.id.no_matches_to_display_textView);
        }
    }

    /**
     * Holder for ad rows; processGoogleAdItem attaches a native ad to adView and registers
     * adMediaView as its media view.
     */
    public class ViewGoogleAdHolder extends ViewHolder {

        public int viewType;
        public final MediaView adMediaView;
        public final UnifiedNativeAdView adView;

        public ViewGoogleAdHolder(View view) {
            super(view);
            viewType = VIEW_TYPE_AD;
            adView = view.findViewById(R.id.native_ad_view);
            adMediaView = view.findViewById(R.id.ad_media_view);
        }
    }
}

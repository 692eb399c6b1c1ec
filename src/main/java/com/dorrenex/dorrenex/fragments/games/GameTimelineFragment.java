/*
 * Shows one game's timeline and lets the user post to it. Items come first from the application's
 * in-memory cache, then from the local database, and otherwise from the server. A server reply
 * replaces the game's database rows and cache entry. Every load goes through addAdsToList, which
 * inserts an ad placeholder after every fifth item and installs a new
 * GameTimelineRecyclerViewAdapter. A swipe, a successful post or a local
 * "update-timeline-from-server" broadcast triggers a refetch; the receiver lives from onCreate to
 * onDestroy. onCreate must read the game from the arguments before onCreateView runs, because
 * nearly every method uses dorrenexGame.id.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.models.DorrenexTimelineItem;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.REST.APIGetTimeline;
import com.dorrenex.dorrenex.modules.REST.APIPostToTimeline;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseFragment;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.utils.UIUtils;
import com.dorrenex.dorrenex.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing the timeline of a game.
 */
public class GameTimelineFragment extends BaseFragment {
    private static final  String TAG = "GameTimelineFragment";

    public static final String ARG_JUTBOLGAME = "dorrenexGame";

    /**
     * Set in onCreate from the arguments written by newInstance; the rest of the fragment assumes
     * it is present.
     */
    private DorrenexGame dorrenexGame=null;

    /**
     * The list from the last loadTimeline, before ads were inserted; server refreshes bypass it
     * and build their own list.
     */
    private List<DorrenexTimelineItem> timelineItems = null;

    private OnGameTimelineFragmentInteractionListener mListener;
    private OnGameTimelinePostImageInteractionListener mPostImageListener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    private View progressOverlay;
    /**
     * Root view kept so the asynchronous listeners and doPost can look up the post box and button
     * after onCreateView returns.
     */
    private View view;

    // Our handler for received Intents. This will be called whenever an Intent
    // with an action named "update-timeline-from-server" is broadcasted.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action refetches the whole timeline, whatever extras the
            // intent carries.
            getTimelineFromServer();
        }
    };

    /**
     * Runs after a post attempt. It hides the overlay and re-enables the button before checking
     * the result, so the form is usable again whether or not the server accepted the post.
     */
    private Response.Listener<APIResponse> listenerPostToTimelineResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            // Hide the progress overlay (loading spinner)
            UIUtils.animateView(progressOverlay, View.GONE, 0.4f, 1);
            view.findViewById(R.id.post_item_button).setClickable(true);
            if (!response.Result) {
                makeToast(response.getErrorMessage());
                return;
            }

            int id = (int) response.ResultObject;
            EditText newPostEditText = view.findViewById(R.id.new_post_editText);
            // The text box is cleared only on success, so a rejected post keeps its text and the
            // user can retry.
            newPostEditText.setText("");

            // The new post is not added locally; the full timeline is refetched, so it shows in
            // its server order with server-side ids.
            getTimelineFromServer();
        }
    };


    /**
     * A network-level failure also re-enables the button that doPost disabled; otherwise the user
     * could not post again.
     */
    private Response.ErrorListener listenerPostToTimelineError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Hide the progress overlay (loading spinner)
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            view.findViewById(R.id.post_item_button).setClickable(true);
            makeToast(R.string.cannot_publish_message);
        }
    };

    private Response.Listener<APIResponse> listenerGetTimelineResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            // Stops the swipe spinner before checking Result, so it stops on a failed reply too.
            makeShortToast(R.string.showing_timeline);

            // Set refresh layout to idle (stop loading)
            swipeContainer.setRefreshing(false);

            if (!response.Result) {
                return;
            }

            // Rebuilds this game's local copy: the database rows are deleted first and then
            // re-added one by one, so items removed on the server disappear locally. The cache
            // entry is only replaced after every item parses.
            try {
                DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
                dorrenexDatabaseHelper.deleteDorrenexTimelineItemsByGame(dorrenexGame.id);
                List<DorrenexTimelineItem> items = new ArrayList<>();

                JSONArray jsonResult = new JSONArray((String) response.ResultObject);

                for (int i = 0; i < jsonResult.length(); i++) {
                    JSONObject itemJSON = jsonResult.getJSONObject(i);

                    DorrenexTimelineItem item = new DorrenexTimelineItem();

                    item.id = itemJSON.getInt("id");
                    // idGame comes from this fragment's game, not from the JSON, and socialId is
                    // always stored as an empty string.
                    item.idGame = dorrenexGame.id;
                    item.isoDate = itemJSON.getString("date");
                    item.action = itemJSON.getString("action");
                    item.parameters = itemJSON.getString("parameters");
                    item.userName = itemJSON.getString("userName");
                    item.socialId = "";
                    item.countLikes = itemJSON.getInt("countLikes");
                    item.totalCountLikes = itemJSON.getInt("totalCountLikes");
                    item.totalCountComments = itemJSON.getInt("totalCountComments");
                    item.postText=itemJSON.getString("postText");
                    item.postImageUrl=itemJSON.getString("image");

                    dorrenexDatabaseHelper.addOrUpdateDorrenexTimelineItem(dorrenexGame.id, item);
                    items.add(item);
                }
                DorrenexApplication.getInstance().dorrenexTimelineItems.put(dorrenexGame.id, items);
                // Installs a fresh adapter with ads inserted, replacing whatever the list showed
                // before.
                addAdsToList(items);

            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                DorrenexDiagnostics.LogException(TAG, e);

                makeToast(R.string.cannot_get_timeline_from_server);
                return;
            }
        }
    };

    /**
     * Only stops the spinner and reports the error; the list keeps its current contents.
     */
    private Response.ErrorListener listenerGetTimelineError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            swipeContainer.setRefreshing(false);
            makeToast(R.string.error_get_timeline);
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GameTimelineFragment() {
    }

    /**
     * The game travels in the arguments bundle so the fragment can be recreated. DorrenexGame must
     * be Serializable.
     */
    public static GameTimelineFragment newInstance(DorrenexGame dorrenexGame) {
        // The game travels in the arguments bundle so the system can recreate the fragment;
        // DorrenexGame must be Serializable.
        GameTimelineFragment fragment = new GameTimelineFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_JUTBOLGAME, dorrenexGame);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            dorrenexGame = (DorrenexGame) getArguments().getSerializable(ARG_JUTBOLGAME);
        }

        // Registered on the application context and paired with the unregister in onDestroy;
        // without that pairing the receiver would keep calling into a destroyed fragment.
        LocalBroadcastManager.getInstance(DorrenexApplication.getContext()).registerReceiver(mMessageReceiver, new IntentFilter("update-timeline-from-server"));

    }


    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreen(getActivity(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters here: swipeContainer and recyclerView must exist before loadTimeline,
        // because it may start a server fetch whose listeners use swipeContainer, and it calls
        // addAdsToList, which sets the adapter on recyclerView.
        view = inflater.inflate(R.layout.fragment_game_timeline_list, container, false);

        Context context = view.getContext();

        setupSwipeRefresh(view);

        // Set up the list
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        loadTimeline();

        // Find the loading spinner (progress overlay)
        progressOverlay = view.findViewById(R.id.progress_overlay);
        ProgressBar progressBar = view.findViewById(R.id.progress);
        progressBar.setIndeterminateDrawable(new DoubleBounce());

        // Hide the posting form on promoted games unless the user is DorrenexAdmin or the game creator
        DorrenexToken token = Authentication.getDorrenexTokenFromStoredData();
        String name = token.username;
        // Case-insensitive comparison with the signed-in username; a game with no creator never
        // counts as created by the user.
        boolean iAmCreator = dorrenexGame.creator!=null?dorrenexGame.creator.toLowerCase().equals(name.toLowerCase()):false;
        boolean isAdInjectedGame = dorrenexGame.isPromoted();
        // The form is hidden only when all three hold: the game is promoted, the user is not an
        // admin and the user is not the creator. A promoted game viewed by its creator still shows
        // the form.
        boolean hidePostForm = !Utils.isDorrenexAdmin() && !iAmCreator && isAdInjectedGame;
        final ConstraintLayout newPostLayout = view.findViewById(R.id.new_post_layout);
        if(!hidePostForm){
            newPostLayout.setVisibility(View.VISIBLE);
            Button publishButton = view.findViewById(R.id.post_item_button);
            publishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doPost();
                }
            });

            EditText newPostEditText = view.findViewById(R.id.new_post_editText);
            newPostEditText.setTypeface(Typeface.SANS_SERIF);
            newPostEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            newPostEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Posts on an Enter key event or on the IME done action. Returning false lets
                    // the editor continue its default handling.
                    if (event!=null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                        doPost();
                    }
                    return false;
                }
            });
            newPostEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Grows the post panel with the text box: height is the box height with a
                    // floor of 140 pixels, plus 20. A 100-pixel box gives 160 and a 200-pixel box
                    // gives 220.
                    EditText newPostEditText = view.findViewById(R.id.new_post_editText);
                    int minPresetDimension = 140;
                    int posBoxHeight = newPostEditText.getHeight();
                    posBoxHeight = posBoxHeight<minPresetDimension?minPresetDimension:posBoxHeight;
                    ConstraintLayout postItemLayout = view.findViewById(R.id.new_post_layout);
                    ViewGroup.LayoutParams layoutParams = postItemLayout.getLayoutParams();
                    layoutParams.height = posBoxHeight + 20;
                    postItemLayout.setLayoutParams(layoutParams);
                }
            });

        }
        else {
            newPostLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Empty text sends nothing. Otherwise the button is disabled until one of the post listeners
     * re-enables it, which blocks duplicate posts while a request is in flight.
     */
    private void doPost(){
        EditText newPostEditText = view.findViewById(R.id.new_post_editText);
        if(newPostEditText.length()<1)
            return;

        hideKeyboard();

        Button publishButton = view.findViewById(R.id.post_item_button);
        publishButton.setClickable(false);

        // Fade in the loading spinner (view progress overlay)
        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

        GoogleAnalyticsManager.trackEvent("Timeline", "new post", String.format("timeline-game-%d", dorrenexGame.id));
        String message = newPostEditText.getText().toString();
        postItemToServer(dorrenexGame.id, message);
    }

    /**
     * Building the APIPostToTimeline is the whole call here; the outcome arrives only through the
     * two listeners passed in.
     */
    private void postItemToServer(int gameId, String message) {
        new APIPostToTimeline(gameId, message, listenerPostToTimelineResponse, listenerPostToTimelineError);
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment's root window token, so this works only while the fragment has a view
        // and an activity.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * A null result means a server fetch has started, so an empty list is installed at once and
     * the server reply later replaces the adapter.
     */
    private void loadTimeline(){
        timelineItems = getTimelineItems();

        // if nothing is cached yet, start with an empty list
        if(timelineItems==null)
            timelineItems = new ArrayList<>();

        addAdsToList(timelineItems);
    }

    /**
     * A pull-to-refresh always goes to the server and skips the memory and database caches.
     */
    private void setupSwipeRefresh(View view) {
        // Find the swipe container
        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTimelineFromServer();
            }
        });
        // Configure the refreshing colors
        UIUtils.configureSwipeRefresh(swipeContainer);
    }

    /**
     * Looks in three places in turn: memory cache, then local database, then server. An empty
     * database result counts as a miss. Null is returned only when a server fetch has started; its
     * result arrives later through listenerGetTimelineResponse.
     */
    private List<DorrenexTimelineItem> getTimelineItems() {
        List<DorrenexTimelineItem> items = null;

        //try to get from cache in memory
        Map<Integer, List<DorrenexTimelineItem>> dorrenexTimelineItems = DorrenexApplication.getInstance().dorrenexTimelineItems;
        if(dorrenexTimelineItems!=null) {
            items = dorrenexTimelineItems.get(dorrenexGame.id);
            if(items!=null)
                return items;
        }

        // Try to get items from local database
        DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        items = dorrenexDatabaseHelper.getDorrenexTimelineItemsByGame(dorrenexGame.id);
        if(items!=null && items.size()>0) {
            // Filling the memory cache from the database means later opens of this game skip the
            // database query.
            DorrenexApplication.getInstance().dorrenexTimelineItems.put(dorrenexGame.id, items);
            return items;
        }

        // If items not found locally get from Server
        getTimelineFromServer();

        return null;
    }

    private void getTimelineFromServer() {
        makeShortToast(R.string.loading_timeline);
        // Creating the request is all it takes; the reply comes back through the get-timeline
        // listeners.
        new APIGetTimeline(dorrenexGame.id, listenerGetTimelineResponse, listenerGetTimelineError);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is set only if the host implements that interface; otherwise it stays null
        // and the adapter receives null.
        if (context instanceof OnGameTimelineFragmentInteractionListener) {
            mListener = (OnGameTimelineFragmentInteractionListener) context;
        }

        if (context instanceof OnGameTimelinePostImageInteractionListener) {
            mPostImageListener = (OnGameTimelinePostImageInteractionListener) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these affects only adapters built later; an adapter already installed keeps the
        // references it was given.
        mListener = null;
        mPostImageListener = null;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches the fragment after it is
        // destroyed.
        LocalBroadcastManager.getInstance(DorrenexApplication.getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // ad injector
    private void addAdsToList(List<DorrenexTimelineItem> items) {
        // Copies the items into a new list and appends an ad placeholder, with id
        // DorrenexMatch.MATCHES_TYPE_AD, after every fifth item. Twelve items give ads after the
        // 5th and 10th, 14 entries in all; four items give none. The input list is not changed.
        Queue<DorrenexTimelineItem> queue = new LinkedList<DorrenexTimelineItem>();
        int adFrequency = 5;
        int i = 0;
        for(DorrenexTimelineItem item: items) {

            queue.add(item);
            i++;
            if(i%adFrequency==0){
                DorrenexTimelineItem ad = new DorrenexTimelineItem();
                ad.id = DorrenexMatch.MATCHES_TYPE_AD;
                queue.add(ad);
            }
        }

        final List<DorrenexTimelineItem> finalData = new ArrayList<>(queue);

        // If the fragment is no longer attached, no adapter is installed.
        if(getActivity()==null)
            return;

        // The adapter swap is posted to the UI thread because RecyclerView may only be changed
        // there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(new GameTimelineRecyclerViewAdapter(DorrenexApplication.getContext(), finalData, mListener, mPostImageListener));
                // The off-screen view cache is as large as the whole list, so rows scrolled away
                // are kept rather than rebound.
                recyclerView.setItemViewCacheSize(finalData.size());
            }
        });
    }


    /**
     * Implemented by the host activity and passed to the adapter, which reports a chosen timeline
     * item through it.
     */
    public interface OnGameTimelineFragmentInteractionListener {
        void onGameTimelineFragmentInteractionListener(DorrenexTimelineItem item);
    }

    /**
     * A second callback, passed to the adapter alongside the first, that reports an item for the
     * post-image action.
     */
    public interface OnGameTimelinePostImageInteractionListener {
        void onGameTimelinePostImageInteractionListener(DorrenexTimelineItem item);
    }
}

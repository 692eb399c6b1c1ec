/*
 * Shows one timeline post with its comments and lets the user add a comment. onCreate reads the
 * post from the arguments, and onCreateView builds the header from it, starts the first comment
 * fetch and wires the send button and the Enter or Done key to doPostComment. The first load,
 * pull-to-refresh and a successful post all fetch through getDataFromServer, and every reply lands
 * in the same pair of listeners, which rebuild the list field and install a new adapter. The
 * progress overlay is faded in before a first load or a post, and each of the four listeners hides
 * it again.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.content.Context;
import android.content.Intent;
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
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.activities.misc.FullscreenImageActivity;
import com.dorrenex.dorrenex.models.DorrenexTimelineItem;
import com.dorrenex.dorrenex.models.DorrenexTimelineItemComment;
import com.dorrenex.dorrenex.modules.REST.APIGetTimelineItemComments;
import com.dorrenex.dorrenex.modules.REST.APIPostCommentToTimelineItem;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseFragment;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;
import com.dorrenex.dorrenex.utils.UIUtils;
import com.dorrenex.dorrenex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement the nested listener interface, or onAttach throws.
 */
public class GameTimelineItemCommentsFragment extends BaseFragment {
    private static final String TAG = "GameTimelineItemCommentsFragment";

    public static final String ARG_JUTBOLTIMELINEITEM = "dorrenexTimelineItem";
    /**
     * Stays null when no arguments were set, and is otherwise filled once in onCreate.
     */
    private DorrenexTimelineItem dorrenexTimelineItem = null;

    private OnGameTimelineItemCommentsFragmentInteractionListener mListener;

    /**
     * Null until the first successful fetch. Each later successful fetch replaces it with a fresh
     * list, and once it is set getData returns it without a server call.
     */
    private List<DorrenexTimelineItemComment> timelineItemComments = null;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeContainer;
    private View progressOverlay;
    /**
     * Root view kept so the header code, doPostComment and the listeners can look up their widgets
     * through it instead of holding them in fields.
     */
    private View view;


    public GameTimelineItemCommentsFragment() {

    }

    /**
     * The item is stored as a Serializable argument, so it comes back with the fragment's
     * arguments when the system recreates the fragment.
     */
    public static GameTimelineItemCommentsFragment newInstance(DorrenexTimelineItem dorrenexTimelineItem) {
        GameTimelineItemCommentsFragment fragment = new GameTimelineItemCommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_JUTBOLTIMELINEITEM, dorrenexTimelineItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance. The header code and both server calls
        // read dorrenexTimelineItem with no null check.
        if (getArguments() != null) {
            dorrenexTimelineItem = (DorrenexTimelineItem) getArguments().getSerializable(ARG_JUTBOLTIMELINEITEM);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsManager.trackScreen(getActivity(), "GameTimelineItemCommentsFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_game_timeline_item_comments_list, container, false);

        Context context = view.getContext();

        // Initialize swipe to refresh
        this.setupSwipeRefresh(view);

        progressOverlay = view.findViewById(R.id.progress_overlay);
        ProgressBar progress = view.findViewById(R.id.progress);
        progress.setIndeterminateDrawable(new DoubleBounce());

        recyclerView = view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);


        // On the first view the list field is still null, so this shows the overlay and starts a
        // fetch, and the adapter below is built on null and shows no rows until the response
        // installs a new one. On a later view of the same instance the cached list is used and no
        // request is sent.
        getData();
        recyclerView.setAdapter(new GameTimelineItemCommentsRecyclerViewAdapter(timelineItemComments, mListener));

        Button postCommentButton = view.findViewById(R.id.post_comment_button);
        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameTimelineItemCommentsFragment.this.doPostComment();
            }
        });

        EditText editText = view.findViewById(R.id.new_comment_editText);
        editText.setTypeface(Typeface.SANS_SERIF);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the key-down of an Enter press matches, so its key-up does not post a
                // second time, and returning true marks the event as consumed.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    GameTimelineItemCommentsFragment.this.doPostComment();
                    handled = true;
                }
                return handled;
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Here view is the fragment's root field, since this watcher method has no view
                // parameter.
                EditText newCommentText = view.findViewById(R.id.new_comment_editText);

                int height = newCommentText.getHeight();

                // The container grows with the text box but never drops below 140 px plus padding:
                // a box 100 px tall gives 140 + 2 × 10 = 160, and one 200 px tall gives 220.
                int sizeConstrainHeight = 140;

                if (height < sizeConstrainHeight)
                    height = sizeConstrainHeight;

                int padding = 10;

                ConstraintLayout constraintLayout = view.findViewById(R.id.new_comment_layout);
                ViewGroup.LayoutParams params = constraintLayout.getLayoutParams();
                params.height = height + padding * 2;
                constraintLayout.setLayoutParams(params);
            }
        });

        // original post: user, date, text and images
        setOriginalComment();

        return view;
    }


    /**
     * Fills the header from the post. Social posts take the avatar from the social id and leave
     * the post image view as it is. Other posts take the avatar from the user name and show the
     * post image only when its URL passes URLUtil.isValidUrl, hiding the view otherwise.
     */
    private void setOriginalComment() {
        TextView username = view.findViewById(R.id.timelineItem_gamer_username_textView);
        username.setText(dorrenexTimelineItem.userName);

        TextView date = view.findViewById(R.id.timelineItem_date_textView);
        date.setText(Utils.dateToString(dorrenexTimelineItem.timestamp(), "dd MMMM, HH:mm"));

        TextView postText = view.findViewById(R.id.timelineItem_text_textView);
        postText.setText(dorrenexTimelineItem.postText);


        ImageView gamerAvatarImageView = view.findViewById(R.id.timelineItem_gamer_avatar_imageView);
        ImageView imageView = view.findViewById(R.id.timelineItem_postimage_imageView);


        String avatarUrl = null;
        if (dorrenexTimelineItem.isSocial()) {
            // get from social id
            avatarUrl = String.format("https://graph.facebook.com/%s/picture?type=large", dorrenexTimelineItem.socialId);
        } else {
            // from username
            avatarUrl = String.format("https://dorrenex.com/user/%s/picture", dorrenexTimelineItem.userName);

            if(URLUtil.isValidUrl(dorrenexTimelineItem.postImageUrl)) {
                imageView.setVisibility(View.VISIBLE);

                // Loaded with the application context rather than the fragment, and cached on disk
                // in every form.
                DorrenexGlide.with(DorrenexApplication.getContext())
                        .load(dorrenexTimelineItem.postImageUrl)
                        .centerCrop()
                        .thumbnail(1.0f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event label carries the item id, so id 42 gives timeline-item-42.
                        GoogleAnalyticsManager.trackEvent("Timeline", "browse image", String.format("timeline-item-%d", dorrenexTimelineItem.id));

                        Intent intent = new Intent(DorrenexApplication.getContext(), FullscreenImageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("imageUrl", dorrenexTimelineItem.postImageUrl);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });
            }
            else {
                imageView.setVisibility(View.GONE);
            }
        }

        // Both branches above set avatarUrl, so this load always has a URL built from either the
        // social id or the user name.
        DorrenexGlide.with(DorrenexApplication.getContext())
                .load(avatarUrl)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(gamerAvatarImageView);
    }


    /**
     * Empty text returns at once with nothing changed. Otherwise the send button stops taking
     * clicks and the overlay fades in over 200 ms, and whichever post listener runs undoes both.
     * The text stays in the box until the server accepts it.
     */
    private void doPostComment() {
        EditText newComment = view.findViewById(R.id.new_comment_editText);

        if (newComment.length() < 1)
            return;

        Button postCommentButton = view.findViewById(R.id.post_comment_button);
        postCommentButton.setClickable(false);

        int showMillis = 200;
        float alpha = 0.4f;
        UIUtils.animateView(progressOverlay, View.VISIBLE, alpha, showMillis);

        // get text
        String commentText = newComment.getText().toString();

        postCommentToServer(dorrenexTimelineItem.id, commentText);
    }

    /**
     * The request reads the id from the field rather than from the parameter; doPostComment passes
     * that same id, so both agree.
     */
    private void postCommentToServer(int timelineItemId, String commentText) {
        // Only the constructor call happens here. Replies come back through the two listener
        // fields below, which field initializers set before any request can be made.
        new APIPostCommentToTimelineItem(
                dorrenexTimelineItem.id,
                commentText,
                listenerPostCommentToTimelineItemResponse,
                listenerPostCommentToTimelineItemError
        );
    }

    /**
     * On any reply the overlay is hidden and the button re-enabled first, so a rejected post can
     * be sent again. An accepted post clears the box, refetches the comments, which replaces the
     * adapter, and broadcasts update-timeline-from-server; a rejected one toasts the server's
     * error text.
     */
    private Response.Listener<APIResponse> listenerPostCommentToTimelineItemResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            // Stop progress animation
            int hideMillis = 1;
            float alpha = 0.4f;
            UIUtils.animateView(progressOverlay, View.GONE, alpha, hideMillis);

            Button postCommentButton = view.findViewById(R.id.post_comment_button);
            postCommentButton.setClickable(true);

            Boolean ok = response.Result;

            if (ok) {
                EditText newComment = view.findViewById(R.id.new_comment_editText);
                newComment.setText("");

                // force update
                GameTimelineItemCommentsFragment.this.getDataFromServer();

                // tell parent that we modified comments
                Utils.sendBroadcastMessage(DorrenexApplication.getContext(), "update-timeline-from-server", "timeLine Item commented");
            } else {
                String msg = response.getErrorMessage();
                BaseFragment.makeToast(msg);
            }
        }
    };

    /**
     * On a transport failure the overlay is set INVISIBLE rather than GONE, the button takes
     * clicks again, and the typed text stays for another try.
     */
    private Response.ErrorListener listenerPostCommentToTimelineItemError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Stop progress animation
            int hideMillis = 1;
            float alpha = 0.4f;
            UIUtils.animateView(progressOverlay, View.INVISIBLE, alpha, hideMillis);

            Button postCommentButton = view.findViewById(R.id.post_comment_button);
            postCommentButton.setClickable(true);

            // show message
            BaseFragment.makeToast(R.string.cannot_publish_your_message);
        }
    };


    /**
     * Pull-to-refresh does not show the overlay, though both fetch listeners hide it anyway and
     * stop this spinner.
     */
    private void setupSwipeRefresh(View view) {
        this.swipeContainer = view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer();
            }
        });

        UIUtils.configureSwipeRefresh(swipeContainer);
    }


    /**
     * Returns the cached list when there is one. Otherwise it fades in the overlay over 200 ms,
     * starts a fetch and returns null, because the comments only arrive later in the response
     * listener.
     */
    private List<DorrenexTimelineItemComment> getData() {

        if (this.timelineItemComments != null)
            return this.timelineItemComments;

        // show progress
        int showMillis = 200;
        float alpha = 0.4f;
        UIUtils.animateView(this.progressOverlay, View.VISIBLE, alpha, showMillis);

        // and go to server
        getDataFromServer();

        // return null because now we get data from server
        return null;
    }

    /**
     * Shared by the first load, pull-to-refresh and a successful post.
     */
    private void getDataFromServer() {
        new APIGetTimelineItemComments(this.dorrenexTimelineItem.id, this.listenerGetTimelineItemCommentsResponse, this.listenerGetTimelineItemCommentsError);
    }


    /**
     * Expects ResultObject to be a JSON string shaped like
     * {"TimelineComment":[{"Date":…,"IdUser":…,"Parameters":…}]}. A failed result toasts the
     * server's message. A result that is not a string returns silently, keeping the current list
     * and adapter.
     */
    private Response.Listener<APIResponse> listenerGetTimelineItemCommentsResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {

            // Stop progress animation
            GameTimelineItemCommentsFragment.this.swipeContainer.setRefreshing(false);

            int hideMillis = 1;
            float alpha = 0.4f;
            UIUtils.animateView(GameTimelineItemCommentsFragment.this.progressOverlay, View.GONE, alpha, hideMillis);


            Boolean ok = response.Result;
            if (!ok) {
                String msg = response.getErrorMessage();
                BaseFragment.makeToast(msg);
                return;
            }

            try {
                // get json string from response
                if (!(response.ResultObject instanceof String))
                    return;
                String jsonString = (String) response.ResultObject;

                JSONObject jObject = new JSONObject(jsonString);
                JSONArray jArray = jObject.getJSONArray("TimelineComment");

                // A missing TimelineComment key, or a missing Date, IdUser or Parameters in any
                // element, throws JSONException, which is logged and toasted. In that case the
                // field may hold only the comments read before the error, while the screen keeps
                // its previous adapter.
                GameTimelineItemCommentsFragment.this.timelineItemComments = new ArrayList<DorrenexTimelineItemComment>();


                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);

                    DorrenexTimelineItemComment comment = new DorrenexTimelineItemComment();
                    comment.isoDate = jsonObject.getString("Date");
                    comment.idUser = jsonObject.getString("IdUser");
                    comment.parameters = jsonObject.getString("Parameters");

                    GameTimelineItemCommentsFragment.this.timelineItemComments.add(comment);
                }

                // update adapter
                GameTimelineItemCommentsFragment.this.recyclerView.setAdapter(new GameTimelineItemCommentsRecyclerViewAdapter(GameTimelineItemCommentsFragment.this.timelineItemComments, GameTimelineItemCommentsFragment.this.mListener));

                GameTimelineItemCommentsFragment.this.recyclerView.invalidate();

                // scroll to the last comment, if there is one
                if (GameTimelineItemCommentsFragment.this.timelineItemComments.size() > 0) {
                    // Scrolls to the newest comment, so with five comments the target is position
                    // 4. An empty list skips this, since position -1 would not exist.
                    GameTimelineItemCommentsFragment.this.recyclerView.smoothScrollToPosition(GameTimelineItemCommentsFragment.this.timelineItemComments.size() - 1);
                    GameTimelineItemCommentsFragment.this.layoutManager.smoothScrollToPosition(recyclerView, null, GameTimelineItemCommentsFragment.this.timelineItemComments.size() - 1);
                }


            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                DorrenexDiagnostics.LogException(TAG, e);

                BaseFragment.makeToast(R.string.server_error_get_comments);
            }
        }
    };

    /**
     * A network failure leaves the current list and adapter as they were; only the spinner and
     * overlay are cleared and a toast is shown.
     */
    private Response.ErrorListener listenerGetTimelineItemCommentsError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            GameTimelineItemCommentsFragment.this.swipeContainer.setRefreshing(false);

            // Stop progress animation
            int hideMillis = 1;
            float alpha = 0.4f;
            UIUtils.animateView(GameTimelineItemCommentsFragment.this.progressOverlay, View.INVISIBLE, alpha, hideMillis);

            // show message
            BaseFragment.makeToast(R.string.cannot_get_comment_from_server);
        }
    };




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener taken from the activity is passed to each adapter this fragment builds.
        if (context instanceof OnGameTimelineItemCommentsFragmentInteractionListener) {
            mListener = (OnGameTimelineItemCommentsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGameTimelineItemCommentsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters built before this keep the reference they were given; only adapters built
        // afterwards receive null.
        mListener = null;
    }



    /**
     * Called with the comment whose row was tapped.
     */
    public interface OnGameTimelineItemCommentsFragmentInteractionListener {
        void onGameTimelineItemCommentsFragmentInteraction(DorrenexTimelineItemComment item);
    }


}

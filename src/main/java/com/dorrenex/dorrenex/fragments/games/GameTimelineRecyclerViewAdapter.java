/*
 * Binds a game's timeline list to RecyclerView rows, choosing per position among a generic action
 * layout, a post layout, an add-predictions layout, a native ad layout and a single placeholder
 * layout. Each bind method fills text, loads avatar and post images through DorrenexGlide, and
 * wires click handlers that pass the item to the fragment's listeners or start a share activity. A
 * like tap stores the tapped button in a shared field and creates APISetTimelineLike with the two
 * listener fields. The success listener repaints the stored button and broadcasts a timeline
 * refresh. Failures are reported as a toast posted to the main thread.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.activities.ShareDialogTimelineItemActivity;
import com.dorrenex.dorrenex.activities.ShareDialogTimelinePostItemActivity;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.models.DorrenexTimelineItem;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.REST.APISetTimelineLike;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexAdsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;
import com.dorrenex.dorrenex.utils.GlobalData;
import com.dorrenex.dorrenex.utils.Utils;

import java.util.List;
import java.util.Random;

/**
 * Adapter for a game's timeline. It shows one row per DorrenexTimelineItem, native ads in the slots
 * marked as ads, and one placeholder row when the list is null or empty. The view type from
 * getItemViewType picks the layout in onCreateViewHolder and the bind method in onBindViewHolder.
 * The casts in each bind method rely on those three staying in step.
 */
public class GameTimelineRecyclerViewAdapter extends RecyclerView.Adapter<GameTimelineRecyclerViewAdapter.ViewHolder> {
    /**
     * The list is kept by reference, not copied, and may be null. getItemCount and getItemViewType
     * treat null and empty the same way, so both produce the placeholder row.
     */
    private final List<DorrenexTimelineItem> timelineItems;
    private final GameTimelineFragment.OnGameTimelineFragmentInteractionListener mListener;
    private final GameTimelineFragment.OnGameTimelinePostImageInteractionListener mPostImageListener;
    /**
     * Holds the like button from the most recent tap, in either row kind.
     * listenerSetTimelineLikeResponse repaints whatever button this field holds when a reply
     * arrives.
     */
    private ImageButton selectedItemLikeImageButton;
    /**
     * Used only to start the share activities. Their intents carry FLAG_ACTIVITY_NEW_TASK, so this
     * context does not need to be an Activity.
     */
    private Context context;
    private static final String TAG = GameTimelineRecyclerViewAdapter.class.getSimpleName();
    /**
     * VIEW_TYPE_EMPTY is returned only when the list is null or empty. It has no branch of its own
     * in onCreateViewHolder and falls into the else branch, as any unlisted code would.
     */
    private static final int VIEW_TYPE_EMPTY = -1;
    private static final int VIEW_TYPE_TIMELINE = 0;
    private static final int VIEW_TYPE_TIMELINE_POST = 1;
    private static final int VIEW_TYPE_AD = 2;
    private static final int VIEW_TYPE_TIMELINE_ADD_PREDICTIONS = 3;

    /**
     * Either listener may be null; every click handler that uses one checks for null before
     * calling it.
     */
    public GameTimelineRecyclerViewAdapter(Context context, List<DorrenexTimelineItem> items, GameTimelineFragment.OnGameTimelineFragmentInteractionListener listener, GameTimelineFragment.OnGameTimelinePostImageInteractionListener pListener) {
        timelineItems = items;
        this.context = context;
        mListener = listener;
        mPostImageListener = pListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_AD) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_google_nativead, parent, false);
            viewHolder = new ViewGoogleAdHolder(view);
        } else if (viewType == VIEW_TYPE_TIMELINE) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_timeline_item, parent, false);
            viewHolder = new ViewTimelineHolder(view);
        } else if (viewType == VIEW_TYPE_TIMELINE_POST) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_timeline_post_item, parent, false);
            viewHolder = new ViewTimelinePostHolder(view);
        } else if (viewType == VIEW_TYPE_TIMELINE_ADD_PREDICTIONS) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_timeline_addpredictions_item, parent, false);
            viewHolder = new ViewTimelineAddPredictionsHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_no_timeline_items, parent, false);
            viewHolder = new ViewNoTimelineHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Dispatches on the type the holder was created with, not a freshly computed one, so the
        // cast inside each bind method matches the inflated layout. The placeholder row needs no
        // binding and falls to default.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_AD:
                processGoogleAdItem(holder);
                break;
            case VIEW_TYPE_TIMELINE:
                processTimelineBindHolder(holder, position);
                break;
            case VIEW_TYPE_TIMELINE_POST:
                processTimelinePostBindHolder(holder, position);
                break;
            case VIEW_TYPE_TIMELINE_ADD_PREDICTIONS:
                processTimelineAddPredictionsBindHolder(holder, position);
                break;
            default:
                break;
        }
    }

    /**
     * Picks a fresh random ad from the shared pool on every bind, so scrolling away and back can
     * show a different ad in the same slot. For example, with three loaded ads nextInt(3) yields
     * index 0, 1 or 2. When the pool is null or empty nothing is set, and the view keeps whatever
     * it held before.
     */
    private void processGoogleAdItem(ViewHolder holder) {
        ViewGoogleAdHolder viewGoogleAdHolder = (ViewGoogleAdHolder) holder;

        if (DorrenexAdsManager.nativeAds != null && DorrenexAdsManager.nativeAds.size() > 0) {
            int maxSize = DorrenexAdsManager.nativeAds.size();
            Random rand = new Random();
            int randomIndex = rand.nextInt(maxSize);
            UnifiedNativeAd nativeAd = DorrenexAdsManager.nativeAds.get(randomIndex);

            viewGoogleAdHolder.adView.setMediaView(viewGoogleAdHolder.adMediaView);
            viewGoogleAdHolder.adView.setNativeAd(nativeAd);
        }
    }

    /**
     * Add-predictions rows show only an avatar and postText, and get no click handlers.
     */
    private void processTimelineAddPredictionsBindHolder(ViewHolder holder, int position) {
        ViewTimelineAddPredictionsHolder viewHolder = (ViewTimelineAddPredictionsHolder) holder;

        final DorrenexTimelineItem currentItem = timelineItems.get(position);

        // Social users get a picture URL built from socialId on the social graph endpoint, and all
        // others one built from userName on the app's own user endpoint. The null check skips
        // image loading when the layout has no view with that id.
        String avatarUrl = (currentItem.isSocial() ?
                String.format("https://graph.facebook.com/%s/picture?type=large", currentItem.socialId) :
                String.format("https://sportsapp.example/user/%s/picture", currentItem.userName));

        if (viewHolder.avatarAddPredictionsImageview != null) {
            DorrenexGlide.with(DorrenexApplication.getContext())
                    .load(avatarUrl)
                    .transforms(new CircleTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.avatarAddPredictionsImageview);
        }

        viewHolder.avatarNameAddPredictionsTextView.setText(currentItem.postText);
    }

    private void processTimelineBindHolder(ViewHolder holder, int position) {
        final ViewTimelineHolder viewHolder = (ViewTimelineHolder) holder;

        final DorrenexTimelineItem currentItem = timelineItems.get(position);
        viewHolder.dorrenexTimelineItem = currentItem;
        // The date is formatted with the pattern day, full month name, then 24-hour time.
        // Month-name wording comes from whatever locale Utils.dateToString applies.
        viewHolder.itemDateTextView.setText(Utils.dateToString(currentItem.timestamp(), "dd MMMM, HH:mm"));

        // postText passes through Utils.stripHtml before display, unlike the add-predictions row,
        // which shows postText unchanged.
        String itemText = Utils.stripHtml(currentItem.postText);
        viewHolder.itemTextTextView.setText(itemText);

        String avatarUrl = (currentItem.isSocial() ?
                String.format("https://graph.facebook.com/%s/picture?type=large", currentItem.socialId) :
                String.format("https://sportsapp.example/user/%s/picture", currentItem.userName));

        if (viewHolder.gamerAvatarImageView != null) {
            DorrenexGlide.with(DorrenexApplication.getContext())
                    .load(avatarUrl)
                    .transforms(new CircleTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.gamerAvatarImageView);
        }

        // Worked examples: 2 comments and 1 like give "2 comentarios 1 like"; 1 comment and 0
        // likes give "1 comentario"; 0 and 3 give "3 likes". When both counts are 0 the empty
        // string is set, which also clears text left on a recycled row.
        String gamerInteractionText = "";
        if (currentItem.totalCountComments > 0 && currentItem.totalCountLikes > 0) {
            gamerInteractionText = String.format("%s comentario%s %s like%s",
                    currentItem.totalCountComments,
                    (currentItem.totalCountComments != 1) ? "s" : "",
                    currentItem.totalCountLikes,
                    (currentItem.totalCountLikes == 1) ? "" : "s");
        } else if (currentItem.totalCountComments > 0) {
            gamerInteractionText = String.format("%s comentario%s",
                    currentItem.totalCountComments,
                    (currentItem.totalCountComments == 1) ? "" : "s");
        } else if (currentItem.totalCountLikes > 0) {
            gamerInteractionText = String.format("%s like%s",
                    currentItem.totalCountLikes,
                    (currentItem.totalCountLikes == 1) ? "" : "s");
        }
        viewHolder.itemSocialInteractionTextView.setText(gamerInteractionText);

        // countLikes above zero is read as the item being liked, while the visible total comes
        // from totalCountLikes. Both branches set a background, so a recycled row never keeps the
        // previous item's icon.
        Boolean itemIsLiked = currentItem.countLikes > 0;
        if (itemIsLiked) {
            viewHolder.itemLikeImageButton.setBackground(DorrenexApplication.getContext().getResources().getDrawable(R.drawable.dorrenex_icon_like_on));
        } else {
            viewHolder.itemLikeImageButton.setBackground(DorrenexApplication.getContext().getResources().getDrawable(R.drawable.dorrenex_icon_like_off));
        }

        // URLUtil.isValidUrl returns false for null or empty strings, so rows without an image
        // take the GONE branch and collapse the image space. The GONE branch also hides an image
        // left over from a recycled row.
        if (URLUtil.isValidUrl(currentItem.postImageUrl)) {
            viewHolder.itemImageImageView.setVisibility(View.VISIBLE);
            DorrenexGlide.with(DorrenexApplication.getContext())
                    .load(currentItem.postImageUrl)
                    .centerCrop()
                    .thumbnail(1.0f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.itemImageImageView);

            // The handler reads viewHolder.dorrenexTimelineItem when the click happens, which is
            // the item from this holder's latest bind, not necessarily the one captured here.
            viewHolder.itemImageImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != mPostImageListener) {
                        mPostImageListener.onGameTimelinePostImageInteractionListener(viewHolder.dorrenexTimelineItem);
                    }
                }
            });
        } else {
            viewHolder.itemImageImageView.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so a recycled holder's buttons act on its current
        // item only. The button is stored before the request starts so the reply can find it.
        viewHolder.itemLikeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItemLikeImageButton = viewHolder.itemLikeImageButton;

                changeTimelineItemLike(viewHolder.dorrenexTimelineItem.id);
            }
        });

        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onGameTimelineFragmentInteractionListener(viewHolder.dorrenexTimelineItem);
                }
            }
        });

        // The share button shows only for actions ending in GUESSEDSCORE. action is dereferenced
        // without a null check here and in getItemViewType, so non-ad items need a non-null
        // action.
        if (currentItem.action.endsWith("GUESSEDSCORE")) {
            viewHolder.timelineItemShareImageButton.setVisibility(View.VISIBLE);
            viewHolder.timelineItemShareImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The intent carries no extras; the share type and text travel through the
                    // GlobalData singleton, so both must be set before startActivity.
                    GlobalData.getInstance().setShareTimelineType("GUESSEDSCORE");
                    GlobalData.getInstance().setShareTimelineText(currentItem.postText);

                    GoogleAnalyticsManager.trackEvent("Sharing",
                            "share timeline guessed score",
                            String.format("timeline-item-%d", currentItem.id));

                    // The intent is built from the application context, while the start call goes
                    // through the adapter's stored context.
                    Intent theIntent = new Intent(DorrenexApplication.getContext(), ShareDialogTimelineItemActivity.class);
                    theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(theIntent);
                }
            });
        } else {
            viewHolder.timelineItemShareImageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same steps as processTimelineBindHolder, plus a username line. Its share button
     * is always visible and no GlobalData values are set before the share activity starts.
     */
    private void processTimelinePostBindHolder(ViewHolder holder, int position) {
        final ViewTimelinePostHolder viewHolder = (ViewTimelinePostHolder) holder;

        final DorrenexTimelineItem currentItem = timelineItems.get(position);
        viewHolder.dorrenexTimelinePostItem = currentItem;
        viewHolder.itemDatePostTextView.setText(Utils.dateToString(currentItem.timestamp(), "dd MMMM, HH:mm"));
        viewHolder.gamerUsernamePostTextView.setText(currentItem.userName);

        String itemText = Utils.stripHtml(currentItem.postText);
        viewHolder.itemTextPostTextView.setText(itemText);

        String avatarUrl = (currentItem.isSocial() ?
                String.format("https://graph.facebook.com/%s/picture?type=large", currentItem.socialId) :
                String.format("https://sportsapp.example/user/%s/picture", currentItem.userName));

        if (viewHolder.gamerAvatarPostImageView != null) {
            DorrenexGlide.with(DorrenexApplication.getContext())
                    .load(avatarUrl)
                    .transforms(new CircleTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.gamerAvatarPostImageView);
        }

        String gamerInteractionText = "";
        if (currentItem.totalCountComments > 0 && currentItem.totalCountLikes > 0) {
            gamerInteractionText = String.format("%s comentario%s %s like%s",
                    currentItem.totalCountComments,
                    (currentItem.totalCountComments != 1) ? "s" : "",
                    currentItem.totalCountLikes,
                    (currentItem.totalCountLikes == 1) ? "" : "s");
        } else if (currentItem.totalCountComments > 0) {
            gamerInteractionText = String.format("%s comentario%s",
                    currentItem.totalCountComments,
                    (currentItem.totalCountComments == 1) ? "" : "s");
        } else if (currentItem.totalCountLikes > 0) {
            gamerInteractionText = String.format("%s like%s",
                    currentItem.totalCountLikes,
                    (currentItem.totalCountLikes == 1) ? "" : "s");
        }
        viewHolder.itemSocialInteractionPostTextView.setText(gamerInteractionText);

        Boolean itemIsLiked = currentItem.countLikes > 0;
        if (itemIsLiked) {
            viewHolder.itemLikePostImageButton.setBackground(DorrenexApplication.getContext().getResources().getDrawable(R.drawable.dorrenex_icon_like_on));
        } else {
            viewHolder.itemLikePostImageButton.setBackground(DorrenexApplication.getContext().getResources().getDrawable(R.drawable.dorrenex_icon_like_off));
        }

        if (URLUtil.isValidUrl(currentItem.postImageUrl)) {
            viewHolder.itemImagePostImageView.setVisibility(View.VISIBLE);
            DorrenexGlide.with(DorrenexApplication.getContext())
                    .load(currentItem.postImageUrl)
                    .centerCrop()
                    .thumbnail(1.0f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.itemImagePostImageView);

            viewHolder.itemImagePostImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (null != mPostImageListener) {
                        mPostImageListener.onGameTimelinePostImageInteractionListener(viewHolder.dorrenexTimelinePostItem);
                    }
                }
            });
        } else {
            viewHolder.itemImagePostImageView.setVisibility(View.GONE);
        }

        viewHolder.itemLikePostImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItemLikeImageButton = viewHolder.itemLikePostImageButton;

                changeTimelineItemLike(viewHolder.dorrenexTimelinePostItem.id);
            }
        });

        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onGameTimelineFragmentInteractionListener(viewHolder.dorrenexTimelinePostItem);
                }
            }
        });

        // Each tap sends an analytics event labelled with the item id, then opens
        // ShareDialogTimelinePostItemActivity as a new task.
        viewHolder.timelineItemPostShareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GoogleAnalyticsManager.trackEvent("Sharing",
                        "share timeline post",
                        String.format("timeline-item-%d", currentItem.id));

                Intent theIntent = new Intent(DorrenexApplication.getContext(), ShareDialogTimelinePostItemActivity.class);
                theIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(theIntent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A single placeholder row is shown when there are no items
        if (this.timelineItems == null || this.timelineItems.size() == 0) return 1;

        return this.timelineItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This check runs before get(position), so the single placeholder position never indexes
        // into a null or empty list.
        if (this.timelineItems == null || this.timelineItems.size() == 0) return VIEW_TYPE_EMPTY;

        // For a non-empty list, position ranges over 0 to size minus 1, as getItemCount reports.
        DorrenexTimelineItem currentItem = this.timelineItems.get(position);

        // The ad check comes before the action checks, so a sentinel id marks an ad slot whatever
        // its action holds.
        if (currentItem.id == DorrenexMatch.MATCHES_TYPE_AD) return VIEW_TYPE_AD;

        // Only exact "POST" and "ADDPREDICTIONS" get their own layouts; every other action,
        // including those ending in GUESSEDSCORE, uses the generic layout.
        if (currentItem.action.equals("POST")) {
            return VIEW_TYPE_TIMELINE_POST;
        } else if (currentItem.action.equals("ADDPREDICTIONS")) {
            return VIEW_TYPE_TIMELINE_ADD_PREDICTIONS;
        } else {
            return VIEW_TYPE_TIMELINE;
        }
    }

    /**
     * Row holder for POST items. All view references are looked up once in the constructor and
     * reused on every bind.
     */
    public class ViewTimelinePostHolder extends ViewHolder {
        public final View mView;
        public final TextView itemDatePostTextView;
        public final TextView itemTextPostTextView;
        public final TextView gamerUsernamePostTextView;
        public final ImageView gamerAvatarPostImageView;
        public final ImageView itemImagePostImageView;
        public final ImageButton itemLikePostImageButton;
        public final ImageButton timelineItemPostShareImageButton;
        public final TextView itemSocialInteractionPostTextView;
        /**
         * Reassigned on each bind; the image, row and like click handlers read it at click time.
         */
        public DorrenexTimelineItem dorrenexTimelinePostItem;
        public int viewType = VIEW_TYPE_TIMELINE_POST;

        public ViewTimelinePostHolder(View view) {
            super(view);
            mView = view;
            gamerAvatarPostImageView = view.findViewById(R.id.timelineItem_post_gamer_avatar_imageView);
            itemDatePostTextView = view.findViewById(R.id.timelineItem_post_date_textView);
            gamerUsernamePostTextView = view.findViewById(R.id.timelineItem_post_gamer_username_textView);
            itemImagePostImageView = view.findViewById(R.id.timelineItem_post_postimage_imageView);
            itemTextPostTextView = view.findViewById(R.id.timelineItem_post_text_textView);
            itemLikePostImageButton = view.findViewById(R.id.timeline_item_post_like_imageButton);
            timelineItemPostShareImageButton = view.findViewById(R.id.timeline_item_post_share_imageButton);
            itemSocialInteractionPostTextView = view.findViewById(R.id.timeline_item_post_social_interaction_textView);
        }

        @Override
        public String toString() {
            // Includes the date and text currently shown, which identifies the row in log output.
            return super.toString() + " '" + itemDatePostTextView.getText() + "' '" + itemTextPostTextView.getText() + "'";
        }
    }

    /**
     * Row holder for generic actions. It adds the share button that processTimelineBindHolder
     * shows or hides by action suffix.
     */
    public class ViewTimelineHolder extends ViewHolder {
        public final View mView;
        public final TextView itemDateTextView;
        public final TextView itemTextTextView;
        public final ImageView gamerAvatarImageView;
        public final ImageView itemImageImageView;
        public final ImageButton itemLikeImageButton;
        public final TextView itemSocialInteractionTextView;
        public final ImageButton timelineItemShareImageButton;
        /**
         * Reassigned on each bind; the click handlers read it so they act on the current item.
         */
        public DorrenexTimelineItem dorrenexTimelineItem;
        public int viewType = VIEW_TYPE_TIMELINE;

        public ViewTimelineHolder(View view) {
            super(view);
            mView = view;
            gamerAvatarImageView = view.findViewById(R.id.timelineItem_gamer_avatar_imageView);
            itemDateTextView = view.findViewById(R.id.timelineItem_date_textView);
            itemImageImageView = view.findViewById(R.id.timelineItem_postimage_imageView);
            itemTextTextView = view.findViewById(R.id.timelineItem_text_textView);
            itemLikeImageButton = view.findViewById(R.id.timeline_item_like_imageButton);
            itemSocialInteractionTextView = view.findViewById(R.id.timeline_item_social_interaction_textView);
            timelineItemShareImageButton = view.findViewById(R.id.timeline_item_share_imageButton);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + itemDateTextView.getText() + "' '" + itemTextTextView.getText() + "'";
        }
    }

    /**
     * Row holder for ADDPREDICTIONS items. It holds no item reference because its row has no click
     * handlers.
     */
    public class ViewTimelineAddPredictionsHolder extends ViewHolder {
        public final TextView avatarNameAddPredictionsTextView;
        public final ImageView avatarAddPredictionsImageview;
        public int viewType = VIEW_TYPE_TIMELINE_ADD_PREDICTIONS;

        public ViewTimelineAddPredictionsHolder(View view) {
            super(view);
            avatarAddPredictionsImageview = view.findViewById(R.id.avatar_add_predictions_imageview);
            avatarNameAddPredictionsTextView = view.findViewById(R.id.avatar_name_add_predictions_textview);
        }
    }

    /**
     * Holder for native ad rows, filled from DorrenexAdsManager.nativeAds.
     */
    public class ViewGoogleAdHolder extends ViewHolder {
        /**
         * adMediaView is handed to adView in processGoogleAdItem before setNativeAd is called.
         */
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
     * Placeholder holder. Its text comes entirely from the inflated layout, since onBindViewHolder
     * binds nothing for this type.
     */
    public class ViewNoTimelineHolder extends ViewHolder {
        public final TextView noTimelineToDisplayTextView;
        public int viewType = VIEW_TYPE_EMPTY;

        public ViewNoTimelineHolder(View view) {
            super(view);

            noTimelineToDisplayTextView = view.findViewById(R.id.no_timeline_to_display_textView);
        }
    }

    /**
     * Common base type, so the adapter's single generic parameter covers every row kind. The bind
     * methods downcast from it according to the view type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public int viewType = VIEW_TYPE_TIMELINE;

        public ViewHolder(View view) {
            super(view);
            mView = view;
        }
    }

    /**
     * Logs an analytics event with the item id, then builds APISetTimelineLike with the response
     * and error listeners. The result arrives only through those two listeners, not through a
     * return value.
     */
    private void changeTimelineItemLike(int itemId) {
        GoogleAnalyticsManager.trackEvent("Timeline",
                "like",
                String.format("timeline-item-%d", itemId));

        new APISetTimelineLike(itemId, listenerSetTimelineLikeResponse, listenerSetTimelineLikeError);
    }

    /**
     * Handles the server reply for the latest like request and repaints only the button held in
     * selectedItemLikeImageButton.
     */
    private Response.Listener<APIResponse> listenerSetTimelineLikeResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            if (response.Result) {
                // ResultObject is cast straight to int. 1 means liked and any other value means
                // not liked, so a reply of 0 paints the "off" icon.
                int likeState = (int) response.ResultObject;
                Boolean isLiked = likeState == 1;

                // Broadcast before repainting. Receivers of "update-timeline-from-server" are
                // expected to reload the list, which refreshes the counts that this listener does
                // not touch.
                Utils.sendBroadcastMessage(DorrenexApplication.getContext(), "update-timeline-from-server", "like clicked");

                // The null check covers replies that arrive when no like button has been stored.
                if (selectedItemLikeImageButton != null) {
                    if (isLiked) {
                        selectedItemLikeImageButton.setBackground(DorrenexApplication.getContext().getResources().getDrawable(R.drawable.dorrenex_icon_like_on));
                    } else {
                        selectedItemLikeImageButton.setBackground(DorrenexApplication.getContext().getResources().getDrawable(R.drawable.dorrenex_icon_like_off));
                    }
                }

            } else {
                // On Result false, the server-supplied error message is shown as a toast.
                makeToast(response.getErrorMessage());
            }
        }
    };

    /**
     * Volley-level failures such as network errors or timeouts show a fixed message instead of any
     * server text.
     */
    private Response.ErrorListener listenerSetTimelineLikeError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            makeToast("Lo sentimos, no fue posible completar la operación en sportsapp.example");
        }
    };

    /**
     * Lets callers on any thread show a toast by posting the work to the main looper's Handler.
     * Looper.prepare runs only when the calling thread has no looper yet, since calling it twice
     * on one thread throws.
     */
    private void makeToast(final String postedMessage) {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions from building or showing the toast are caught and logged under TAG
                // rather than thrown out of the posted Runnable.
                try {
                    Toast.makeText(DorrenexApplication.getContext(), postedMessage, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                }
            }
        });
    }
}

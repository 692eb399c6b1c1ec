/*
 * Tests of a game's timeline tab: where its items come from, posting, likes, comments, sharing,
 * the kinds of rows and who sees the post form. openTimeline signs a user in and calls reopen,
 * which opens the game from the home list and moves the pager to tab 3. The fields main, game and
 * timeline are set there and read by the row helpers. reload detects that the list was rebuilt
 * because the tab installs a different adapter object. next drains started activities until one
 * matches, which skips unrelated ones such as permission requests.
 */
package com.dorrenex.dorrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrenex.dorrenex.activities.ShareDialogTimelineItemActivity;
import com.dorrenex.dorrenex.activities.ShareDialogTimelinePostItemActivity;
import com.dorrenex.dorrenex.activities.games.GameActivity;
import com.dorrenex.dorrenex.activities.misc.FullscreenImageActivity;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.fragments.MyGamesRecyclerViewAdapter;
import com.dorrenex.dorrenex.fragments.games.GameTimelineRecyclerViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * The two storage permissions the share flow asks for.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Set by openTimeline and reopen and replaced on every reopen; the helpers below always read
     * the latest screens.
     */
    private Activity main;
    private GameActivity game;
    private View timeline;

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    @Test
    public void timelineComesFromServerThenMemoryThenDatabaseAndSwipeReloads() throws Exception {
        // Opens game 2 as ana; its last row is the group's earliest post.
        openTimeline("ana", 2);
        int count = list().getAdapter().getItemCount();
        assertEquals("Bienvenidos al grupo", text(count - 1, R.id.timelineItem_post_text_textView));
        // The database holds as many items for game 2 as the list shows.
        assertEquals(count, DorrenexDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDorrenexTimelineItemsByGame(2).size());

        // Posts as luis through the API, outside the app. Reopening still shows the old count, so
        // the tab did not fetch from the server again.
        postAsLuis(2, "¿Jugamos el sábado?");
        reopen(2);
        assertEquals(count, list().getAdapter().getItemCount());
        // With the in-memory cache emptied, the old count still shows, so it came from the
        // database.
        DorrenexApplication.getInstance().dorrenexTimelineItems.clear();
        reopen(2);
        assertEquals(count, list().getAdapter().getItemCount());

        // Pull-to-refresh goes to the server: one more row, with the newest post at position 0.
        reload(AppDriver.swipeListener(timeline)::onRefresh);
        assertEquals(count + 1, list().getAdapter().getItemCount());
        assertEquals("¿Jugamos el sábado?", text(0, R.id.timelineItem_post_text_textView));
    }

    @Test
    public void postIgnoresAnEmptyTextAndShowsAPostedOne() {
        openTimeline("luis", 2);
        EditText input = timeline.findViewById(R.id.new_post_editText);
        View button = timeline.findViewById(R.id.post_item_button);

        // An empty text posts nothing, and the button stays enabled.
        button.performClick();
        assertTrue(button.isClickable());

        input.setText("Yo llevo la bola");
        // After a real post the list is rebuilt with the post at the top under luis's name, and
        // the input is cleared.
        reload(button::performClick);
        assertEquals("Yo llevo la bola", text(0, R.id.timelineItem_post_text_textView));
        assertEquals("luis", text(0, R.id.timelineItem_post_gamer_username_textView));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void likeTurnsTheIconOnAndTheCountsComeBackChanged() {
        openTimeline("tester", 1);
        // The last row of game 1 is a guessed-score item with one comment and one like.
        int guessed = list().getAdapter().getItemCount() - 1;
        assertEquals("1 comentario 1 like", text(guessed, R.id.timeline_item_social_interaction_textView));

        // A like reloads the list, raises the count to 2 likes and switches the icon to the "on"
        // drawable.
        reload(() -> row(guessed).findViewById(R.id.timeline_item_like_imageButton).performClick());
        assertEquals("1 comentario 2 likes", text(guessed, R.id.timeline_item_social_interaction_textView));
        assertEquals(R.drawable.dorrenex_icon_like_on,
                shadowOf(row(guessed).findViewById(R.id.timeline_item_like_imageButton).getBackground()).getCreatedFromResId());
    }

    @Test
    public void commentIsAddedToTheItemAndItsCountChanges() {
        openTimeline("tester", 1);
        // Tapping row 1 shows its comments in game_detail_container, with 2 items at first.
        row(1).performClick();
        AppDriver.waitUntil(() -> game.getSupportFragmentManager().findFragmentById(R.id.game_detail_container) != null);
        View comments = game.getSupportFragmentManager().findFragmentById(R.id.game_detail_container).getView();
        RecyclerView list = comments.findViewById(R.id.list);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("¿Quién gana hoy?", ((TextView) comments.findViewById(R.id.timelineItem_text_textView)).getText().toString());

        View button = comments.findViewById(R.id.post_comment_button);
        // An empty comment is ignored, and the button stays enabled.
        button.performClick();
        assertTrue(button.isClickable());

        ((EditText) comments.findViewById(R.id.new_comment_editText)).setText("Gana Saprissa");
        // After posting, the new comment is at position 2, and the timeline's row 1 reports 3
        // comments.
        reload(button::performClick);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("Gana Saprissa", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.comment_text_textView)).getText().toString());
        assertEquals("3 comentarios 2 likes", text(1, R.id.timeline_item_post_social_interaction_textView));
    }

    @Test
    public void anItemWithoutCommentsOpensWithAnEmptyList() throws Exception {
        openTimeline("luis", 2);
        row(list().getAdapter().getItemCount() - 1).performClick(); // "Bienvenidos al grupo", no comments
        AppDriver.waitUntil(() -> game.getSupportFragmentManager().findFragmentById(R.id.game_detail_container) != null);
        View detail = game.getSupportFragmentManager().findFragmentById(R.id.game_detail_container).getView();
        RecyclerView comments = detail.findViewById(R.id.list);
        // The first load or this refresh replaces the adapter, so the test waits for a different
        // one and then expects it to be empty.
        RecyclerView.Adapter<?> before = comments.getAdapter();
        AppDriver.swipeListener(detail).onRefresh(); // the list changes on the answer to this pull or to the first load
        AppDriver.waitUntil(() -> comments.getAdapter() != before);
        assertEquals(0, comments.getAdapter().getItemCount());
    }

    @Test
    public void shareCapturesTheItemAndOffersTheChooserAndTheImageOpensFullScreen() {
        // With storage granted, sharing proceeds to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        openTimeline("tester", 1);
        int guessed = list().getAdapter().getItemCount() - 1;

        // Sharing the guessed-score item sends text that describes the guess.
        row(guessed).findViewById(R.id.timeline_item_share_imageButton).performClick();
        Intent send = chooser(ShareDialogTimelineItemActivity.class);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("tester acertó el marcador de Alajuelense 2-1 Herediano"));

        // Sharing a post sends no text, only the image the chooser check requires.
        row(1).findViewById(R.id.timeline_item_post_share_imageButton).performClick();
        send = chooser(ShareDialogTimelinePostItemActivity.class);
        assertEquals(null, send.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping a post's image opens FullscreenImageActivity with the image's address in
        // "imageUrl". The activity is then launched with that intent.
        row(0).findViewById(R.id.timelineItem_post_postimage_imageView).performClick();
        Intent full = next(FullscreenImageActivity.class);
        assertEquals("https://images.futbolapp.example/timeline/cancha.jpg", full.getStringExtra("imageUrl"));
        AppDriver.launch(FullscreenImageActivity.class, full);
    }

    @Test
    public void shareAfterAnEarlierDenialSaysTheStoragePermissionIsNeeded() {
        // Storage is not granted, and the system reports an earlier denial, so sharing must toast
        // that the permission is needed.
        for (String permission : STORAGE) shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        openTimeline("tester", 1);
        String needed = RuntimeEnvironment.getApplication().getString(R.string.app_requires_READ_EXTERNAL_STORAGE_permission_message);

        shareBothKindsAndWaitFor(needed);
    }

    @Test
    public void shareWhoseImageTheDeviceCannotStoreSaysSo() {
        // Storage is granted, but the media store is replaced by one that stores nothing, so
        // sharing must toast that the image could not be saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FullMediaStore());
        openTimeline("tester", 1);
        String notStored = RuntimeEnvironment.getApplication().getString(R.string.save_image_problems);

        shareBothKindsAndWaitFor(notStored);
    }

    /** The media store of a device that stores no more images, e.g. with its storage full. */
    private static class FullMediaStore extends ContentProvider {
        /**
         * Every operation answers null or 0, so insert never returns a Uri for a saved image.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void rowKindsFollowTheActionAndAnEmptyTimelineShowsItsRow() {
        openTimeline("tester", 1);
        int count = list().getAdapter().getItemCount();
        // Row 0 is a post with a visible image and an empty interaction text. The second-to-last
        // row is the add-predictions row.
        assertTrue(holder(0) instanceof GameTimelineRecyclerViewAdapter.ViewTimelinePostHolder);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.timelineItem_post_postimage_imageView).getVisibility());
        assertEquals("", text(0, R.id.timeline_item_post_social_interaction_textView));
        assertTrue(holder(count - 2) instanceof GameTimelineRecyclerViewAdapter.ViewTimelineAddPredictionsHolder);
        assertTrue(holder(count - 1) instanceof GameTimelineRecyclerViewAdapter.ViewTimelineHolder);
        // The last row is a guessed-score item with its share button shown and no image.
        assertEquals(View.VISIBLE, row(count - 1).findViewById(R.id.timeline_item_share_imageButton).getVisibility());
        assertEquals(View.GONE, row(count - 1).findViewById(R.id.timelineItem_postimage_imageView).getVisibility());

        // Game 3 has no items, so its list has a single row with the no_timeline_to_display text.
        openTimeline("luis", 3);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_timeline_to_display),
                text(0, R.id.no_timeline_to_display_textView));
    }

    @Test
    public void postFormShowsOnAPromotedGameOnlyToItsCreatorAndKeepsARejectedText() {
        openTimeline("ana", 1);
        // On game 1, ana does not see the post form and tester does, as the test name attributes
        // to the game's creator.
        assertEquals(View.GONE, timeline.findViewById(R.id.new_post_layout).getVisibility());

        openTimeline("tester", 1);
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.new_post_layout).getVisibility());
        EditText input = timeline.findViewById(R.id.new_post_editText);
        // A text of only spaces gets a failure toast. It stays in the input, and the button stays
        // enabled.
        input.setText("   ");
        timeline.findViewById(R.id.post_item_button).performClick();
        AppDriver.waitUntil(() -> HomeTest.toasted("No se pudo publicar"));
        assertEquals("   ", input.getText().toString());
        assertTrue(timeline.findViewById(R.id.post_item_button).isClickable());
    }

    private void openTimeline(String user, int gameId) {
        // Ends any session so startSignedIn can sign the given user in from the start.
        Authentication.terminate();
        main = AppDriver.startSignedIn(user);
        RecyclerView games = main.findViewById(R.id.list);
        // The home list's first game row must be bound before reopen reads the rows.
        AppDriver.waitUntil(() -> games.findViewHolderForAdapterPosition(0) instanceof MyGamesRecyclerViewAdapter.GameViewHolder);
        reopen(gameId);
    }

    /** Opens the game from the home screen's list and shows its timeline tab. */
    private void reopen(int gameId) {
        // Taps each home row whose game id matches; reopen casts every row position to
        // GameViewHolder.
        RecyclerView games = main.findViewById(R.id.list);
        for (int i = 0; i < games.getAdapter().getItemCount(); i++) {
            MyGamesRecyclerViewAdapter.GameViewHolder row = (MyGamesRecyclerViewAdapter.GameViewHolder) games.findViewHolderForAdapterPosition(i);
            if (row.dorrenexGame.id == gameId) row.itemView.performClick();
        }
        // Launches GameActivity from the intent the tap started, skipping other started
        // activities.
        game = AppDriver.launch(GameActivity.class, next(GameActivity.class));
        ((ViewPager) game.findViewById(R.id.gameViewpager)).setCurrentItem(3);
        // Pager position 3 is the timeline tab; the test waits until its fragment has a view.
        AppDriver.waitUntil(() -> tab() != null && tab().getView() != null);
        timeline = tab().getView();
        // Done once the memory cache holds the game's items and row 0 is bound.
        AppDriver.waitUntil(() -> DorrenexApplication.getInstance().dorrenexTimelineItems.containsKey(gameId) && holder(0) != null);
    }

    private Fragment tab() {
        // The tag ViewPager's fragment pager gives position 3: "android:switcher:" followed by the
        // pager id and the position.
        return game.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gameViewpager + ":3");
    }

    /** Runs the action and waits until the timeline list has been rebuilt from the server. */
    private void reload(Runnable action) {
        // Keeps the current adapter; a different adapter object afterwards means the list was
        // rebuilt, and holder(0) waits for its first row to be bound.
        RecyclerView.Adapter<?> before = list().getAdapter();
        action.run();
        AppDriver.waitUntil(() -> list().getAdapter() != before && holder(0) != null);
    }

    private RecyclerView list() {
        return timeline.findViewById(R.id.list);
    }

    private RecyclerView.ViewHolder holder(int position) {
        // Scrolls first and lets one wait pass so layout binds the row. The result is null if that
        // position is still not bound.
        list().scrollToPosition(position);
        AppDriver.waitUntil(() -> true);
        return list().findViewHolderForAdapterPosition(position);
    }

    private View row(int position) {
        return holder(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private Intent next(Class<? extends Activity> type) {
        return next(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
    }

    /** Waits for a started activity that matches; the others (e.g. permission requests) are skipped. */
    private static Intent next(Predicate<Intent> wanted) {
        // A one-element array lets the lambda hand back the match. Each non-matching started
        // activity is taken off the queue and dropped.
        Intent[] found = new Intent[1];
        AppDriver.waitUntil(() -> {
            while ((found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (wanted.test(found[0])) return true;
            }
            return false;
        });
        return found[0];
    }

    /**
     * Taps the share button of a row and shows the share screen it opens, its window focused. The
     * toasts shown before are forgotten, so those read afterwards are this share's (and any that a
     * tab's late answer adds, as the rankings tab's does).
     */
    private void share(int position, int button, Class<? extends Activity> type) {
        ShadowToast.reset();
        row(position).findViewById(button).performClick();
        // Builds the share screen from the intent the tap started and gives it window focus, which
        // starts the capture.
        Robolectric.buildActivity(type, next(type)).setup().windowFocusChanged(true);
    }

    /** Shares the guessed-score item and the post of row 1, waiting after each until it shows the message. */
    private void shareBothKindsAndWaitFor(String message) {
        // The last row is the guessed-score item and row 1 is a post. Each share must produce the
        // message on its own.
        share(list().getAdapter().getItemCount() - 1, R.id.timeline_item_share_imageButton, ShareDialogTimelineItemActivity.class);
        AppDriver.waitUntil(() -> HomeTest.toasted(message));
        share(1, R.id.timeline_item_post_share_imageButton, ShareDialogTimelinePostItemActivity.class);
        AppDriver.waitUntil(() -> HomeTest.toasted(message));
    }

    /** Opens the share screen and answers the intent it offers to the chooser. */
    private Intent chooser(Class<? extends Activity> type) {
        // The window gains focus once shown, as on a device; that starts the capture.
        Robolectric.buildActivity(type, next(type)).setup().windowFocusChanged(true);
        // The chooser wraps the real SEND intent in EXTRA_INTENT, and that intent must carry the
        // captured image as EXTRA_STREAM.
        Intent send = next(intent -> Intent.ACTION_CHOOSER.equals(intent.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        return send;
    }

    private static void postAsLuis(int gameId, String text) throws Exception {
        // Adds a post to the game as luis with the server's token for luis in the path. The text
        // is sent as a form field named "comment", URL-encoded in UTF-8, and the request must get
        // 200.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.server.getUrl() + "/v1.1/timeline/post/add/" + gameId
                + "/luis/" + AppDriver.server.getToken("luis")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("comment=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }
}

/*
 * Robolectric tests that drive the app's prediction screens against the test server reached
 * through AppDriver: score controls and saving on the matches tab, ranking order and sharing, the
 * add-predictions screen, match stats and failures. Each test starts the app through
 * AppDriver.start or startSignedIn and walks rows and buttons with the private helpers at the
 * bottom. They then check results on screen or in what AppDriver.server stores. Tests that change
 * the system properties dorrenex.server or dorrenex.facebook.identity restore or clear them,
 * because later tests read the same JVM-wide values.
 */
package com.dorrenex.dorrenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.dorrenex.dorrenex.fragments.games.GameMatchesFragment;
import com.dorrenex.dorrenex.fragments.games.GameRankingsFragment;
import com.dorrenex.dorrenex.modules.REST.CustomVolleyRequestQueue;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PredictionsTest {
    /**
     * The share screen asks for these two permissions, and the rankings test first denies them and
     * then grants them on the application shadow.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int MARKED = 0xFF4FC3F7; // R.color.dorrenexLightBlue
    /**
     * Tournament names as the spinners list them.
     */
    private static final String COPA = "Copa América 2019", LIGA = "Liga Local 2019";

    @Before
    public void setUp() throws Exception {
        AppDriver.prepare();
    }

    @After
    public void tearDown() {
        // Only the no-groups test sets this identity. Clearing it after every test keeps later
        // sign-ins from picking it up.
        System.clearProperty("dorrenex.facebook.identity");
    }

    @Test
    public void matchesTabScoresWithControlsAndSwipesSavesAndReloadsWhatTheServerHolds() throws Exception {
        Activity game = openGame("tester", 0);
        RecyclerView list = tab(game, 1, GameMatchesFragment.class);
        MaterialSpinner tournaments = (MaterialSpinner) root(list).findViewById(R.id.tournamentsSpinner);
        AppDriver.waitUntil(() -> Arrays.asList(LIGA, "Ver todos").equals(tournaments.getItems())); // filled by the game's tournaments answer
        // Row 0 is a match that has already started, and row 1 is one still open for predictions.
        View started = row(list, 0), open = row(list, 1);
        // A started match offers no save button.
        assertEquals(View.GONE, started.findViewById(R.id.do_save_imageButton).getVisibility());
        assertTrue(text(started, R.id.match_date_textView).endsWith("(Empezado)"));
        click(open, R.id.team01_incrementScore_TextView, 4);
        click(open, R.id.team01_decrementScore_TextView, 1);
        // Three 300-pixel swipes to the right and one to the left on the second team's score, each
        // starting at x=150 (see swipe).
        for (int dx : new int[]{300, 300, 300, -300}) swipe(open.findViewById(R.id.team02_score_TextView), dx);
        // score reads only row 1, the open match.
        assertEquals("2-1", score(list));
        click(open, R.id.do_save_imageButton, 1);
        // getPrediction gives null until the server holds the prediction, so this wait ends only
        // once the save has been handled.
        AppDriver.waitUntil(() -> AppDriver.server.getPrediction("tester", 1, 101) != null);
        assertArrayEquals(new int[]{2, 1}, AppDriver.server.getPrediction("tester", 1, 101));

        // An unsaved edit gives way to the server's answer on the sync button and on a pull.
        click(row(list, 1), R.id.team01_incrementScore_TextView, 1);
        // The raise is local until saved.
        assertEquals("3-1", score(list));
        // The sync button reloads from the server and drops the unsaved 3-1.
        root(list).findViewById(R.id.cloud_sync).performClick();
        AppDriver.waitUntil(() -> "2-1".equals(score(list)));
        // A fresh unsaved edit, so the pull below has something to undo.
        click(row(list, 1), R.id.team01_incrementScore_TextView, 1);
        AppDriver.swipeListener((View) list.getParent()).onRefresh();
        AppDriver.waitUntil(() -> "2-1".equals(score(list)));
    }

    @Test
    public void scoreStaysWithinZeroAndFifteenAndARaiseCutAtFifteenIsStillSaved() {
        RecyclerView list = tab(openGame("ana", 0), 1, GameMatchesFragment.class);
        View open = row(list, 1), plus = open.findViewById(R.id.team02_incrementScore_TextView);
        // Team one ends at 0, as decrements stop at zero.
        click(open, R.id.team01_decrementScore_TextView, 2);
        // Holding plus for two seconds of main-looper time keeps raising the second team, and the
        // up event ends the hold; the score stops at 15.
        plus.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("0-15", score(list));
        click(open, R.id.team02_decrementScore_TextView, 1);
        // Another idle second shows that nothing keeps raising once the hold has ended: the score
        // stays at 14.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0-14", score(list));
        // Three taps from 14 stop at 15, and the save below still sends 0-15.
        click(open, R.id.team02_incrementScore_TextView, 3);
        click(open, R.id.do_save_imageButton, 1);
        AppDriver.waitUntil(() -> AppDriver.server.getPrediction("ana", 1, 101) != null);
        assertArrayEquals(new int[]{0, 15}, AppDriver.server.getPrediction("ana", 1, 101));
    }

    @Test
    public void rankingsBreakPointTiesByEfficiencyMarkOwnRowOpenAGamersPredictionsAndShare() {
        Activity game = openGame("ana", 1);
        RecyclerView list = tab(game, 2, GameRankingsFragment.class);
        View first = row(list, 0), own = row(list, 1);
        assertEquals("luis", text(first, R.id.gamer_name_textView)); // both 0 points, luis predicted better
        assertEquals("ana", text(own, R.id.gamer_name_textView));
        // Only the signed-in gamer's row gets the MARKED background.
        assertEquals(MARKED, ((ColorDrawable) own.getBackground()).getColor());
        assertFalse(MARKED == ((ColorDrawable) first.getBackground()).getColor());
        // Clicking another gamer's row shows that gamer's predictions in game_detail_container on
        // the same screen, and back hides it again.
        first.performClick();
        AppDriver.waitUntil(() -> game.findViewById(R.id.game_detail_container).getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.texts(game).containsAll(Arrays.asList("ALA 0-1 HER", "(oficial: 2-1)", "HER 1-1 SAP", "partido iniciado")));
        game.onBackPressed();
        AppDriver.waitUntil(() -> game.findViewById(R.id.game_detail_container).getVisibility() == View.GONE);

        shadowOf(game.getApplication()).denyPermissions(STORAGE);
        // Even without permissions the share screen renders the group, the tournament and both
        // gamers, and asks for permissions.
        Activity denied = share(game, list);
        assertTrue(AppDriver.texts(denied).containsAll(Arrays.asList("Oficina", LIGA, "luis", "ana")));
        assertNotNull(shadowOf(denied).getLastRequestedPermission());
        // Both results are -1, PackageManager.PERMISSION_DENIED, which makes the screen toast that
        // storage permission is needed.
        denied.onRequestPermissionsResult(2, STORAGE, new int[]{-1, -1});
        AppDriver.waitUntil(() -> HomeTest.toasted(denied.getString(R.string.app_requires_READ_EXTERNAL_STORAGE_permission_message))); // the game's tabs may toast later

        shadowOf(game.getApplication()).grantPermissions(STORAGE);
        // With permissions granted, the share screen goes on to start a chooser.
        Activity granted = share(game, list);
        AppDriver.waitUntil(() -> shadowOf(granted).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(granted).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped send intent carries an image stream and a text naming the tournament and the
        // group.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Ranking del torneo '" + LIGA + "' en 'Oficina'"));
    }

    @Test
    public void addPredictionsShowsFirstVisitDialogListsTournamentsOfAllGamesAndSavesAcrossThem() {
        Activity main = AppDriver.startSignedIn("luis");
        Activity game = open(main, 1); // a game with one of the two tournaments
        // Waits for the rankings to load before leaving the game screen.
        row(tab(game, 2, GameRankingsFragment.class), 0);
        game.finish();
        Activity add = openAdd(main);
        // The first visit to the add screen shows the intro dialog.
        AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.add_prediction_message_dialog), body(intro));
        intro.findViewById(R.id.customOkButton).performClick();
        assertFalse(intro.isShowing());

        RecyclerView list = add.findViewById(R.id.listMatches);
        // The list opens on Liga Local's matches, and names lists the first team of each row.
        assertEquals("Herediano;Saprissa;", names(list));
        MaterialSpinner tournaments = add.findViewById(R.id.tournamentsSpinner);
        AppDriver.waitUntil(() -> Arrays.asList(COPA, LIGA).equals(tournaments.getItems()));
        // Switching to Copa América and back shows that each choice replaces the rows.
        choose(list, COPA);
        assertEquals("Brasil;Uruguay;", names(list));
        choose(list, LIGA);
        assertEquals("Herediano;Saprissa;", names(list));
        choose(list, COPA);
        View brasil = row(list, 0);
        click(brasil, R.id.team01_incrementScore_TextView, 2);
        click(brasil, R.id.team02_incrementScore_TextView, 1);
        click(brasil, R.id.do_save_imageButton, 1);
        // This single save is stored under both 2 and 3 in getPrediction's second argument, which
        // matches the test's claim that it is saved across the games sharing the tournament.
        AppDriver.waitUntil(() -> AppDriver.server.getPrediction("luis", 3, 201) != null);
        assertArrayEquals(new int[]{1, 0}, AppDriver.server.getPrediction("luis", 2, 201));
        assertArrayEquals(new int[]{1, 0}, AppDriver.server.getPrediction("luis", 3, 201));

        add.finish();
        openAdd(main);
        // No newer dialog was built, so the intro shows only on the first visit.
        assertSame(intro, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutGroupsEveryVisitShowsTheNoGroupsDialogWhoseOkClosesTheScreen() {
        // Signs in a user with no groups. tearDown clears the property.
        System.setProperty("dorrenex.facebook.identity", "7305:Nora Quesada");
        Activity main = AppDriver.start();
        String noGroups = main.getString(R.string.add_prediction_message_dialog_not_group);
        // Unlike the intro dialog, the no-groups dialog shows on every visit, and its OK button
        // finishes the add screen.
        for (int visit = 0; visit < 2; visit++) {
            Activity add = openAdd(main);
            AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && noGroups.equals(body(ShadowAlertDialog.getLatestAlertDialog())));
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.customOkButton).performClick();
            assertTrue(add.isFinishing());
        }
    }

    @Test
    public void matchRowOpensStatsOrNoDataAndMatchesStoredForTheGameKeepEveryTournament() {
        Activity main = AppDriver.startSignedIn("luis");
        Activity game = open(main, 0);
        // Clicking a match row opens its stats screen, which follow returns.
        row(tab(game, 1, GameMatchesFragment.class), 1).performClick();
        Activity stats = AppDriver.follow(game);
        // The expected stats, read in on-screen order and joined with commas.
        String records = "1,Partidos jugados,1,1,Ganados,1,0,Empatados,0,0,Perdidos,0,3,Goles a favor,2,0,Goles en contra,1";
        AppDriver.waitUntil(() -> String.join(",", AppDriver.texts(stats)).contains(records));
        assertTrue(String.join(",", AppDriver.texts(stats)).contains("Saprissa llega invicto"));
        stats.finish();
        game.finish();

        DorrenexApplication.getInstance().dorrenexCurrentMatches.clear(); // as in a new process
        // Clears earlier toasts, so the showedToast check below sees only what the reopened screen
        // does.
        ShadowToast.reset();
        game = open(main, 0);
        RecyclerView list = tab(game, 1, GameMatchesFragment.class);
        // Even with the in-memory matches cleared, both tournaments' matches are still there.
        assertEquals("Herediano;Saprissa;", names(list));
        choose(list, COPA);
        assertEquals("Brasil;Uruguay;", names(list));
        // No loading toast: choosing Copa América uses matches the game already holds instead of
        // fetching them again.
        assertFalse(ShadowToast.showedToast("Cargando partidos..."));
        row(list, 1).performClick();
        // The Uruguay row opens a stats screen that has no data to show.
        Activity none = AppDriver.follow(game);
        AppDriver.waitUntil(() -> AppDriver.texts(none).contains(none.getString(R.string.match_stats_no_data)));
    }

    @Test
    public void twoSavesSentTogetherEachGiveTheirRowItsButtonBack() {
        RecyclerView list = tab(openGame("luis", 0), 1, GameMatchesFragment.class);
        choose(list, COPA);
        View brasil = row(list, 0), uruguay = row(list, 1);
        click(brasil, R.id.team01_incrementScore_TextView, 1);
        click(uruguay, R.id.team02_incrementScore_TextView, 1);
        // Both saves are sent before either answer arrives.
        click(brasil, R.id.do_save_imageButton, 1);
        click(uruguay, R.id.do_save_imageButton, 1);
        AppDriver.waitUntil(() -> brasil.findViewById(R.id.do_save_imageButton).getVisibility() == View.VISIBLE
                && uruguay.findViewById(R.id.do_save_imageButton).getVisibility() == View.VISIBLE);
        // When the save button comes back, the row's progress bar is hidden as INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, brasil.findViewById(R.id.save_prediction_progress_bar).getVisibility());
    }

    @Test
    public void aTournamentAddedToTheGameAfterSignInShowsInMatchesAndRankings() throws Exception {
        String gamer = HomeTest.newGamer("Verano");
        Activity main = AppDriver.startSignedIn(gamer); // stores the gamer's tournaments: Liga Local only
        AppDriver.waitUntil(() -> HomeTest.rowWith(main.findViewById(R.id.list), "Verano") != null);
        // The id of the gamer's first game, taken from the games API answer.
        int id = new JSONArray(HomeTest.games(gamer)).getJSONObject(0).getInt("id");
        // Adds a second tournament to that game on the server after sign-in, using the gamer's
        // token.
        HomeTest.api("/game/addtournament/" + id + "/2/" + gamer + "/" + AppDriver.server.getToken(gamer));
        Activity game = open(main, 0);
        MaterialSpinner matches = (MaterialSpinner) root(tab(game, 1, GameMatchesFragment.class)).findViewById(R.id.tournamentsSpinner);
        MaterialSpinner rankings = (MaterialSpinner) root(tab(game, 2, GameRankingsFragment.class)).findViewById(R.id.tournamentsSpinner);
        AppDriver.waitUntil(() -> Arrays.asList(COPA, LIGA, "Ver todos").equals(matches.getItems())
                && Arrays.asList(COPA, LIGA).equals(rankings.getItems()));
    }

    @Test
    public void aRankingsPullThatCannotReachTheServerStopsSpinning() throws Exception {
        RecyclerView list = tab(openGame("ana", 1), 2, GameRankingsFragment.class);
        // Waits for the rankings to load before the server URL changes.
        row(list, 0);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        // Kept so the finally block sends later requests back to the test server.
        String server = System.getProperty("dorrenex.server");
        System.setProperty("dorrenex.server", "http://127.0.0.1:1"); // nothing listens there
        try {
            pull.setRefreshing(true); // as the pull gesture does before it calls the listener
            AppDriver.swipeListener(pull).onRefresh();
            AppDriver.waitUntil(() -> HomeTest.toasted(list.getContext().getString(R.string.error_message_error_get_data_rankings)));
        } finally {
            System.setProperty("dorrenex.server", server);
        }
        // After the error toast the pull layout no longer shows the spinner.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void statsWithTheNetworkDownAskForEachTeamOnce() throws Exception {
        Activity game = openGame("luis", 0);
        row(tab(game, 1, GameMatchesFragment.class), 1).performClick();
        // Two counters kept in an array so the listener lambda can change them.
        int[] teams = new int[2]; // requests sent, requests ended
        RequestQueue.RequestEventListener counter = (request, event) -> {
            // Only requests tagged as stats requests are counted.
            if (!"APIFootballStatisticsEndpoint".equals(request.getTag())) return;
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) teams[0]++;
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) teams[1]++;
        };
        RequestQueue queue = CustomVolleyRequestQueue.getInstance(game).getRequestQueue();
        queue.addRequestEventListener(counter);
        // A local server that answers 503 to every request, so each stats request fails.
        HttpServer down = AppDriver.serverAnswering(503, "", 100); // every request fails
        System.setProperty("dorrenex.server", "http://127.0.0.1:" + down.getAddress().getPort());
        try {
            AppDriver.follow(game);
            // Runs main-looper tasks until both stats requests have finished or ten seconds pass,
            // so the queued count below is read after the failures.
            for (long end = System.currentTimeMillis() + 10000; teams[1] < 2 && System.currentTimeMillis() < end; )
                shadowOf(Looper.getMainLooper()).runOneTask();
            // Exactly two queued means one request per team and no new request after either
            // failure.
            assertEquals(2, teams[0]);
        } finally {
            queue.removeRequestEventListener(counter);
            // Points later requests back at the test server before the failing one stops.
            System.setProperty("dorrenex.server", AppDriver.server.getUrl());
            down.stop(0);
        }
    }

    @Test
    public void rankingShareBelowAndroid6CapturesWithoutAskingForPermissions() {
        Activity game = openGame("ana", 1);
        RecyclerView list = tab(game, 2, GameRankingsFragment.class);
        row(list, 0);
        root(list).findViewById(R.id.fab).performClick();
        Activity share = AppDriver.follow(game);
        int sdk = Build.VERSION.SDK_INT;
        // An SDK level below 23 makes the share screen capture without a permission request. The
        // finally block restores the real value so that no other code sees the change.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1); // granted at install
        try {
            share.onWindowFocusChanged(true);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        AppDriver.waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        // The chooser starts without any permission step.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
    }

    // ---- driving the screens

    private static Activity openGame(String user, int gameRow) {
        // Signs in as user, then opens that user's game at gameRow.
        return open(AppDriver.startSignedIn(user), gameRow);
    }

    private static Activity open(Activity main, int gameRow) {
        // Clicks a game row on the main screen; follow, given main, returns the screen that
        // opened.
        row(main.findViewById(R.id.list), gameRow).performClick();
        return AppDriver.follow(main);
    }

    private static Activity openAdd(Activity main) {
        // The add-predictions screen is reached from the main screen's button.
        main.findViewById(R.id.goto_add_predictions_button).performClick();
        return AppDriver.follow(main);
    }

    /** Shows a tab of the game screen and answers its list. */
    private static RecyclerView tab(Activity game, int index, Class<? extends Fragment> type) {
        ((ViewPager) game.findViewById(R.id.gameViewpager)).setCurrentItem(index);
        // Searches every fragment the manager holds, so the first one of the given class on any
        // page is used. The AssertionError means none is attached.
        for (Fragment f : ((FragmentActivity) game).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView().findViewById(R.id.list);
        throw new AssertionError(type + " not shown");
    }

    /** The screen or tab holding the list (its layouts nest list, pull layout, column, root). */
    private static View root(RecyclerView list) {
        // Every helper that finds the spinner or fab relies on this nesting of exactly three
        // parents.
        return (View) list.getParent().getParent().getParent();
    }

    private static Activity share(Activity game, RecyclerView rankings) {
        // The fab on the rankings tab opens the share screen.
        root(rankings).findViewById(R.id.fab).performClick();
        Activity share = AppDriver.follow(game);
        share.onWindowFocusChanged(true); // the system focuses the shown window
        return share;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets the list lay out
        // Gives null while position i has no laid-out row. Callers then wait or return null.
        return list.findViewHolderForAdapterPosition(i);
    }

    private static View row(RecyclerView list, int i) {
        // Waits until the adapter has more than i items and row i is laid out. The holder is then
        // fetched again after another short idle, not reused.
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > i && holder(list, i) != null);
        return holder(list, i).itemView;
    }

    /** The scores shown in the second row, the open match. */
    private static String score(RecyclerView list) {
        // Returns null rather than throwing while row 1 isn't laid out, so waitUntil conditions
        // using score keep polling.
        RecyclerView.ViewHolder h = holder(list, 1);
        return h == null ? null : text(h.itemView, R.id.team01_score_TextView) + "-" + text(h.itemView, R.id.team02_score_TextView);
    }

    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        // Waits for the list to fill before reading getItemCount; with two rows the result is, for
        // example, "Herediano;Saprissa;".
        row(list, 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.append(text(row(list, i), R.id.team01_name_textView)).append(';');
        return names.toString();
    }

    private static String text(View view, int id) {
        // The view under id must be a TextView, or the cast fails.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String body(AlertDialog dialog) {
        // Reads the custom body view inside the dialog's window.
        return text(dialog.getWindow().getDecorView(), R.id.body);
    }

    private static void click(View row, int id, int times) {
        // Each tap is a separate performClick on the same child of row.
        for (int i = 0; i < times; i++) row.findViewById(id).performClick();
    }

    private static void swipe(View view, float dx) {
        // Down at x=150, then a move halfway and an up at 150+dx, over 100 ms. With dx=-300 the
        // gesture ends at x=-150, and y only moves from 10 to 12, so the gesture stays horizontal.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 150 + dx / 2, 12, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 150 + dx, 12, 0));
    }

    /** Picks an entry of the screen's tournament spinner from its drop-down, as a tap would. */
    private static void choose(RecyclerView list, String name) {
        MaterialSpinner spinner = root(list).findViewById(R.id.tournamentsSpinner);
        // Opening the spinner fills its drop-down list.
        spinner.performClick();
        ListView items = spinner.getListView();
        // Entries are compared as strings. A missing name clicks nothing, and each entry that
        // matches is clicked, with position and id both set to i.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (name.equals(String.valueOf(items.getAdapter().getItem(i)))) items.performItemClick(null, i, i);
    }
}

/*
 * Tests live fixtures: JSON messages published to a local MQTT broker on one topic must reach the
 * home screen's live list and the open gamecast screen, with its header, events tab and lineups
 * tab. Each test starts the broker, prepares AppDriver and waits until the shared connection is no
 * longer connected; teardown closes every screen, waits out a connection still being made and
 * disconnects. Screens are moved through lifecycle states by hand through AppDriver.controllers to
 * reproduce going back and rotation. Messages come from live() as one fixture between two fixed
 * teams, and publishUntil repeats them while the subscription may still be missing.
 */
package com.dorrenex.dorrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrenex.dorrenex.activities.games.GameActivity;
import com.dorrenex.dorrenex.activities.games.MatchGamecastActivity;
import com.dorrenex.dorrenex.fragments.MyGamesRecyclerViewAdapter;
import com.dorrenex.dorrenex.fragments.games.GameMatchesFragment;
import com.dorrenex.dorrenex.fragments.games.GameMatchesRecyclerViewAdapter;
import com.dorrenex.dorrenex.modules.amazon.AWSIoTManager;
import com.dorrenex.dorrenex.modules.jutbolapp.MqttManager;
import com.dorrenex.dorrenex.utils.GlobalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * The one topic every message is published to.
     */
    private static final String TOPIC = "dorrenex/livefixtures";
    /**
     * Team 35 is the home team in live(), so this shows as a home goal at minute 12; one test
     * reuses it with "12" replaced by other minutes.
     */
    private static final String GOAL_12 = "{\"elapsed\":12,\"team_id\":35,\"type\":\"Goal\",\"player\":\"J. Ramírez\",\"detail\":\"Normal Goal\"}";

    /**
     * Also read by next(), which takes started intents from it; it must be set before openGamecast
     * runs.
     */
    private Activity main;
    private MatchGamecastActivity gamecast;

    @Before
    public void setUp() throws Exception {
        MqttBroker.start();
        AppDriver.prepare();
        // The screens of an earlier test closed the shared connection as they ended: wait until it
        // is down, so that this test's screens connect and subscribe again.
        AppDriver.waitUntil(() -> !AWSIoTManager.getCurrentStatus().equals(string(R.string.mqtt_status_connected)));
    }

    @After
    public void tearDown() {
        // Closes every screen AppDriver started in this test.
        AppDriver.controllers.values().forEach(ActivityController::close);
        // A screen closed while its connection was still being made (as after a rotation) leaves
        // that connection up once it is made: close it too.
        AppDriver.waitUntil(() -> !AWSIoTManager.getCurrentStatus().equals(string(R.string.mqtt_status_connecting)));
        // Called only once no connection is in progress, so none can come up after this
        // disconnect.
        MqttManager.disconnectFromCloud();
    }

    @Test
    public void liveSignalOpensTheGamecastWithHeaderEventsAndLineups() throws Exception {
        main = AppDriver.startSignedIn("tester");
        RecyclerView games = main.findViewById(R.id.list);
        // Waits until the first row is a game row and not some other row type, so every row can be
        // cast below.
        AppDriver.waitUntil(() -> games.findViewHolderForAdapterPosition(0) instanceof MyGamesRecyclerViewAdapter.GameViewHolder);
        for (int i = 0; i < games.getAdapter().getItemCount(); i++) {
            MyGamesRecyclerViewAdapter.GameViewHolder row = (MyGamesRecyclerViewAdapter.GameViewHolder) games.findViewHolderForAdapterPosition(i);
            if (row.dorrenexGame.id == 1) row.itemView.performClick();
        }
        // The click only records the started intent; the screen is launched by hand from it.
        GameActivity game = AppDriver.launch(GameActivity.class, next(GameActivity.class));
        ((ViewPager) game.findViewById(R.id.gameViewpager)).setCurrentItem(1);
        // The tag is the one a FragmentPagerAdapter gives its pages: "android:switcher:" followed
        // by the pager id and the position.
        RecyclerView matches = game.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.gameViewpager + ":1").getView().findViewById(R.id.list);
        AppDriver.waitUntil(() -> matchRow(matches, 102) != null);
        // The live signal of match 102 requests its fixture and starts the gamecast.
        matchRow(matches, 102).findViewById(R.id.match_live_signal_layout).performClick();
        openGamecast();

        // The header comes from the fixture the backend answers for match 102, not from the
        // broker.
        assertEquals(List.of("Segundo tiempo iniciado", "67'", "1", "1", "Liga Local, Costa Rica", "Estadio Eladio Rosabal Cordero", "Herediano", "Saprissa"),
                texts(gamecast, R.id.fixtureStatusTextView, R.id.elapsedTextView, R.id.goalsHomeTeamTextView, R.id.goalsAwayTeamTextView,
                        R.id.leagueCountryTextView, R.id.stadiumTextView, R.id.homeTeamNameTextView, R.id.awayTeamNameTextView));
        // Events are listed newest first, each with the icon resource for its kind.
        assertEquals(List.of("home min 63 Tarjeta: Tarjeta roja, A. Castro icon_red_card_32x32",
                "away min 55 ¡Goooool!: Autogol, F. Calvo icon_own_goal_32x32",
                "away min 46 Sustitución: J. Bolaños, D. Colindres icon_substitution_32x32",
                "home min 38 Penal fallido: Penal fallido, K. Campos icon_missed_penalty_32x32",
                "away min 25 Tarjeta: Tarjeta amarilla, M. Guzmán icon_yellow_card_32x32",
                "home min 12 ¡Goooool!: Gol, J. Ramírez icon_goal_32x32"), events());

        View lineups = tab(1);
        assertEquals(View.VISIBLE, lineups.findViewById(R.id.lineupsLayout).getVisibility());
        // Home players show as number then name, away players as name then number.
        assertEquals(List.of("J. Giacone", "W. Centeno", "01: L. Moreira", "A. Pemberton: 01", "21: J. Cubero", "E. Rojas: 22"),
                texts(lineups, R.id.lineupsHomeCoachTextView, R.id.lineupsAwayCoachTextView, R.id.lineupsHomePlayer1TextView,
                        R.id.lineupsAwayPlayer1TextView, R.id.lineupsHomeSubstitute6TextView, R.id.lineupsAwaySubstitute6TextView));

        // Both lower screens are stopped as Android stops covered screens, then each back step
        // resumes the one below; the live list must still receive messages afterwards.
        stop(main);
        stop(game);
        back(gamecast, game);
        back(game, main);
        RecyclerView live = main.findViewById(R.id.live_fixtures_list);
        publishUntil(live(157201, "2H", 70, 1, 1, ""), () -> live.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void liveMessagesReachTheHomeListAndTheOpenGamecast() throws Exception {
        openFromLiveList(live(157201, "2H", 70, 1, 1, GOAL_12));
        View row = main.findViewById(R.id.live_fixtures_list);
        assertEquals(List.of("70'", "1", "1", "Herediano", "Saprissa"), texts(row, R.id.elapsedLiveFixtureTextView,
                R.id.homeTeamScoreLiveFixtureTextView, R.id.awayTeamScoreLiveFixtureTextView,
                R.id.homeTeamNameLiveFixtureTextView, R.id.awayTeamNameLiveFixtureTextView));

        // A second goal by team 33, the away team, at minute 74; the header must show 75' and 2 to
        // 1, with the new goal as the newest of two events.
        MqttBroker.publish(TOPIC, live(157201, "2H", 75, 2, 1, GOAL_12
                + ",{\"elapsed\":74,\"team_id\":33,\"type\":\"Goal\",\"player\":\"J. Venegas\",\"detail\":\"Normal Goal\"}"));
        AppDriver.waitUntil(() -> texts(gamecast, R.id.elapsedTextView).get(0).equals("75'"));
        assertEquals(List.of("2", "1"), texts(gamecast, R.id.goalsHomeTeamTextView, R.id.goalsAwayTeamTextView));
        AppDriver.waitUntil(() -> events().size() == 2);
        assertEquals("away min 74 ¡Goooool!: Gol, J. Venegas icon_goal_32x32", events().get(0));
    }

    @Test
    public void statusTextsFollowTheFixtureAndNoLineupsShowsTheirMessage() throws Exception {
        // FT shows its status text with an empty elapsed field, and this fixture has no lineups.
        openFromLiveList(live(157202, "FT", 90, 2, 1, ""));
        assertEquals(List.of("Finalizado", ""), texts(gamecast, R.id.fixtureStatusTextView, R.id.elapsedTextView));
        View lineups = tab(1);
        assertEquals(View.VISIBLE, lineups.findViewById(R.id.gamecastLineupsNoDataTextView).getVisibility());
        assertEquals(View.GONE, lineups.findViewById(R.id.lineupsLayout).getVisibility());

        // HT shows its own status text and the half-time string in place of the minute.
        MqttBroker.publish(TOPIC, live(157202, "HT", 45, 1, 0, ""));
        AppDriver.waitUntil(() -> texts(gamecast, R.id.fixtureStatusTextView).get(0).equals("Medio tiempo"));
        assertEquals(string(R.string.gamecast_half_time), texts(gamecast, R.id.elapsedTextView).get(0));

        // An unknown status shows "-" and an empty elapsed field.
        MqttBroker.publish(TOPIC, live(157202, "SOMETHING", 50, 1, 0, ""));
        AppDriver.waitUntil(() -> texts(gamecast, R.id.fixtureStatusTextView).get(0).equals("-"));
        assertEquals("", texts(gamecast, R.id.elapsedTextView).get(0));
    }

    @Test
    public void homeListKeepsUpdatingAfterTheGamecastIsClosed() throws Exception {
        openFromLiveList(live(157201, "1H", 20, 0, 0, ""));
        stop(main);
        // Going back from the gamecast must not stop the home list's subscription.
        back(gamecast, main);

        View row = main.findViewById(R.id.live_fixtures_list);
        publishUntil(live(157201, "1H", 31, 1, 0, ""), () -> texts(row, R.id.elapsedLiveFixtureTextView).equals(List.of("31'")));
        assertEquals(List.of("1", "0"), texts(row, R.id.homeTeamScoreLiveFixtureTextView, R.id.awayTeamScoreLiveFixtureTextView));
    }

    @Test
    public void aSecondConnectWhileTheFirstIsUnderWayKeepsOneClient() throws Exception {
        // The second call comes while the first connection is under way and must not make a second
        // client.
        MqttManager.connectToCloud();
        MqttManager.connectToCloud();
        AppDriver.waitUntil(() -> AWSIoTManager.getCurrentStatus().equals(string(R.string.mqtt_status_connected)));
        // Gives a second client, if one was made, time to reach the broker before the count.
        Thread.sleep(500);
        assertEquals(1, MqttBroker.clients());
        MqttManager.disconnectFromCloud();
    }

    @Test
    public void eventsStayNewestFirstWhenTheFixtureComesAgainAndAnEventWithoutIconShowsNone() throws Exception {
        // Opened through the game screen rather than the live list; main then holds the game
        // screen, so next() reads intents started there.
        main = HomeTest.openGame("tester", "Amigos del Fútbol");
        RecyclerView matches = PushAndAdsTest.list(main, GameMatchesFragment.class);
        AppDriver.waitUntil(() -> matchRow(matches, 102) != null);
        matchRow(matches, 102).findViewById(R.id.match_live_signal_layout).performClick();
        openGamecast();
        List<String> newestFirst = events();
        // The shown fixture delivered again, as the answer to the gamecast's fixture request is
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("fixture-gamecast-update-notification")
                .putExtra("message", GlobalData.getInstance().getSelectedGamecastFixture()));
        AppDriver.waitUntil(() -> true);
        // Delivering the shown fixture again must neither duplicate nor reorder its events.
        assertEquals(newestFirst, events());

        // One away penalty at minute 5, then home goals at 10, 17 and so on through 73: ten goals,
        // so eleven events in all.
        StringBuilder penaltyThenGoals = new StringBuilder("{\"elapsed\":5,\"team_id\":33,\"type\":\"Goal\",\"player\":\"C. Mora\",\"detail\":\"Penalty\"}");
        for (int minute = 10; minute < 80; minute += 7) penaltyThenGoals.append(",").append(GOAL_12.replace("12", String.valueOf(minute)));
        RecyclerView list = tab(0).findViewById(R.id.gamecastEventsRecyclerView);
        publishUntil(live(157201, "2H", 80, 10, 1, penaltyThenGoals.toString()), () -> list.getAdapter().getItemCount() == 11);
        // Position 10 is the oldest event, the minute-5 penalty; its reused view may carry an
        // earlier row's icon.
        for (int i = 0; i <= 10; i++) { // scrolled down row by row, so rows that left the screen are reused
            list.scrollToPosition(i);
            AppDriver.waitUntil(() -> true);
        }
        // An event kind without an icon must clear the background, not keep the reused one.
        assertNull(list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.gamecastEventIconAwayTeamImageView).getBackground());
    }

    @Test
    public void lineupsNotAnnouncedYetShowTheirMessage() throws Exception {
        // This fixture's lineups are not announced yet.
        openFromLiveList(live(157150, "FT", 90, 3, 0, ""));
        View lineups = tab(1);
        assertEquals(View.VISIBLE, lineups.findViewById(R.id.gamecastLineupsNoDataTextView).getVisibility());
        assertEquals(View.GONE, lineups.findViewById(R.id.lineupsLayout).getVisibility());
    }

    @Test
    public void aRotatedGamecastStillShowsTheMatchHeader() throws Exception {
        openFromLiveList(live(157201, "2H", 70, 1, 1, ""));

        // Recreating rebuilds the screen as a rotation does; the new instance must show the header
        // again.
        Activity rotated = AppDriver.controllers.get(gamecast).recreate().get();

        assertEquals(List.of("Herediano", "Saprissa"), texts(rotated, R.id.homeTeamNameTextView, R.id.awayTeamNameTextView));
    }

    /** Home screen; the message is published until the live list shows it; its row opens the gamecast. */
    private void openFromLiveList(String message) throws Exception {
        main = AppDriver.startSignedIn("tester");
        RecyclerView live = main.findViewById(R.id.live_fixtures_list);
        // The first row exists only once a message arrived, so publishing repeats until it does.
        publishUntil(message, () -> live.findViewHolderForAdapterPosition(0) != null);
        live.findViewHolderForAdapterPosition(0).itemView.performClick();
        openGamecast();
    }

    private static void stop(Activity screen) {
        // Paused then stopped, as when another screen covers it.
        AppDriver.controllers.get(screen).pause().stop();
    }

    /** Back to the stopped screen below, in Android's order: it resumes before the upper one is destroyed. */
    private static void back(Activity from, Activity to) {
        AppDriver.controllers.get(from).pause();
        AppDriver.controllers.get(to).restart().resume();
        AppDriver.controllers.get(from).stop().destroy();
    }

    /** Publishes the message until the condition holds, as the subscription may not be made yet. */
    private static void publishUntil(String message, BooleanSupplier shown) throws Exception {
        // At most 50 rounds of about 200 ms, roughly ten seconds, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 50 && !shown.getAsBoolean(); i++) {
            MqttBroker.publish(TOPIC, message);
            long end = System.currentTimeMillis() + 200;
            while (System.currentTimeMillis() < end && !shown.getAsBoolean()) AppDriver.waitUntil(() -> true);
        }
        if (!shown.getAsBoolean()) throw new AssertionError("message not shown");
    }

    /** Launches the gamecast once the stand-in's fixture has arrived. */
    private void openGamecast() {
        // Taken first, as the click already started it; the screen is launched only once the
        // fixture it shows is in GlobalData.
        Intent intent = next(MatchGamecastActivity.class);
        AppDriver.waitUntil(() -> GlobalData.getInstance().getSelectedGamecastFixture() != null);
        gamecast = AppDriver.launch(MatchGamecastActivity.class, intent);
    }

    private static String live(int id, String status, int elapsed, int home, int away, String events) {
        // For example, live(157201, "2H", 70, 1, 1, "") is one fixture with status 2H, minute 70,
        // a 1 to 1 score and no events.
        return "{\"api\":{\"results\":1,\"fixtures\":[{\"fixture_id\":" + id + ",\"statusShort\":\"" + status + "\",\"elapsed\":" + elapsed
                + ",\"goalsHomeTeam\":" + home + ",\"goalsAwayTeam\":" + away + ",\"homeTeam\":{\"team_id\":35,\"team_name\":\"Herediano\"},"
                + "\"awayTeam\":{\"team_id\":33,\"team_name\":\"Saprissa\"},\"events\":[" + events + "]}]}}";
    }

    private View tab(int position) {
        return gamecast.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gamecastViewpager + ":" + position).getView();
    }

    /** The events tab's rows: side, minute, kind, detail and icon. */
    private List<String> events() {
        RecyclerView list = tab(0).findViewById(R.id.gamecastEventsRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling makes the holder for position i exist, so findViewHolderForAdapterPosition
            // does not return null.
            list.scrollToPosition(i);
            AppDriver.waitUntil(() -> true);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The side is read from which team layout is visible, and the texts and icon are then
            // taken from that side's views.
            boolean home = row.findViewById(R.id.gamecastHomeTeamConstraintLayout).getVisibility() == View.VISIBLE;
            List<String> t = home ? texts(row, R.id.gamecastEventElapsedHomeTeamTextView, R.id.gamecastEventTypeHomeTextView, R.id.gamecastEventDetailHomeTeamTextView)
                    : texts(row, R.id.gamecastEventElapsedAwayTeamTextView, R.id.gamecastEventTypeAwayTeamTextView, R.id.gamecastEventDetailAwayTeamTextView);
            View icon = row.findViewById(home ? R.id.gamecastEventIconHomeTeamImageView : R.id.gamecastEventIconAwayTeamImageView);
            // The icon name comes from the resource its background was created from; an event
            // without an icon would fail here.
            rows.add((home ? "home " : "away ") + t.get(0) + " " + t.get(1) + ": " + t.get(2) + " "
                    + gamecast.getResources().getResourceEntryName(shadowOf(icon.getBackground()).getCreatedFromResId()));
        }
        return rows;
    }

    private static View matchRow(RecyclerView list, int matchId) {
        // An unset adapter yields null, and positions without a laid-out holder or of another row
        // type are passed over.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof GameMatchesRecyclerViewAdapter.ViewHaveMatchesHolder
                    && ((GameMatchesRecyclerViewAdapter.ViewHaveMatchesHolder) holder).dorrenexMatch.id == matchId) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static List<String> texts(Object root, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // The root may be a screen or a view; each id must name a TextView, or the cast fails.
            View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The next started activity of that type; others (e.g. permission requests) are skipped. */
    private Intent next(Class<? extends Activity> type) {
        // Waits for any started intent, then discards those of other types until one matches;
        // throws if none does.
        AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

/*
 * Robolectric tests that drive the app through AppDriver and its test server to check push
 * registration with Amazon SNS, the handling of an incoming push message, own ads and the rows
 * where lists place native ads. Each test signs a gamer in and then polls with AppDriver.waitUntil
 * until the server, the SNS client or the views reach the expected state, because those results
 * arrive after the step that triggers them. The registration tests compare three copies of the
 * endpoint ARN: the one stored in default shared preferences, the one the server holds for the
 * gamer, and the attributes SNS keeps for it. The ad tests find each game tab's list through list
 * and treat a row as an ad row when it contains the native ad view.
 */
package com.dorrenex.dorrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.fragments.games.GameMatchesFragment;
import com.dorrenex.dorrenex.fragments.games.GameRankingsFragment;
import com.dorrenex.dorrenex.fragments.games.GameTimelineFragment;
import com.dorrenex.dorrenex.fragments.games.GamerPredictionsFragment;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexAdsManager;
import com.dorrenex.dorrenex.modules.google.GcmMessageHandler;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class PushAndAdsTest {
    /**
     * SNS topic whose subscriber list the first test checks for the newly created endpoint.
     */
    private static final String TOPIC = "arn:aws:sns:us-east-1:YOUR_AWS_ACCOUNT_ID:com-dorrenex-dorrenex";
    /**
     * Client the tests use to read and change endpoint attributes directly, without going through
     * the app.
     */
    private final AmazonSNSClient sns = new AmazonSNSClient(null, null);

    @Before
    public void setUp() throws Exception {
        // Runs before every test, since all the tests below rely on AppDriver and
        // AppDriver.server.
        AppDriver.prepare();
    }

    /**
     * The empty default means the app has stored no endpoint yet.
     */
    private static String storedArn() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("endpointArn", "");
    }

    /**
     * Reads the endpoint's current SNS attributes, such as "Token", "Enabled" and
     * "CustomUserData", so a test sees what the app changed on SNS.
     */
    private Map<String, String> attributes(String arn) {
        GetEndpointAttributesRequest request = new GetEndpointAttributesRequest();
        request.setEndpointArn(arn);
        return sns.getEndpointAttributes(request).getAttributes();
    }

    /** Signs the gamer in from the start and waits until the backend holds an endpoint other than the one given. */
    private static String signInUntilRegistered(String gamer, String notThisArn) {
        AppDriver.startSignedIn(gamer);
        // An empty ARN means the server has none yet. Passing the previous ARN as notThisArn lets
        // a caller wait for a replacement; with "" the second check adds nothing.
        AppDriver.waitUntil(() -> !AppDriver.server.getSnsEndpointArn(gamer).isEmpty()
                && !AppDriver.server.getSnsEndpointArn(gamer).equals(notThisArn));
        // Reads the ARN again once the wait has ended, so the caller gets the value the condition
        // accepted.
        return AppDriver.server.getSnsEndpointArn(gamer);
    }

    @Test
    public void firstSignInCreatesAnEndpointStoresItSendsItAndSubscribesIt() throws Exception {
        // A fresh gamer, so the first sign-in has to register an endpoint from scratch.
        String gamer = HomeTest.newGamer(null);
        String arn = signInUntilRegistered(gamer, "");

        // The topic subscription can arrive later than the server's ARN, so it gets its own wait
        // before the direct checks.
        AppDriver.waitUntil(() -> AmazonSNSClient.getSubscribedEndpoints(TOPIC).contains(arn));
        assertEquals(arn, storedArn());
        // The endpoint must carry this device's Firebase token. Its CustomUserData is the gamer's
        // name followed by "-a".
        assertEquals(FirebaseInstanceId.getInstance().getToken(), attributes(arn).get("Token"));
        assertEquals(gamer + "-a", attributes(arn).get("CustomUserData"));
    }

    @Test
    public void signingInAgainUpdatesAChangedOrDisabledEndpointRecreatesAMissingOneAndReusesTheDevicesOne() throws Exception {
        String gamer = HomeTest.newGamer(null);
        String arn = signInUntilRegistered(gamer, "");

        // Commits a changed token under "firebase_instance_id" and restarts the app. The same ARN
        // must then carry the new token, so the app updates the existing endpoint instead of
        // creating another.
        RuntimeEnvironment.getApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE)
                .edit().putString("token", "nuevo-token").commit();
        AppDriver.start();
        AppDriver.waitUntil(() -> "nuevo-token".equals(attributes(arn).get("Token")));

        // Disables the endpoint without the app knowing; the next start must set Enabled back to
        // "true".
        sns.setEndpointAttributes(new SetEndpointAttributesRequest().withEndpointArn(arn)
                .withAttributes(Collections.singletonMap("Enabled", "false")));
        AppDriver.start();
        AppDriver.waitUntil(() -> "true".equals(attributes(arn).get("Enabled")));

        // An ARN with no SNS endpoint behind it.
        String gone = "arn:aws:sns:us-east-1:YOUR_AWS_ACCOUNT_ID:endpoint/GCM/com.dorrenex.dorrenex/gone";
        // Makes the server hold the nonexistent ARN for this gamer through the API, using the
        // gamer's server token.
        HomeTest.api("/awssns/endpoint/add/" + gamer + "/token/" + AppDriver.server.getToken(gamer) + "/arn/" + gone);
        // After the server moves off the nonexistent ARN, it must hold the device's original ARN
        // again.
        assertEquals(arn, signInUntilRegistered(gamer, gone));

        // Signs out so a different gamer can sign in on the same device.
        Authentication.terminate();
        String other = HomeTest.newGamer(null);
        // The second gamer receives the device's ARN, and CustomUserData still names the first
        // gamer.
        assertEquals(arn, signInUntilRegistered(other, ""));
        assertEquals(gamer + "-a", attributes(arn).get("CustomUserData"));
    }

    @Test
    public void aPushMessageIsToastedInTheForegroundAndVibratesInVibrateMode() {
        AppDriver.startSignedIn("tester");
        // Vibrate ringer mode is set before the message arrives, because the vibration check
        // depends on it.
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        // Delivers the push the way GCM does: an ordered RECEIVE broadcast to this package, with
        // the text in the "message" extra.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "¡Gol de Saprissa!"), null);
        // Robolectric records started services without running them, so the test waits for one,
        // takes it and checks that it targets GcmMessageHandler.
        AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), service.getComponent().getClassName());
        // Runs that recorded intent in the service by hand: it is created, then started with flags
        // 0 and start id 1.
        Robolectric.buildService(GcmMessageHandler.class, service).create().startCommand(0, 1);

        AppDriver.waitUntil(() -> HomeTest.toasted("¡Gol de Saprissa!"));
        // In vibrate mode, handling the message must vibrate for exactly 500 ms.
        AppDriver.waitUntil(() -> shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() == 500);
    }

    @Test
    public void ownAdsShowTheContractCountAnImpressionOpenTheLinkAndElseTheDefault() throws Exception {
        String gamer = HomeTest.newGamer("Anuncios");
        AppDriver.startSignedIn(gamer);
        // The application's ad data must be loaded before the game screen opens.
        AppDriver.waitUntil(() -> DorrenexApplication.getInstance().dorrenexAdsData != null);
        Activity game = HomeTest.openGame(gamer, "Anuncios");

        // Showing the ranking ad must record an impression for contract "11" at location "3" for
        // this gamer.
        AppDriver.waitUntil(() -> impressions(gamer, "3").anyMatch(i -> "11".equals(i.get("contractId"))));
        // The ranking ad opens a VIEW intent whose link carries the sponsor's address
        // percent-encoded.
        game.findViewById(R.id.ranking_ad_ImageView).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.sportsapp.example/u/https%3A%2F%2Fsponsor.example%2Franking", link.getDataString());

        // Opens the live screen of the first match; the list needs more than one item before its
        // row 0 is tapped.
        RecyclerView matches = list(game, GameMatchesFragment.class);
        AppDriver.waitUntil(() -> matches.getAdapter() != null && matches.getAdapter().getItemCount() > 1);
        AppDriver.row(matches, 0).findViewById(R.id.match_live_signal_layout).performClick();
        // The activity the tap started, which shows an ad image of its own.
        Activity gamecast = AppDriver.follow(game);
        gamecast.findViewById(R.id.gamecast_ad_ImageView).performClick();
        link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The live screen's ad opens the default link, and no impression is recorded for location
        // "5".
        assertEquals("https://sportsapp.example", link.getDataString());
        assertEquals(0, impressions(gamer, "5").count());
    }

    private static Stream<Map<String, String>> impressions(String gamer, String location) {
        // Keeps only the server's recorded impressions that match both username and locationId. A
        // stream can be consumed once, so each call builds a new one.
        return AppDriver.server.getAdImpressions().stream().filter(i -> gamer.equals(i.get("username")) && location.equals(i.get("locationId")));
    }

    /** The list of the game screen's fragment of that class. */
    static RecyclerView list(Activity game, Class<?> fragment) {
        // Returns the list of the first attached fragment that is an instance of the class. It
        // fails with AssertionError when no such fragment is shown.
        for (Fragment f : ((FragmentActivity) game).getSupportFragmentManager().getFragments())
            if (fragment.isInstance(f)) return f.getView().findViewById(R.id.list);
        throw new AssertionError(fragment + " not shown");
    }

    private static boolean isAdRow(RecyclerView list, int position) {
        // The bounds check runs before AppDriver.row, so an unloaded or too short list just counts
        // as "not yet an ad row" inside a wait.
        return list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && AppDriver.row(list, position).findViewById(R.id.native_ad_view) != null;
    }

    @Test
    public void matchesRankingsTimelineAndPredictionsListsShowAnAdRowWhereTheCodePlacesOne() {
        Activity game = HomeTest.openGame("pena1", "Peña Grande");
        // Waits until at least one native ad has loaded, because ad rows depend on one.
        AppDriver.waitUntil(() -> !DorrenexAdsManager.nativeAds.isEmpty());

        RecyclerView matches = list(game, GameMatchesFragment.class);
        // The ad row must be at position 6 in matches and rankings and at 5 in the timeline, and
        // the check after these waits excludes the position before each.
        AppDriver.waitUntil(() -> isAdRow(matches, 6));
        RecyclerView rankings = list(game, GameRankingsFragment.class);
        AppDriver.waitUntil(() -> isAdRow(rankings, 6));
        RecyclerView timeline = list(game, GameTimelineFragment.class);
        AppDriver.waitUntil(() -> isAdRow(timeline, 5));
        assertFalse(isAdRow(matches, 5) || isAdRow(rankings, 5) || isAdRow(timeline, 4));

        // Scans ranking rows until one shows pena1's name; tapping that row opens pena1's
        // predictions.
        int first = 0;
        while (!"pena1".equals(((TextView) AppDriver.row(rankings, first).findViewById(R.id.gamer_name_textView)).getText().toString())) first++;
        AppDriver.row(rankings, first).performClick();
        // Idling the main looper lets the fragment change take effect before the predictions list
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView predictions = list(game, GamerPredictionsFragment.class);
        // In predictions the ad row is at position 15, not 14.
        AppDriver.waitUntil(() -> isAdRow(predictions, 15));
        assertFalse(isAdRow(predictions, 14));
    }

    @Test
    public void predictionsShownAgainFromTheBackStackKeepTheirOneAdRow() {
        Activity game = HomeTest.openGame("pena1", "Peña Grande");
        RecyclerView rankings = list(game, GameRankingsFragment.class);
        AppDriver.waitUntil(() -> rankings.getAdapter() != null && rankings.getAdapter().getItemCount() > 1);
        // Finds pena1's own ranking row, as the previous test does.
        int own = 0;
        while (!"pena1".equals(((TextView) AppDriver.row(rankings, own).findViewById(R.id.gamer_name_textView)).getText().toString())) own++;
        AppDriver.row(rankings, own).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item count of pena1's predictions list, ad row included.
        int count = list(game, GamerPredictionsFragment.class).getAdapter().getItemCount();
        AppDriver.row(rankings, own == 0 ? 1 : 0).performClick(); // another gamer's predictions on top
        shadowOf(Looper.getMainLooper()).idle();
        // Going back pops the other gamer's predictions. The re-shown list must have the same
        // count, so showing it again adds no second ad row.
        game.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, list(game, GamerPredictionsFragment.class).getAdapter().getItemCount());
    }
}

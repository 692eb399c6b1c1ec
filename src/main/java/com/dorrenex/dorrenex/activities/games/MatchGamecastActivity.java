/*
 * Shows the live header of one football fixture and hosts its events and lineups tabs. The first
 * screen comes from the fixture stored in GlobalData. After that, two local broadcasts refresh it.
 * A full fixture update reloads every header field. A live-fixtures list update refreshes only
 * status, minute and score for the fixture whose id matches the intent's, then forwards that
 * fixture under another action. The connection started through MqttManager in onCreate is stopped
 * in onDestroy. The receivers registered in onResume are removed in onPause, so updates reach this
 * screen only while it is in front.
 */
package com.dorrenex.dorrenex.activities.games;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixture;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixturesLiveResponse;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.apifootball.LiveFixturesManager;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexAdsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.jutbolapp.MqttManager;
import com.dorrenex.dorrenex.utils.GlobalData;

public class MatchGamecastActivity extends BaseActivity {

    private static final String LOG_TAG = "MatchGamecastActivity";

    /**
     * Set only when the intent carries "fixtureId"; otherwise it stays null, and then no entry of
     * a live list ever matches it.
     */
    private Integer fixtureId;
    /**
     * Copied from each full fixture update received by broadcast.
     */
    private Integer homeTeamId;
    private Integer awayTeamId;

    private ImageView gamecastAdImageView;
    private RelativeLayout gamecastRelativeError;

    private String adLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match_gamecast);
        setTitle("");
        setFinishOnTouchOutside(true);

        // Paired with disconnectFromCloud in onDestroy.
        MqttManager.connectToCloud();

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        GoogleAnalyticsManager.trackScreen(this, "MatchGamecastActivity");
        // Registered in onResume and removed in onPause, so broadcasts sent while paused are not
        // received here.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(gamecastUpdateNotificationReceiver, new IntentFilter("fixture-gamecast-update-notification"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(liveFixturesUpdateNotificationReceiver, new IntentFilter("live-fixtures-update-notification"));

        // Runs on every resume, so the ad is refreshed each time the screen returns to the front.
        manageAds();
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(gamecastUpdateNotificationReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(liveFixturesUpdateNotificationReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared fixture so a later gamecast does not start from this match's data. A
        // configuration change keeps it for the instance that replaces this one.
        if (!isChangingConfigurations()) {
            GlobalData.getInstance().setSelectedGamecastFixture(null);
        }
        // Runs on configuration changes too; the instance that replaces this one connects again in
        // its own onCreate.
        MqttManager.disconnectFromCloud();
    }

    @Override
    public void init() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("fixtureId")) {
                // getInt returns -1 when the stored value is not an int.
                fixtureId = extras.getInt("fixtureId", -1);
            }
        }

        // Fills the header from the stored fixture with full details; when none is stored the
        // layout's initial values stay.
        loadDataFromMemory();

        // Set ad and error views
        gamecastAdImageView = findViewById(R.id.gamecast_ad_ImageView);
        gamecastRelativeError = findViewById(R.id.gamecast_relative_error);

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = findViewById(R.id.gamecastViewpager);
        // fixtureId has to be read from the extras before this line, because the adapter keeps the
        // value it is given here.
        viewPager.setAdapter(new MatchGamecastFragmentPagerAdapter(getSupportFragmentManager(), fixtureId));
        // With two pages, a limit of 1 keeps both fragments alive whichever tab is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);

        TabLayout tabLayout = findViewById(R.id.gamecastSlidingTabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void loadDataFromMemory() {

        final ApiFootballFixture fixture = GlobalData.getInstance().getSelectedGamecastFixture();

        if (fixture != null) {
            updateInterface(fixture, true);
        }
    }

    private void loadGamecast(ApiFootballFixture fixture) {
        // A full update also sets the team ids before redrawing the whole header.
        homeTeamId = fixture.homeTeam.teamId;
        awayTeamId = fixture.awayTeam.teamId;

        updateInterface(fixture, true);
    }

    private void updateInterface(ApiFootballFixture fixture, boolean loadDetails) {

        boolean inPlay = fixture.isInPlay();

        String status = getStatusDescription(fixture.statusShort);
        TextView fixtureStatusTextView = findViewById(R.id.fixtureStatusTextView);
        fixtureStatusTextView.setText(status);

        TextView elapsedTextView = findViewById(R.id.elapsedTextView);

        // isInPlay() is false at half time, which shows its label in place of the minute.
        if (inPlay || fixture.isHalfTime()) {
            // For example, elapsed 63 gives "63'".
            String elapsedText = String.format("%d\'", fixture.elapsed);

            if (fixture.isHalfTime()) {
                elapsedTextView.setText(getResources().getString(R.string.gamecast_half_time));
            } else {
                elapsedTextView.setText(elapsedText);
            }
        } else {
            // Any other state, such as not started or finished, clears the minute.
            elapsedTextView.setText("");
        }

        // The score is written only when at least one count is known; otherwise the score views
        // keep their previous text.
        if (fixture.goalsHomeTeam != null || fixture.goalsAwayTeam != null) {
            TextView goalsHomeTeamTextView = findViewById(R.id.goalsHomeTeamTextView);
            goalsHomeTeamTextView.setText(String.valueOf(fixture.goalsHomeTeam));

            TextView goalsAwayTeamTextView = findViewById(R.id.goalsAwayTeamTextView);
            goalsAwayTeamTextView.setText(String.valueOf(fixture.goalsAwayTeam));

            TextView scoreCenterTextView = findViewById(R.id.scoreCenterTextView);
            scoreCenterTextView.setText("-");
        }

        // The live-list path passes false because it refreshes only status, minute and score.
        if (loadDetails) {
            //LEAGUE AND COUNTRY
            TextView leagueCountryTextView = findViewById(R.id.leagueCountryTextView);
            // Joins league name and country, for example "Premier League, England".
            String leagueCountry = String.format("%s, %s", fixture.league.name, fixture.league.country);
            leagueCountryTextView.setText(leagueCountry);

            //STADIUM
            TextView stadiumTextView = findViewById(R.id.stadiumTextView);
            stadiumTextView.setText(fixture.venue);

            //HOME TEAM
            TextView homeTeamNameTextView = findViewById(R.id.homeTeamNameTextView);
            homeTeamNameTextView.setText(fixture.homeTeam.teamName);
            String url = fixture.homeTeam.logo;
            ImageView homeTeamLogoImageView = findViewById(R.id.homeTeamLogoImageView);
            // DiskCacheStrategy.ALL keeps both the downloaded and the resized logo on disk, so
            // later loads can skip the network.
            DorrenexGlide.with(DorrenexApplication.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(homeTeamLogoImageView);

            //AWAY TEAM
            TextView awayTeamNameTextView = findViewById(R.id.awayTeamNameTextView);
            awayTeamNameTextView.setText(fixture.awayTeam.teamName);
            url = fixture.awayTeam.logo;
            ImageView awayTeamLogoImageView = findViewById(R.id.awayTeamLogoImageView);
            DorrenexGlide.with(DorrenexApplication.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(awayTeamLogoImageView);

        }
    }

    /**
     * Maps the feed's short status codes to Spanish labels; any unknown code gives "-".
     * statusShort must not be null, because a switch on a null String throws NullPointerException.
     */
    private String getStatusDescription(String statusShort) {
        String statusDescription;

        switch (statusShort) {
            case "TBD": // "Time To Be Defined".
                statusDescription = "Hora por definir";
                break;
            case "NS": // "Not Started"
                statusDescription = "No iniciado";
                break;
            case "1H": // "First Half, Kick Off"
                statusDescription = "Primer tiempo iniciado";
                break;
            case "HT": // "Halftime"
                statusDescription = "Medio tiempo";
                break;
            case "2H": // "Second Half, 2nd Half Started"
                statusDescription = "Segundo tiempo iniciado";
                break;
            case "ET": // "Extra Time"
                statusDescription = "Extra tiempo";
                break;
            case "P": // "Penalty In Progress"
                statusDescription = "Penalties en progreso";
                break;
            case "FT": // "Match Finished"
                statusDescription = "Finalizado";
                break;
            case "AET": // "Match Finished After Extra Time"
                statusDescription = "Finalizado después del tiempo extra";
                break;
            case "PEN": // "Match Finished After Penalty"
                statusDescription = "Finalizado después de penalties";
                break;
            case "BT": // "Break Time (in Extra Time)"
                statusDescription = "Tiempo de descanso (break)";
                break;
            case "SUSP": // "Match Suspended"
                statusDescription = "Partido suspendido";
                break;
            case "INT": // "Match Interrupted"
                statusDescription = "Partido interrumpido";
                break;
            case "PST": // "Match Postponed"
                statusDescription = "Partido postpuesto";
                break;
            case "CANC":// "Match Cancelled"
                statusDescription = "Partido cancelado";
                break;
            case "ABD": // "Match Abandoned"
                statusDescription = "Partido abandonado";
                break;
            case "AWD": // "Technical Loss"
                statusDescription = "Fallo técnico";
                break;
            case "WO":// "WalkOver"
                statusDescription = "WalkOver";
                break;
            default:
                statusDescription = "-";
                break;
        }

        return statusDescription;
    }

    private void manageAds() {
        // onResume already runs on the UI thread, where runOnUiThread runs the task at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DorrenexAdsManager.manageAds(DorrenexAdsManager.DORRENEX_LOCATION_AD_GAMECAST, gamecastAdImageView);
            }
        });
    }

    // Broadcasts ------------------------------------------------------------------------------------------------------------------------------------------

    private static void sendLocalBroadcast(Intent intent) {
        // Uses the application context so this static helper needs no activity instance.
        LocalBroadcastManager.getInstance(DorrenexApplication.getContext()).sendBroadcast(intent);
    }

    private void pingToGoogleAnalytics() {
        // Sends one event per received update, labelled with the fixture id, for example
        // "fixture-157".
        GoogleAnalyticsManager.trackEvent("Gamecast", "online", String.format("fixture-%d", fixtureId));
    }

    private final BroadcastReceiver gamecastUpdateNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            pingToGoogleAnalytics();

            // A full update carries a serialized fixture under "message".
            ApiFootballFixture fixture = (ApiFootballFixture) intent.getSerializableExtra("message");

            loadGamecast(fixture);
        }
    };

    private final BroadcastReceiver liveFixturesUpdateNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            pingToGoogleAnalytics();

            // The live list arrives as a string and is parsed by LiveFixturesManager; the parsed
            // result is stored in GlobalData even when no fixture in it matches this screen.
            ApiFootballFixturesLiveResponse fixturesLiveResult = LiveFixturesManager.processResponse(intent.getStringExtra("message"));
            GlobalData.getInstance().setFixturesLiveResponse(fixturesLiveResult);

            if (fixturesLiveResult != null && fixturesLiveResult.api != null) {
                for (ApiFootballFixture fixture : fixturesLiveResult.api.fixtures) {
                    // Integer.equals compares values, so ids above the boxed cache still match; a
                    // null fixtureId never matches.
                    if (fixture.fixtureId.equals(fixtureId)) {
                        // false keeps league, venue, names and logos as they are and updates only
                        // the fast-changing fields.
                        updateInterface(fixture, false);

                        // The matching fixture is forwarded under its own action for any receiver
                        // registered for it.
                        Intent gamecastIntent = new Intent("fixture-gamecast-events-update-notification");
                        gamecastIntent.putExtra("message", fixture);
                        MatchGamecastActivity.sendLocalBroadcast(gamecastIntent);
                    }
                }
            }
        }
    };
}

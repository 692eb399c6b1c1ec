/*
 * Shows statistics for one match passed in the launching intent as a serializable "dorrenexMatch"
 * extra. init reads the match, and loadData shows a progress overlay, requests the match
 * description from a cloud endpoint and fills in both teams' flags and names. The match response
 * or error reaches showData, which fills in the description and image or shows the no-data state.
 * On its first call, showData also starts one API-Football statistics request per team. Each
 * team's response is parsed into counts in that team's own column of views, and the overlay is
 * hidden by the match callbacks and by either team's error callback.
 */
package com.dorrenex.dorrenex.activities.games;

import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.modules.REST.APIFootballStatisticsEndpoint;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.REST.APIResponseApiFootball;
import com.dorrenex.dorrenex.modules.REST.AWS.AWSAPIGetMatchStats;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;
import com.dorrenex.dorrenex.modules.other.CircleTransform;
import com.dorrenex.dorrenex.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchStatsActivity extends BaseActivity
{
    /**
     * Serves both as the log and diagnostics tag and as the screen name sent to analytics in
     * onResume.
     */
    private static final String TAG = "MatchStatsActivity";
    /**
     * Supplies the team codes, names and ids, the league id and the match id used by every request
     * and image URL in this activity.
     */
    private DorrenexMatch dorrenexMatch;
    /**
     * Shown at the start of loadData and hidden only by the match response, the match error and
     * the two team error listeners; a team success leaves it as it is.
     */
    private View progressOverlay;
    /** Set once both teams' statistics have been requested, so showData asks for them only once. */
    private boolean teamStatsRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_stats);
        setTitle("");
        // Touching outside the window finishes the activity, which only matters when the activity
        // is displayed as a floating window.
        setFinishOnTouchOutside(true);

        // Runs after setContentView, so the findViewById calls in init and loadData can find the
        // layout's views.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the background, so one visit can be
        // tracked more than once.
        GoogleAnalyticsManager.trackScreen(this, TAG);
    }

    @Override
    public void init() {

        getWindow().setBackgroundDrawableResource(R.color.dorrenexRed);

        progressOverlay = findViewById(R.id.progress_overlay);
        ProgressBar progress = findViewById(R.id.progress);
        DoubleBounce doubleBounce = new DoubleBounce();
        // The spin-kit DoubleBounce animation replaces the progress bar's default indeterminate
        // drawable.
        progress.setIndeterminateDrawable(doubleBounce);


        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // dorrenexMatch stays null unless the intent carries a "dorrenexMatch" extra, and loadData
            // reads its fields directly.
            if(extras.containsKey("dorrenexMatch"))
                this.dorrenexMatch = (DorrenexMatch)extras.getSerializable("dorrenexMatch");
        }

        // Must run after the extra has been read, since loadData and the requests it starts all
        // read dorrenexMatch.
        loadData();

        dataSpinner();
    }

    private void loadData(){

        // The overlay stays visible until one of the network callbacks animates it to INVISIBLE.
        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

        //DATA
        this.getDataFromCloud();

        //TEAM01
        ImageView iv = findViewById(R.id.match_stats_team01_flag_imageView);
        // With a team code of "ABC", the flag URL ends in "/teams/ABC.png".
        String url = String.format("https://static.app-assets.example/images/teams/%s.png", dorrenexMatch.team1Code);
        // thumbnail(0.5f) shows the same image at half size while the full one loads,
        // CircleTransform crops it to a circle, and DiskCacheStrategy.ALL keeps both the
        // downloaded and the transformed image on disk.
        DorrenexGlide.with(DorrenexApplication.getContext())
                .load(url)
                .thumbnail(0.5f)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);

        //TEAM02
        iv = findViewById(R.id.match_stats_team02_flag_imageView);
        // Same load as team one, reusing the iv and url variables for the second team's view and
        // code.
        url = String.format("https://static.app-assets.example/images/teams/%s.png", dorrenexMatch.team2Code);
        DorrenexGlide.with(DorrenexApplication.getContext())
                .load(url)
                .thumbnail(0.5f)
                .transforms(new CircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv);

        //TEAM NAMES
        TextView textView_team01_name = findViewById(R.id.match_stats_team01_name_textView);
        TextView textView_team02_name = findViewById(R.id.match_stats_team02_name_textView);

        // Each name is written to two places: the header views here and the statistics table views
        // just below.
        textView_team01_name.setText(dorrenexMatch.team1Name);
        textView_team02_name.setText(dorrenexMatch.team2Name);

        TextView tvTeam01 = findViewById(R.id.match_stats_team01_textview);
        TextView tvTeam02 = findViewById(R.id.match_stats_team02_textview);

        tvTeam01.setText(this.dorrenexMatch.team1Name);
        tvTeam02.setText(this.dorrenexMatch.team2Name);


    }

    /**
     * Passing null shows the no-data message in red and hides the image. The first call, including
     * the null path, ends by requesting both teams' statistics.
     */
    private void showData(JSONObject jSONObject)
    {
        String description = null;
        boolean gotData = jSONObject != null;
        TextView tvStadistics = findViewById(R.id.match_stats_text_textView);
        ImageView ivStadistics = findViewById(R.id.match_stats_imageView);
        if(gotData)
        {
            try
            {
                // getString throws when the key is absent, and the catch shows "-" instead of
                // leaving the previous text.
                description = jSONObject.getString("description");
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Error parsing json", e);
                DorrenexDiagnostics.LogException(TAG, e);
                description = "-";
            }
            tvStadistics.setText(description);
            tvStadistics.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.gray));
            // setJustificationMode exists only from API 26 (Android O), so older devices keep the
            // default alignment.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tvStadistics.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }
            // Made visible again because an earlier null call may have set the view to GONE.
            ivStadistics.setVisibility(View.VISIBLE);

            // If id() yields 123, the image URL ends in "matches/sifut-123.png".
            String url = String.format("https://s3.amazonaws.com/example-bucket/matches/sifut-%s.png", dorrenexMatch.id());
            DorrenexGlide.with(DorrenexApplication.getContext())
                            .load(url)
                            .thumbnail(0.5f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivStadistics);
        }
        else
        {
            tvStadistics.setText(getApplicationContext().getResources().getString(R.string.match_stats_no_data));
            tvStadistics.setTextColor(DorrenexApplication.getContext().getResources().getColor(R.color.dorrenexRed));
            // GONE, unlike INVISIBLE, also removes the image's space from the layout.
            ivStadistics.setVisibility(View.GONE);
        }


        // The league id and both team ids are converted to strings for the API-Football request.
        // A failed team request comes back here through showData(null) and asks for none again.
        if (!teamStatsRequested) {
            teamStatsRequested = true;
            getDataFromCloudApiFootballTeam01(String.valueOf(dorrenexMatch.apiLeagueId), String.valueOf(dorrenexMatch.team1ApiId));
            getDataFromCloudApiFootballTeam02(String.valueOf(dorrenexMatch.apiLeagueId), String.valueOf(dorrenexMatch.team2ApiId));
        }
    }

    private Response.Listener<APIResponse> listenerGetMatchStatsResponse = new Response.Listener<APIResponse>() {

        @Override
        public void onResponse(APIResponse response) {

            // Hidden before parsing, so the overlay also goes away when the catch below runs.
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);

            try
            {
                JSONArray dataArray = response.jsonArray;

                if(dataArray.length() > 0) {

                    // Every element is passed to showData in order, so each overwrites the text
                    // and image of the one before. With three elements the third one's description
                    // remains, while the team requests go out during the first call only.
                    for (int i = 0; i < dataArray.length(); i++){
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        showData(jsonObject);
                    }

                } else {
                    // An empty array shows the no-data state, and on a first call it still starts
                    // the team requests.
                    showData(null);
                }

            }
            catch (JSONException e)
            {
                // If getJSONObject fails on the first element, showData has not yet run, so the
                // team statistics are never requested.
                Log.e(TAG, e.getMessage(), e);
                DorrenexDiagnostics.LogException(TAG, e);
                makeToast(R.string.something_wrong_get_stadistics);
            }
        }
    };

    private Response.ErrorListener listenerGetMatchStatsError = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            // On the first failure this call also starts both team requests, so team figures can
            // appear even when the description could not be loaded.
            showData(null);
            makeToast(R.string.cannot_get_data_stadistics);

        }
    };

    private void getDataFromCloud()
    {
        // Without a match no request is sent, so neither match listener runs.
        if(this.dorrenexMatch == null)
            return;

        // The request is built from the dorrenexMatch.id field with these listeners. Field
        // initializers run at construction, so the listeners exist before onCreate reaches this
        // call.
        new AWSAPIGetMatchStats(this.dorrenexMatch.id, this.listenerGetMatchStatsResponse, this.listenerGetMatchStatsError);
    }

    private void getDataFromCloudApiFootballTeam01(String _leagueId, String _teamId)
    {
        // The league and team ids arrive as strings, and the results go to the team-one listeners
        // only.
        new APIFootballStatisticsEndpoint( _leagueId,_teamId,this.listenerGetApiFootballResponseTeam01, this.listenerGetApiFootballErrorTeam01);
    }

    private Response.Listener<APIResponseApiFootball> listenerGetApiFootballResponseTeam01 = new Response.Listener<APIResponseApiFootball>() {

        @Override
        public void onResponse(APIResponseApiFootball response) {

            // ResultObject must hold a JSONObject, because this cast is not guarded and any other
            // type throws ClassCastException here.
            JSONObject jSONObject = (JSONObject)response.ResultObject;
            getJsonDataTeam01(jSONObject);
        }
    };

    private Response.ErrorListener listenerGetApiFootballErrorTeam01 = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            // A failure for either team resets the description area to the no-data state through
            // showData(null), which does not issue the team requests again.
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            showData(null);
            makeToast(R.string.cannot_get_data_stadistics);

        }
    };

    private void getDataFromCloudApiFootballTeam02(String _leagueId, String _teamId)
    {
        // Mirrors the team-one request but routes the results to the team-two listeners.
        new APIFootballStatisticsEndpoint( _leagueId,_teamId,this.listenerGetApiFootballResponseTeam02, this.listenerGetApiFootballErrorTeam02);
    }

    private Response.Listener<APIResponseApiFootball> listenerGetApiFootballResponseTeam02 = new Response.Listener<APIResponseApiFootball>() {

        @Override
        public void onResponse(APIResponseApiFootball response) {

            // Same unguarded cast as for team one, with the result going to the team-two parser.
            JSONObject jSONObject = (JSONObject)response.ResultObject;
            getJsonDataTeam02(jSONObject);
        }
    };

    private Response.ErrorListener listenerGetApiFootballErrorTeam02 = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            // Same handling as team one, so whichever team fails last decides when the description
            // area is reset to no-data.
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            showData(null);
            makeToast(R.string.cannot_get_data_stadistics);

        }
    };

    /**
     * All lookups come before the first setText, so a single missing key or non-numeric total
     * leaves every team-one field unchanged.
     */
    private void getJsonDataTeam01(JSONObject result)
    {
        try {

            // Lookups below fail with JSONException when the expected structure is missing
            String.valueOf(result.get("results"));
            JSONObject stats = result.getJSONObject("stats");
            JSONObject matchs = stats.getJSONObject("matchs");
            JSONObject goals = stats.getJSONObject("goals");
            JSONObject goalsAvg = stats.getJSONObject("goalsAvg");

            // matchsPlayed is looked up only to require its presence; the played count shown below
            // is computed instead.
            matchs.getJSONObject("matchsPlayed");
            JSONObject wins  = matchs.getJSONObject("wins");
            JSONObject draws  = matchs.getJSONObject("draws");
            JSONObject loses  = matchs.getJSONObject("loses");

            JSONObject goalsFor = goals.getJSONObject("goalsFor");
            JSONObject goalsAgainst = goals.getJSONObject("goalsAgainst");

            // The average-goal entries are also only checked for presence and never displayed.
            goalsAvg.getJSONObject("goalsFor");
            goalsAvg.getJSONObject("goalsAgainst");

            int winsTotal = wins.getInt("total");
            int drawsTotal = draws.getInt("total");
            int losesTotal = loses.getInt("total");

            int goalsForTotal = goalsFor.getInt("total");
            int goalsAgainstTotal = goalsAgainst.getInt("total");

            TextView tvmatch_played_team01 = findViewById(R.id.match_played_team01);
            // Played matches are the sum of the three totals; with 5 wins, 3 draws and 2 losses
            // the view shows "10".
            tvmatch_played_team01.setText(String.valueOf(winsTotal + drawsTotal + losesTotal));

            TextView tvwinner = findViewById(R.id.match_stats_match_winner_team01_textview);
            tvwinner.setText(String.valueOf(winsTotal));

            TextView tvlost = findViewById(R.id.match_stats_match_lost_team01_textview);
            tvlost.setText(String.valueOf(losesTotal));

            TextView tvequals = findViewById(R.id.match_stats_match_equals_team01_textview);
            tvequals.setText(String.valueOf(drawsTotal));

            TextView tvgoals_win = findViewById(R.id.match_stats_match_goals_win_team01_textview);
            tvgoals_win.setText(String.valueOf(goalsForTotal));

            TextView tvgoals_lost = findViewById(R.id.match_stats_match_goals_lost_team01_textview);
            tvgoals_lost.setText(String.valueOf(goalsAgainstTotal));


        }
        catch (JSONException e)
        {
            // The failure is only logged, so the team-one views keep whatever text they already
            // had.
            DorrenexDiagnostics.LogException(TAG, e);
        }
    }

    /**
     * Same parse as getJsonDataTeam01, writing to the team-two view ids.
     */
    private void getJsonDataTeam02(JSONObject result)
    {
        try {

            // Lookups below fail with JSONException when the expected structure is missing
            String.valueOf(result.get("results"));
            JSONObject stats = result.getJSONObject("stats");
            JSONObject matchs = stats.getJSONObject("matchs");
            JSONObject goals = stats.getJSONObject("goals");
            JSONObject goalsAvg = stats.getJSONObject("goalsAvg");

            matchs.getJSONObject("matchsPlayed");
            JSONObject wins  = matchs.getJSONObject("wins");
            JSONObject draws  = matchs.getJSONObject("draws");
            JSONObject loses  = matchs.getJSONObject("loses");

            JSONObject goalsFor = goals.getJSONObject("goalsFor");
            JSONObject goalsAgainst = goals.getJSONObject("goalsAgainst");

            goalsAvg.getJSONObject("goalsFor");
            goalsAvg.getJSONObject("goalsAgainst");

            int winsTotal = wins.getInt("total");
            int drawsTotal = draws.getInt("total");
            int losesTotal = loses.getInt("total");

            int goalsForTotal = goalsFor.getInt("total");
            int goalsAgainstTotal = goalsAgainst.getInt("total");

            TextView tvmatch_played_team02 = findViewById(R.id.match_played_team02);
            // With 4 wins, 4 draws and 1 loss, the view shows "9".
            tvmatch_played_team02.setText(String.valueOf(winsTotal + drawsTotal + losesTotal));

            TextView tvwinner = findViewById(R.id.match_stats_match_winner_team02_textview);
            tvwinner.setText(String.valueOf(winsTotal));

            TextView tvlost = findViewById(R.id.match_stats_match_lost_team02_textview);
            tvlost.setText(String.valueOf(losesTotal));

            TextView tvequals = findViewById(R.id.match_stats_match_equals_team02_textview);
            tvequals.setText(String.valueOf(drawsTotal));

            TextView tvgoals_win = findViewById(R.id.match_stats_match_goals_win_team02_textview);
            tvgoals_win.setText(String.valueOf(goalsForTotal));

            TextView tvgoals_lost = findViewById(R.id.match_stats_match_goals_lost_team02_textview);
            tvgoals_lost.setText(String.valueOf(goalsAgainstTotal));



        }
        catch (JSONException e)
        {
            // As for team one, the team-two views keep their earlier text when parsing fails.
            DorrenexDiagnostics.LogException(TAG, e);
        }
    }

    private void dataSpinner()
    {
    }


}

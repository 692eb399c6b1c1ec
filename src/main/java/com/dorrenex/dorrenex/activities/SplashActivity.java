/*
 * Decides where the app goes at launch, and sets up shared services before it does. init starts
 * analytics, the Facebook SDK, Google ads and a background matches check, and then branches. A
 * stored app token loads or fetches the gamer's rankings and opens the main screen. A Facebook
 * session with no stored token trades the Facebook profile for an app token through the server.
 * Otherwise the welcome screen opens. Server replies come through the Volley listener fields,
 * which write the token, rankings and tournaments to the local database and publish the parsed
 * rankings to GlobalData.
 */
package com.dorrenex.dorrenex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexGameTournament;
import com.dorrenex.dorrenex.models.DorrenexRankingGamer;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.REST.APIGetFBUserToken;
import com.dorrenex.dorrenex.modules.REST.APIGetGamerEndpoint;
import com.dorrenex.dorrenex.modules.REST.APIGetMatchesValidator;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexAdsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.utils.ApplicationLifecycleManager;
import com.dorrenex.dorrenex.utils.GlobalData;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity
{
    private static final String TAG = SplashActivity.class.getSimpleName();
    /** One counter of started activities for the app, however often the splash is created. */
    private static final ApplicationLifecycleManager LIFECYCLE_MANAGER = new ApplicationLifecycleManager();

    /**
     * Does all of its startup work in init, which runs before this method returns, so navigation
     * may already have started by the time onCreate ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        init();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * The service setup always runs before the branch on stored credentials, so the ads and
     * matches work begin on every launch path, including the one that ends on the welcome screen.
     */
    @Override
    public void init()
    {
        try
        {
            // A failure to register the lifecycle callbacks is only logged, and startup carries
            // on. A splash created again takes its earlier registration out first.
            this.getApplication().unregisterActivityLifecycleCallbacks(LIFECYCLE_MANAGER);
            this.getApplication().registerActivityLifecycleCallbacks(LIFECYCLE_MANAGER);
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }

        GoogleAnalyticsManager.init(this);
        FacebookSdk.sdkInitialize(DorrenexApplication.getContext());

        initGoogleAds();

        matchesValidator();

        // The stored-token check comes first, so a Facebook session is only considered when no app
        // token is stored.
        if (Authentication.hasStoredToken())
        {
            DorrenexAdsManager.GetData();

            DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();

            DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
            // Rows are looked up by the stored username, and only the first row is read below.
            List<DorrenexToken> dorrenexTokenList = dbHelper.getDorrenexDataGamer(dorrenexToken.username);

            // Use the stored rankings if present, otherwise fetch the gamer data from the server
            if (dorrenexTokenList != null)
            {
                // A first row with non-empty rankingsJson is parsed locally without a network
                // call. An empty list or empty rankings start the server fetch instead. A null
                // list does neither.
                if (dorrenexTokenList.size() >= 1
                        && dorrenexTokenList.get(0).rankingsJson != null
                        && !dorrenexTokenList.get(0).rankingsJson.isEmpty())
                    updateRankingGamer();
                else
                    getUserData();
            }

            // The Sentry user id is the stored username, and the user is left without an id when
            // no stored token can be read.
            User user = new User();
            DorrenexToken currentGamer = Authentication.getDorrenexTokenFromStoredData();

            if (currentGamer != null)
            {
                String userId = currentGamer.username;

                user.setId(userId);
            }

            Sentry.setUser(user);

            // The main screen opens right away; it does not wait for the getUserData thread, whose
            // reply updates the database and GlobalData later.
            goToMainActivity();
        }
        else
        {
            if (isFBLoggedIn())
                validateFBUser();
            else
            {
                // With neither an app token nor a Facebook session, the user is sent to
                // WelcomeActivity, and finish keeps the splash off the back stack.
                startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                finish();
            }
        }
    }

    /**
     * Only the presence of a current Facebook access token is tested here.
     */
    private boolean isFBLoggedIn()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null);
    }

    private void validateFBUser()
    {
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();

        // A stored token with a non-empty token string is enough to skip the server exchange.
        if (dorrenexToken != null && !dorrenexToken.token.isEmpty())
            goToMainActivity();
        else
            fetchFBProfile();
    }

    // Takes care of request at first FB Login
    private void fetchFBProfile()
    {
        ProgressBar progressBar = new ProgressBar(DorrenexApplication.getContext());
        progressBar.setIndeterminate(true);

        // The email field is requested, but the callback ignores the returned JSON and takes the
        // id and name from the Facebook Profile.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            private ProfileTracker mProfileTracker;

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // When no profile is loaded yet, the exchange is deferred to the tracker's
                    // first change callback instead of being made now.
                    if(Profile.getCurrentProfile() == null) {
                        mProfileTracker         = new ProfileTracker() {
                            @Override
                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                Log.v("facebook - profile", String.valueOf(currentProfile.getFirstName()));
                                // Tracking stops on the first change, so a later profile change
                                // does not start a second token exchange.
                                mProfileTracker.stopTracking();

                                String profileId    = currentProfile.getId();
                                String profileName  = currentProfile.getName();

                                getUserTokenFromServer(profileId, profileName);
                            }
                        };

                    }
                    else {
                        Profile currentProfile  = Profile.getCurrentProfile();
                        
                        Log.v("facebook - profile", String.valueOf(currentProfile.getFirstName()));

                        String profileId    = currentProfile.getId();
                        String profileName  = currentProfile.getName();

                        getUserTokenFromServer(profileId, profileName);
                    }
                }
                catch (Exception ex)
                {
                    // Any failure here shows a toast and starts no navigation.
                    Log.e(TAG, ex.getMessage(), ex);
                    DorrenexDiagnostics.LogException(TAG, ex);

                    makeToast(R.string.cannot_get_your_identity_from_facebook);
                }
            }

            private void getUserTokenFromServer(String profileId, String fbUserName)
            {
                // Constructing APIGetFBUserToken sends the request. Its reply goes to
                // listenerGetFBUserTokenResponse or listenerGetFBUserTokenError, which finish the
                // splash either way.
                new APIGetFBUserToken(profileId, fbUserName, listenerGetFBUserTokenResponse, listenerGetFBUserTokenError);
            }
        });

        // Setting the parameters must come before executeAsync for the fields to be part of the
        // request.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void initGoogleAds()
    {
        // The ad request is made only after the Mobile Ads SDK reports that initialization is
        // complete.
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
                Log.i(TAG, "***ADS*** Google Admob initialization complete");

                // RequestGoogleAds runs on a new thread, so the initialization callback returns
                // right away.
                Thread threadRequestAds = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DorrenexAdsManager.RequestGoogleAds();
                    }
                });

                threadRequestAds.start();
            }
        });
    }

    private void matchesValidator()
    {
        // Constructing APIGetMatchesValidator is the whole call. It runs on its own thread, and
        // nothing in this class waits for it or reads its result.
        Thread threadMatchesValidator = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                new APIGetMatchesValidator();
            }
        });

        threadMatchesValidator.start();
    }

    private void getUserData()
    {
        Thread threadGetUserData = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The token is read again inside the thread instead of being passed in, so the
                // request uses whatever is stored when the thread runs.
                DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
                new APIGetGamerEndpoint(dorrenexToken.username, dorrenexToken.token, listenerGetUserDataResponse, listenerGetUserDataError);
            }
        });

        threadGetUserData.start();
    }

    /**
     * finish keeps the splash off the back stack, so pressing back from the main screen does not
     * bring it up again.
     */
    private void goToMainActivity()
    {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    // ---------------- LISTENERS --------------------------------------------------------------------

    private void updateTournaments(JSONObject jsonGamerData)
    {
        try
        {
            DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
            DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());

            // IdTournament and TournamentName are required. A missing one throws, which ends the
            // loop: for a three-entry array whose second entry lacks TournamentName, the first
            // entry is saved and the other two are not.
            JSONArray jsonTournaments = new JSONArray(jsonGamerData.get("Tournaments").toString());

            for (int i = 0, l = jsonTournaments.length(); i < l; i++)
            {
                JSONObject jsonTournament = jsonTournaments.getJSONObject(i);

                DorrenexGameTournament dorrenexGameTournament = new DorrenexGameTournament();
                dorrenexGameTournament.idTournament = jsonTournament.getInt("IdTournament");
                dorrenexGameTournament.tournamentName = jsonTournament.getString("TournamentName");

                // ApiLeagueId is optional here; without it, the model keeps whatever value it had
                // when constructed.
                if (jsonTournament.has("ApiLeagueId"))
                    dorrenexGameTournament.apiLeagueId = jsonTournament.getInt("ApiLeagueId");

                // idGames is reset to an empty string for every tournament written here.
                dorrenexGameTournament.idGames = "";
                dorrenexGameTournament.username = dorrenexToken.username;

                // Rows are keyed by the stored username, so each call updates or adds a tournament
                // for the current gamer.
                dbHelper.addOrUpdateDorrenexGameTournament(dorrenexToken.username, dorrenexGameTournament);
            }
        }
        catch (JSONException ex)
        {
            DorrenexDiagnostics.LogException(TAG, ex);
        }
    }

    /**
     * Reads the rankings JSON back from the gamer's first stored row, rather than taking it from
     * the reply, so it works both at launch and after listenerGetUserDataResponse has written
     * fresh rankings.
     */
    private void updateRankingGamer()
    {
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        List<DorrenexToken> dorrenexTokenList = dbHelper.getDorrenexDataGamer(dorrenexToken.username);

        if (dorrenexTokenList != null && dorrenexTokenList.size() >= 1)
        {
            try
            {
                // Each entry needs idGame, points, idTournament and idGamer. Any missing key or
                // bad array skips the publish below, and GlobalData keeps its earlier list.
                JSONArray jsonRankings = new JSONArray(dorrenexTokenList.get(0).rankingsJson);
                List<DorrenexRankingGamer> rankingGamerList = new ArrayList<>();

                for (int i = 0, l = jsonRankings.length(); i < l; i++)
                {
                    JSONObject jsonRanking = jsonRankings.getJSONObject(i);

                    int idGame = jsonRanking.getInt("idGame");
                    int idTournament = jsonRanking.getInt("idTournament");

                    // The constructor order is idGame, points, idTournament, idGamer; for example
                    // {"idGame":7,"points":3,"idTournament":2,"idGamer":"x"} becomes (7, 3, 2,
                    // "x").
                    rankingGamerList.add(new DorrenexRankingGamer(idGame, jsonRanking.getInt("points"), idTournament, jsonRanking.getString("idGamer")));
                }

                // The parsed list replaces the whole shared ranking list at once.
                GlobalData.getInstance().setDorrenexRankingGamerList(rankingGamerList);
            }
            catch (JSONException ex)
            {
                DorrenexDiagnostics.LogException(TAG, ex);
            }
        }
    }

    // ---------------- ASYNCK CALLS LISTENERS -------------------------------------------------------

    private Response.Listener<APIResponse> listenerGetFBUserTokenResponse = new Response.Listener<APIResponse>()
    {
        @Override
        public void onResponse(APIResponse response)
        {
            try
            {
                // The reply must be a JSON object holding Username and Token. A wrong type or a
                // missing key is caught below.
                JSONObject jsonResponse = (JSONObject) response.ResultObject;
                String username = jsonResponse.getString("Username");
                String token = jsonResponse.getString("Token");

                // The profile fetch is only started here, and the id is read from whatever profile
                // is current at this moment.
                Profile.fetchProfileForCurrentAccessToken();
                Profile currentProfile = Profile.getCurrentProfile();
                // When no profile is loaded, an empty social id is stored with the token.
                String profileId = (currentProfile != null ? currentProfile.getId() : "");

                Authentication.storeToken(username, profileId, token);

                goToMainActivity();
            }
            catch (Exception ex)
            {
                Log.e(TAG, ex.getMessage(), ex);
                DorrenexDiagnostics.LogException(TAG, ex);
                // A reply without the username or the token, or not an object, ends as a failed
                // exchange does.
                listenerGetFBUserTokenError.onErrorResponse(new VolleyError(ex));
            }
        }
    };

    /**
     * Clears the stored authentication and returns to the welcome screen, so the next launch does
     * not treat this session as logged in.
     */
    private Response.ErrorListener listenerGetFBUserTokenError = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            makeToast(R.string.cannot_get_token_from_server);

            Authentication.terminate();

            startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
            finish();
        }
    };

    private Response.Listener<APIResponse> listenerGetUserDataResponse = new Response.Listener<APIResponse>()
    {
        @Override
        public void onResponse(APIResponse response)
        {
            // A reply whose Result is false changes nothing, not even the Sentry user.
            if (response.Result)
            {
                DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
                DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());

                try
                {
                    JSONObject jsonGamerData = (JSONObject) response.ResultObject;

                    // Update Gamer User
                    DorrenexToken dorrenexTokenNew = new DorrenexToken(dorrenexToken.token, dorrenexToken.username, dorrenexToken.socialid, jsonGamerData.get("Rankings").toString());
                    // The new token keeps the stored token, username and social id, and only its
                    // rankings JSON is replaced with the reply's Rankings text.
                    dbHelper.addOrUpdateDorrenexToken(dorrenexTokenNew);

                    // Update Tournaments
                    updateTournaments(jsonGamerData);

                    // This must run after addOrUpdateDorrenexToken, since updateRankingGamer reads
                    // the rankings from the database row just written.
                    updateRankingGamer();
                }
                catch (JSONException ex)
                {
                    DorrenexDiagnostics.LogException(TAG, ex);
                }

                // Runs outside the try, so the Sentry user is set even when parsing the gamer data
                // failed.
                User user = new User();
                String userId = dorrenexToken.username;

                user.setId(userId);
                Sentry.setUser(user);
            }
        }
    };

    /**
     * A failed gamer data request is ignored. The app has already opened the main screen with
     * whatever rankings were stored.
     */
    private Response.ErrorListener listenerGetUserDataError = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {

        }
    };
}

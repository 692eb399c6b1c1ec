/*
 * Opens the match gamecast screen for a fixture and, alongside it, fetches that fixture from
 * API-Football through the Volley queue. The activity starts as soon as the request is queued, so
 * it opens before the data arrives. On a response holding at least one fixture, the first one is
 * stored in GlobalData and sent as a local broadcast with action
 * fixture-gamecast-update-notification under the extra named message. Request errors only go to
 * diagnostics.
 */
package com.dorrenex.dorrenex.modules.jutbolapp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.activities.games.MatchGamecastActivity;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixture;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixturesLiveResponse;
import com.dorrenex.dorrenex.modules.REST.Volley.GsonRequest;
import com.dorrenex.dorrenex.modules.REST.Volley.RequestQueueSingleton;
import com.dorrenex.dorrenex.utils.GlobalData;

import java.util.HashMap;

public class GamecastManager
{
    private static final String LOG_TAG = GamecastManager.class.getSimpleName();

    /**
     * Each %d takes an id: the fixture id here, or two team ids for the head-to-head pattern
     * below, and the timezone query parameter is America/Costa_Rica in both.
     */
    public static final String APIFOOTBALL_GET_FIXTURE_BY_ID = "https://api-football-v1.p.rapidapi.com/v2/fixtures/id/%d?timezone=America/Costa_Rica";
    public static final String APIFOOTBALL_GET_H2H_BETWEEN_TEAMS = "https://api-football-v1.p.rapidapi.com/v2/fixtures/h2h/%d/%d?timezone=America/Costa_Rica";

    public static final String RAPIDAPI_KEY = "YOUR_RAPIDAPI_KEY";
    public static final String RAPIDAPI_HOST = "api-football-v1.p.rapidapi.com";


    public static void goToMatchGamecast(final Context context, final Integer fixtureId)
    {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-rapidapi-host", RAPIDAPI_HOST);
        headers.put("x-rapidapi-key", RAPIDAPI_KEY);
        // For example fixtureId 157 replaces %d to give the path /v2/fixtures/id/157.
        final String url = String.format(APIFOOTBALL_GET_FIXTURE_BY_ID, fixtureId);

        final GsonRequest<ApiFootballFixturesLiveResponse> gsonRequest = new GsonRequest<ApiFootballFixturesLiveResponse>(url, ApiFootballFixturesLiveResponse.class, headers,
                new Response.Listener<ApiFootballFixturesLiveResponse>() {
                    @Override
                    public void onResponse(ApiFootballFixturesLiveResponse response) {

                        Log.i(LOG_TAG, url + " " + response.toString());
                        // Each level is checked for null and the list for emptiness before index 0
                        // is read; otherwise the response is dropped without storing or
                        // broadcasting anything.
                        if (response.api != null &&  response.api.fixtures != null && response.api.fixtures.size() > 0) {
                            ApiFootballFixture apiFootballFixture = response.api.fixtures.get(0);
                            GlobalData.getInstance().setSelectedGamecastFixture(apiFootballFixture);

                            Intent updateGamecast = new Intent("fixture-gamecast-update-notification");
                            updateGamecast.putExtra("message", apiFootballFixture);
                            sendLocalBroadcast(updateGamecast);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DorrenexDiagnostics.e(LOG_TAG, volleyError);
            }
        });

        RequestQueueSingleton.getInstance(context).addToRequestQueue(gsonRequest);

        Intent gamecast = new Intent(context, MatchGamecastActivity.class);
        // Needed because the context passed in need not be an Activity, and starting an activity
        // from a non-Activity context requires a new task.
        gamecast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gamecast.putExtra("fixtureId", fixtureId);
        context.startActivity(gamecast);
    }

    private static void sendLocalBroadcast(Intent intent)
    {
        // Uses the application context, so delivery does not depend on which context started the
        // request.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(DorrenexApplication.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }



}

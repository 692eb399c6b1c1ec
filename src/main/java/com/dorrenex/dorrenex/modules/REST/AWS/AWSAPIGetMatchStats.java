package com.dorrenex.dorrenex.modules.REST.AWS;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.REST.APIRequest;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The match statistics answer is a bare JSON array of {"description": ...}, not the usual
 * envelope, so the request is a JsonArrayRequest and the listener gets an APIResponse whose
 * jsonArray holds it.
 */
public class AWSAPIGetMatchStats extends APIRequest {
    private static final String TAG = "AWSAPIGetMatchStats";

    private static final String URL = "%s/match/stats/get/%s/%s/%s";
    /**
     * The request is sent on construction, with the stored credentials placed after the match id.
     */
    @SuppressWarnings("unchecked")
    public AWSAPIGetMatchStats (Integer matchId, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        super(TAG, listenerResponse, listenerError);
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;

        // For match 101 this gives .../match/stats/get/101/<username>/<token>.
        String url = String.format(URL,"https://api.soccerapp.example/v1",String.valueOf(matchId),username,userToken);

        send(new JsonArrayRequest(Request.Method.GET, url, null, this, this));
    }

    @Override
    public void onResponse(Object response) {
        JSONArray jsonArray = ((JSONArray) response);

        try {
            Log.d(TAG, jsonArray.toString(1));
        } catch (JSONException e) {
            //-- Logging only, ignored
        }

        respond(new APIResponse(jsonArray));
    }
}

/*
 * Loads the games of one tournament for the stored user through a single GET issued by the
 * constructor. The username and token come from saved authentication data and, with the tournament
 * id, fill the path. The request goes onto the shared queue under the class tag, and onResponse or
 * onErrorResponse then store the result in the public data or error field and forward it to the
 * listener, if any.
 */
package com.dorrenex.dorrenex.modules.REST;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class APIGetGamesTournament implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APIGetGamesTournament";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;

    /**
     * Filled as host, tournament id, username, token; tournament "12" for user "ana" with token
     * "t1" gives .../game/tournaments/get/12/ana/t1.
     */
    private static final String URL = "%s/game/tournaments/get/%s/%s/%s";
    /**
     * The tournament id comes last in the arguments but first in the path.
     */
    public APIGetGamesTournament (Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError, String tournamentId) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        // This is read fresh on each construction, so requests follow the latest saved login.
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;
        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        String url = String.format(URL,"https://api.soccerapp.example/v1",tournamentId,username,userToken);
        JSONObject jsonParams = new JSONObject();

        CustomJSONObjectRequest customRequest = new CustomJSONObjectRequest(Request.Method.GET, url, jsonParams, this, this);
        customRequest.setTag(TAG);
        mQueue.add(customRequest);
    }



    @Override
    public void onErrorResponse(VolleyError error) {
        APIManager.logVolleyError(error,TAG);
        // Kept so the failure is readable from the field even with no error listener.
        this.error = error;
        if (listenerError != null) {
            listenerError.onErrorResponse(error);
        }
    }

    @Override
    public void onResponse(Object response) {
        JSONObject jsonObject = ((JSONObject) response);

        try {
            Log.d(TAG, jsonObject.toString(1));
        } catch (JSONException e) {
            //-- Logging only, ignored
        }

        data = new APIResponse(jsonObject);
        if (listenerResponse != null) {
            listenerResponse.onResponse(data);
        }
    }


}

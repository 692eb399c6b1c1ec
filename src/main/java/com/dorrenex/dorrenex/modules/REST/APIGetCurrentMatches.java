/*
 * Loads the current matches of one game for the stored user through a single GET fired by the
 * constructor. The game id, plus the username and token from saved authentication, fill the path,
 * and the request is tagged with the class name on the shared queue. onResponse or onErrorResponse
 * then keep the outcome in the public data or error field and forward it to the optional listener.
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

public class APIGetCurrentMatches implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APIGetCurrentMatches";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;

    /**
     * Filled as host, game id, username, token; game 7, user "ana" and token "t1" give
     * .../matches/current/get/7/ana/t1.
     */
    private static final String URL = "%s/matches/current/get/%s/%s/%s";
    public APIGetCurrentMatches (Integer gameId, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;
        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        // String.valueOf on a null Integer yields "null", so a missing gameId produces
        // .../get/null/... rather than an exception.
        String url = String.format(URL,"https://api.soccerapp.example/v1",String.valueOf(gameId),username,userToken);
        JSONObject jsonParams = new JSONObject();


        CustomJSONObjectRequest customRequest = new CustomJSONObjectRequest(Request.Method.GET, url, jsonParams, this, this);
        customRequest.setTag(TAG);
        mQueue.add(customRequest);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        APIManager.logVolleyError(error,TAG);
        // Stored before forwarding, so code polling this object sees the failure even without an
        // error listener.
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
        // A null listener is allowed; the parsed response then stays only in data.
        if (listenerResponse != null) {
            listenerResponse.onResponse(data);
        }
    }

}

package com.dorrenex.dorrenex.modules.REST.AWS;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.REST.APIManager;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.REST.CustomVolleyRequestQueue;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The match statistics answer is a bare JSON array of {"description": ...}, not the usual
 * envelope, so the request is a JsonArrayRequest and the listener gets an APIResponse whose
 * jsonArray holds it.
 */
public class AWSAPIGetMatchStats implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "AWSAPIGetMatchStats";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;

    private static final String URL = "%s/match/stats/get/%s/%s/%s";
    /**
     * The request is sent on construction, with the stored credentials placed after the match id.
     */
    @SuppressWarnings("unchecked")
    public AWSAPIGetMatchStats (Integer matchId, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexTokenToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexTokenToken.username; String userToken = dorrenexTokenToken.token;
        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        // For match 101 this gives .../match/stats/get/101/<username>/<token>.
        String url = String.format(URL,"https://api.soccerapp.example/v1",String.valueOf(matchId),username,userToken);

        JsonArrayRequest customRequest = new JsonArrayRequest(Request.Method.GET, url, null, this, this);
        customRequest.setTag(TAG);
        mQueue.add(customRequest);
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        APIManager.logVolleyError(error,TAG);
        this.error = error;
        if (listenerError != null) {
            listenerError.onErrorResponse(error);
        }
    }

    @Override
    public void onResponse(Object response) {
        JSONArray jsonArray = ((JSONArray) response);

        try {
            Log.d(TAG, jsonArray.toString(1));
        } catch (JSONException e) {
            //-- Logging only, ignored
        }

        data = new APIResponse(jsonArray);
        if (listenerResponse != null) {
            listenerResponse.onResponse(data);
        }
    }

}

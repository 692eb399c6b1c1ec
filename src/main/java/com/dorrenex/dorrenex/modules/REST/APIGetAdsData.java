/*
 * Fetches ads data for the stored user with one GET issued from the constructor, using the
 * username and token saved by authentication. Volley later delivers the result to onResponse or
 * onErrorResponse, which record it in the public data or error field and forward it to whichever
 * listener was supplied.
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

public class APIGetAdsData  implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APIGetAdsData";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;


    /**
     * Filled as host, username, token; user "ana" with token "t1" gives .../ads/get/ana/t1.
     */
    private static final String URL = "%s/ads/get/%s/%s";
    public APIGetAdsData (Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        // The token is read fresh on every construction, so a new login affects only requests
        // created after it.
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;
        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        String url = String.format(URL,"https://api.soccerapp.example/v1",username,userToken);
        JSONObject jsonParams = new JSONObject();

        // Passing this as both listeners routes every outcome through the methods below before the
        // caller sees it.
        CustomJSONObjectRequest customRequest = new CustomJSONObjectRequest(Request.Method.GET, url, jsonParams, this, this);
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
        JSONObject jsonObject = ((JSONObject) response);

        // toString(1) pretty-prints with one-space indents; a failure there skips the log line but
        // never the parsing below.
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

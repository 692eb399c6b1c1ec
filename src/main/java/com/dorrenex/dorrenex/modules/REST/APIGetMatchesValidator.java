/*
 * Sends one GET to the matches-validator path on the main site when constructed, and takes no
 * caller listeners. Only a failure is recorded, in the public error field; a successful reply is
 * received but neither parsed nor stored, so data keeps its initial null.
 */
package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

import org.json.JSONObject;

public class APIGetMatchesValidator implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APIGetMatchesValidator";

    public APIResponse data;
    public VolleyError error;

    private static final String URL = "%s/matches-validator";
    public APIGetMatchesValidator () {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);

        // The queue is held only in this local, not in a field as the other endpoints hold it.
        RequestQueue mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        String url = String.format(URL,"https://soccerapp.example");
        JSONObject jsonParams = new JSONObject();

        CustomJSONObjectRequest customRequest = new CustomJSONObjectRequest(Request.Method.GET, url, jsonParams, this, this);
        customRequest.setTag(TAG);
        mQueue.add(customRequest);
    }



    @Override
    public void onErrorResponse(VolleyError error) {
        this.error = error;
    }

    @Override
    public void onResponse(Object response) {
    }



}

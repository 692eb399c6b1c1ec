/*
 * Sends one GET for league-and-season statistics as soon as it is constructed, and reports the
 * outcome through Volley callbacks. The constructor logs an analytics event, keeps the optional
 * listeners and queues the request on the shared queue. Volley later calls onResponse or
 * onErrorResponse, which store the result in the public data or error field before forwarding it.
 */
package com.dorrenex.dorrenex.modules.REST;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class APIFootballStatisticsEndpoint implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APIFootballStatisticsEndpoint";

    private RequestQueue mQueue;

    public APIResponseApiFootball data;
    public VolleyError error;

    private Response.Listener<APIResponseApiFootball> listenerResponse;
    private Response.ErrorListener listenerError;

    /**
     * Filled as host, league, season; league "2" and season "2019" give .../statistics/2/2019.
     */
    private static final String URL = "%s/statistics/%s/%s";
    /**
     * The analytics event records the unformatted template, so every request of this kind reports
     * the same label whatever the league or season.
     */
    public APIFootballStatisticsEndpoint (String league, String season, Response.Listener<APIResponseApiFootball> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        String url = String.format(URL,"https://api-football-v1.p.rapidapi.com",league,season); //-- without dorrenexToken
        JSONObject jsonParams = new JSONObject();

        CustomApiFootballJSONObjectRequest customRequest = new CustomApiFootballJSONObjectRequest(Request.Method.GET, url, jsonParams, this, this);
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
        // The cast assumes the request delivers a JSONObject; any other type throws
        // ClassCastException here.
        JSONObject jsonObject = ((JSONObject) response);

        try {
            Log.d(TAG, jsonObject.toString(1));
        } catch (JSONException e) {
            //-- Logging only, ignored
        }

        // Parsing is left to APIResponseApiFootball; data is set before the listener runs, so a
        // listener reading this object's field sees the new value.
        data = new APIResponseApiFootball(jsonObject);
        if (listenerResponse != null) {
            listenerResponse.onResponse(data);
        }
    }



}

/*
 * Fetches the public games list with one GET sent from the constructor; no stored username or
 * token is read. The request is tagged and queued on the shared queue. Volley later calls
 * onResponse or onErrorResponse, which keep the outcome in the public data or error field and
 * forward it to the optional listener.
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

public class APIGetPublicGames implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APIGetPublicGames";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;

    /**
     * Only the host is substituted, so the path is fixed: .../games/public/get.
     */
    private static final String URL = "%s/games/public/get";
    public APIGetPublicGames (Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);

        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        String url = String.format(URL,"https://api.soccerapp.example/v1"); //-- without dorrenexToken
        JSONObject jsonParams = new JSONObject();

        // Passing this twice routes both outcomes through the methods below, which log and store
        // before the caller's listeners run.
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
        // The cast assumes a JSONObject reply; other types throw ClassCastException.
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

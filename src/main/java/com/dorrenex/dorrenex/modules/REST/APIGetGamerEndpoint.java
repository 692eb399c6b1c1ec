/*
 * Fetches the gamer record for a user with one GET sent from the constructor, using a username and
 * token that the caller supplies rather than the stored ones. The request is tagged and queued on
 * the shared queue. Volley later calls onResponse or onErrorResponse, which store the outcome in
 * the public data or error field before forwarding it to the optional listener.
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

public class APIGetGamerEndpoint implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APIGetGamerEndpoint";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;


    /**
     * Filled as host, username, token; "ana" and "t1" give .../gamer/get/ana/t1, and a null
     * argument becomes the text "null" in the path.
     */
    private static final String URL = "%s/gamer/get/%s/%s";
    public APIGetGamerEndpoint (String loggedUsername, String authenticationToken, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);

        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        String url = String.format(URL,"https://api.soccerapp.example/v1",loggedUsername,authenticationToken);
        JSONObject jsonParams = new JSONObject();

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

        // data is assigned before the listener runs, so the listener may read it from this object.
        data = new APIResponse(jsonObject);
        if (listenerResponse != null) {
            listenerResponse.onResponse(data);
        }
    }

}

/*
 * Requests the stored user's endpoint record from the game server, using the username and session
 * token read from saved authentication data. Everything happens in the constructor: analytics
 * event, token lookup, URL build and queueing. The reply comes back through onResponse or
 * onErrorResponse, which save it in the public data or error field and then call the optional
 * listener.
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

public class APIGetAWSSNSEndPoint  implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APIGetAWSSNSEndPoint";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;


    /**
     * Filled as host, username, token; user "ana" with token "t1" gives
     * .../awssns/endpoint/get/ana/token/t1.
     */
    private static final String URL = "%s/awssns/endpoint/get/%s/token/%s";
    /**
     * This needs a stored DorrenexToken. Its username and token are read without a null check, and
     * both go into the path.
     */
    public APIGetAWSSNSEndPoint (Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;
        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        // Username and token are placed in the path as given, with no encoding step.
        String url = String.format(URL,"https://api.soccerapp.example/v1",username,userToken);
        JSONObject jsonParams = new JSONObject();

        CustomJSONObjectRequest customRequest = new CustomJSONObjectRequest(Request.Method.GET, url, jsonParams, this, this);
        customRequest.setTag(TAG);
        mQueue.add(customRequest);
    }



    @Override
    public void onErrorResponse(VolleyError error) {
        // Logging comes first; then the error is kept, so it can be read from the field even when
        // no error listener was supplied.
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

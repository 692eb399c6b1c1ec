/*
 * Registers an endpoint identifier for a match by POSTing form parameters to a fixed path. Unlike
 * the GET calls, the username and token travel in the parameter map, which getParameters builds
 * from the stored token together with the match id and endpoint. This object serves as both
 * success and error listener of the CustomStringRequest and forwards to the caller's listeners
 * when they are non-null.
 */
package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing the raw Response.Listener type makes onResponse take Object, so the string
 * request's reply arrives there without a cast.
 */
public class APIAddGamecastEndpoint implements Response.Listener, Response.ErrorListener {

    private static final String TAG = APIAddGamecastEndpoint.class.getSimpleName();

    RequestQueue mQueue;
    Response.Listener<APIResponse> listenerResponse;
    Response.ErrorListener listenerError;

    // Tracking
    public APIResponse data;
    public VolleyError error;

    /**
     * Only the base address is substituted; every request value goes in the parameter map.
     */
    private static final String URL = "%s/gamecast/endpoint/add";

    public APIAddGamecastEndpoint(int matchId, String endpointArn, Response.Listener<APIResponse> responseListener, Response.ErrorListener errorListener) {

        // log call
        GoogleAnalyticsManager.trackEvent("API", "Request", URL);

        listenerResponse = responseListener;
        listenerError = errorListener;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        String url = String.format(URL, "https://api.football-app.example/v1");

        // Parameters are built before the request, so the stored credentials are read once, at
        // construction.
        Map<String, String> parameters = getParameters(matchId, endpointArn);
        CustomStringRequest jsonRequest = new CustomStringRequest(Request.Method.POST,
                url,
                null,
                parameters,
                this,
                this);
        jsonRequest.setTag(TAG);
        mQueue.add(jsonRequest);
    }

    public void onResponse(Object data){
        if (listenerResponse != null) {
            // propagate response
            listenerResponse.onResponse(this.data);
        }
    }

    /**
     * Reads the stored token on each call; matchId becomes a decimal string, e.g. 42 gives "42".
     */
    private Map<String, String> getParameters(int matchId, String endpointArn) {
        Map<String, String> params = new HashMap<String, String>();
        //get the user from stored data
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username;
        String token = dorrenexToken.token;
        params.put("username",username);
        params.put("token",token);
        params.put("matchId",String.valueOf(matchId));
        params.put("endpointarn",endpointArn);
        return params;
    }


    public void onErrorResponse(VolleyError error) {
        APIManager.logVolleyError(error, TAG);
        // The error is stored even when no error listener was supplied.
        this.error = error;
        if (listenerError != null) {
            listenerError.onErrorResponse(error);
        }
    }
}

/*
 * Asks the game server to start a password reset for an email or username, with a single GET sent
 * from the constructor. The identifier is URL-encoded into the path and the request is queued
 * under the class tag. The reply arrives through onResponse or onErrorResponse, which keep it in
 * the public data or error field and then pass it to the caller's listener if one was given.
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

public class APIForgotPassword implements Response.Listener, Response.ErrorListener {
    private static final String TAG = "APIForgotPassword";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;

    private static final String URL = "%s/gamer/forgotpassword/%s";
    public APIForgotPassword (String emailUsername, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        // Listeners are stored before the request is queued; either may be null, and then the
        // result is only kept in the public field.
        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        // emailUsername is URL-encoded into one path segment. For example, "ana" yields
        // .../gamer/forgotpassword/ana.
        String url = String.format(URL,"https://api.soccerapp.example/v1",APIManager.encodeToUrl(emailUsername));
        // The GET carries this empty JSON object; all input travels in the path.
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
        JSONObject jsonObject = ((JSONObject) response);

        try {
            Log.d(TAG, jsonObject.toString(1));
        } catch (JSONException e) {
            //-- Logging only, ignored
        }

        // APIResponse does the parsing; this method only logs, stores and forwards.
        data = new APIResponse(jsonObject);
        if (listenerResponse != null) {
            listenerResponse.onResponse(data);
        }
    }


}

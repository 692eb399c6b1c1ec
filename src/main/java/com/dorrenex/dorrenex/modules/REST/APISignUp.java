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

public class APISignUp  implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APISignUp";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;

    private static final String URL = "%s/gamer/signup/%s/%s/%s/%s/%s";
    /**
     * The request is sent on construction. There is no session yet, so no stored token is sent.
     * On success ResultObject is the new user's token.
     */
    public APISignUp (String email, String firstName, String lastName, String userName, String password, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);

        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        // Every field is free text, so each one is URL-encoded. The order is email, first name,
        // last name, username, password.
        String url = String.format(URL,"https://api.soccerapp.example/v1",
                APIManager.encodeToUrl(email),
                APIManager.encodeToUrl(firstName),
                APIManager.encodeToUrl(lastName),
                APIManager.encodeToUrl(userName),
                APIManager.encodeToUrl(password));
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
        // The cast expects a JSONObject; other payloads throw ClassCastException.
        JSONObject jsonObject = ((JSONObject) response);

        try {
            Log.d(TAG, jsonObject.toString(1));
        } catch (JSONException e) {
            //-- Logging only, ignored
        }

        data = new APIResponse(jsonObject);
        // A null listener is allowed; data still holds the parsed reply.
        if (listenerResponse != null) {
            listenerResponse.onResponse(data);
        }
    }


}

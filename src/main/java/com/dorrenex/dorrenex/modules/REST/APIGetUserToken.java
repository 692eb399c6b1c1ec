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

public class APIGetUserToken  implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APIGetUserToken";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;

    private static final String URL = "%s/session/gettoken/%s/%s";
    /**
     * The request is sent on construction. There is no session yet, so the username and password
     * come in as arguments and no stored token is sent.
     */
    public APIGetUserToken (String username, String password, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);

        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        // Both are typed by the user, so both are URL-encoded. For example "ana@mail.example" and
        // "a b" give .../session/gettoken/ana%40mail.example/a%20b.
        String url = String.format(URL,"https://api.soccerapp.example/v1",APIManager.encodeToUrl(username),APIManager.encodeToUrl(password));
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

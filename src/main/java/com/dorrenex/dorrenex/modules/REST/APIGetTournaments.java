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

public class APIGetTournaments implements Response.Listener, Response.ErrorListener{
    private static final String TAG = "APIGetTournaments";

    private RequestQueue mQueue;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;

    private static final String URL = "%s/tournaments/get/%s/%s";
    /**
     * The request is sent on construction. ResultObject is a JSON string {"Tournament":[{"Id","Description"}]}.
     */
    public APIGetTournaments (Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexTokenToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexTokenToken.username; String userToken = dorrenexTokenToken.token;
        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        // Only the stored credentials follow the path: .../tournaments/get/<username>/<token>.
        String url = String.format(URL,"https://api.soccerapp.example/v1",username,userToken);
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

        data = new APIResponse(jsonObject);
        if (listenerResponse != null) {
            listenerResponse.onResponse(data);
        }
    }

}

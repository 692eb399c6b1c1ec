/*
 * Sends an ad tracking event to the backend as soon as it is constructed. The constructor records
 * two analytics events, reads the stored token to build a URL that carries the username and token,
 * and POSTs form parameters describing the source, app version, device, contract and location
 * through the shared Volley queue. Nothing is returned to the caller, and the public data and
 * error fields are the only state the object exposes.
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
import com.dorrenex.dorrenex.utils.DeviceInfo;
import com.dorrenex.dorrenex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class APIAdTrack implements Response.Listener<Object>, Response.ErrorListener {

    private static final String TAG = APIAdTrack.class.getSimpleName();

    // Tracking
    public APIResponse data;
    public VolleyError error;

    /**
     * Filled with the base address, username and token, in that order.
     */
    private static final String URL = "%s/ads/track/%s/%s";

    public APIAdTrack(int contractId, int locationId) {

        // The label joins both ids, for example contract 12 and location 3 give
        // contract:12-location:3.
        GoogleAnalyticsManager.trackEvent("ADs", "track", String.format("contract:%s-location:%s", contractId, locationId));

        // log call
        GoogleAnalyticsManager.trackEvent("API", "Request", URL);

        // The token is read once, here, so the request uses whatever credentials are stored at
        // construction.
        DorrenexToken token = Authentication.getDorrenexTokenFromStoredData();
        String username = token.username;
        String dorrenexToken = token.token;

        RequestQueue mQueue;
        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        String url = String.format(URL, "https://api.football-app.example/v1", username, dorrenexToken);

        // The credentials travel in the URL path, while the contract and location ids go only in
        // this parameter map.
        Map<String, String> params = getParameters(contractId, locationId);

        CustomStringRequest jsonRequest = new CustomStringRequest(Request.Method.POST,
                url,
                null,
                params,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                });
        // Tagging with the class name lets every pending request of this kind be cancelled at once
        // through the queue's cancelAll by tag.
        jsonRequest.setTag(TAG);
        mQueue.add(jsonRequest);
    }

    public void onResponse(Object response){
        // A null response would throw when toString is called.
        Log.d(TAG, response.toString());
    }

    /**
     * Builds a fresh map on each call; the ids become decimal strings, e.g. 7 becomes "7".
     */
    private Map<String, String> getParameters(int contractId, int locationId) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("source", "Android");
        params.put("appVersion", Utils.getAppVersion());
        params.put("deviceInfo", DeviceInfo.getDeviceBasicInfo());
        params.put("contractId", String.valueOf(contractId));
        params.put("locationId", String.valueOf(locationId));

        return params;
    }

    /**
     * Logs through APIManager and keeps the error in the public field so it can be read
     * afterwards.
     */
    public void onErrorResponse(VolleyError error) {
        APIManager.logVolleyError(error, TAG);
        this.error = error;
    }
}

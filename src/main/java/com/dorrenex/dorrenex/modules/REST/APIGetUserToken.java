package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Response;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

public class APIGetUserToken extends APIRequest {
    private static final String TAG = "APIGetUserToken";

    private static final String URL = "%s/session/gettoken/%s/%s";
    /**
     * The request is sent on construction. There is no session yet, so the username and password
     * come in as arguments and no stored token is sent.
     */
    public APIGetUserToken (String username, String password, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        super(TAG, listenerResponse, listenerError);
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);

        // Both are typed by the user, so both are URL-encoded. For example "ana@mail.example" and
        // "a b" give .../session/gettoken/ana%40mail.example/a%20b.
        String url = String.format(URL,"https://api.soccerapp.example/v1",APIManager.encodeToUrl(username),APIManager.encodeToUrl(password));
        get(url);
    }
}

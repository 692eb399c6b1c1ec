package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Response;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

public class APISignUp extends APIRequest {
    private static final String TAG = "APISignUp";

    private static final String URL = "%s/gamer/signup/%s/%s/%s/%s/%s";
    /**
     * The request is sent on construction. There is no session yet, so no stored token is sent.
     * On success ResultObject is the new user's token.
     */
    public APISignUp (String email, String firstName, String lastName, String userName, String password, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        super(TAG, listenerResponse, listenerError);
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);

        // Every field is free text, so each one is URL-encoded. The order is email, first name,
        // last name, username, password.
        String url = String.format(URL,"https://api.soccerapp.example/v1",
                APIManager.encodeToUrl(email),
                APIManager.encodeToUrl(firstName),
                APIManager.encodeToUrl(lastName),
                APIManager.encodeToUrl(userName),
                APIManager.encodeToUrl(password));
        get(url);
    }
}

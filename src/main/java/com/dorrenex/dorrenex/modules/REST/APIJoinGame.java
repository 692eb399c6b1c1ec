package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Response;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

public class APIJoinGame extends APIRequest {
    private static final String TAG = "APIJoinGame";

    private static final String URL = "%s/game/join/%s/%s/%s";
    /**
     * The request is sent on construction. The code is a private game's join code or a public game's guid.
     */
    public APIJoinGame (String code, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        super(TAG, listenerResponse, listenerError);
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;

        // The code is typed by the user, so it is URL-encoded. For example .../game/join/AB12CD/<username>/<token>.
        String url = String.format(URL,"https://api.football-app.example/v1",APIManager.encodeToUrl(code),username,userToken);
        get(url);
    }
}

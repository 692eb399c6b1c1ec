package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Response;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

public class APIGetGamesByGamer extends APIRequest {
    private static final String TAG = "APIGetGamesByGamer";

    private static final String URL = "%s/gamer/games/get/%s/%s";
    /**
     * The request is sent on construction. ResultObject is a JSON string of the gamer's games.
     */
    public APIGetGamesByGamer (Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        super(TAG, listenerResponse, listenerError);
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;

        // Only the stored credentials follow the path: .../gamer/games/get/<username>/<token>.
        String url = String.format(URL,"https://api.soccerapp.example/v1",username,userToken);
        get(url);
    }
}

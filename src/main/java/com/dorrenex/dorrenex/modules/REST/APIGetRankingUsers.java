package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Response;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

public class APIGetRankingUsers extends APIRequest {
    private static final String TAG = "APIGetRankingUsers";

    private static final String URL = "%s/game/rankings/get/%s/%s/%s";
    /**
     * The request is sent on construction. ResultObject is the game's rankings as a compact JSON string.
     */
    public APIGetRankingUsers (Integer gameId, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        super(TAG, listenerResponse, listenerError);
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;

        // String.valueOf turns gameId 7 into "7", giving .../game/rankings/get/7/<username>/<token>.
        String url = String.format(URL,"https://api.soccerapp.example/v1",String.valueOf(gameId),username,userToken);
        get(url);
    }
}

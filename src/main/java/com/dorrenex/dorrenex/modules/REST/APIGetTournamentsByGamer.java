package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Response;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

public class APIGetTournamentsByGamer extends APIRequest {
    private static final String TAG = "APIGetTournamentsByGamer";

    private static final String URL = "%s/gamer/tournaments/get/%s/%s";
    /**
     * The request is sent on construction. ResultObject is a JSON string of the tournaments in the gamer's games.
     */
    public APIGetTournamentsByGamer (Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        super(TAG, listenerResponse, listenerError);
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;

        // Only the stored credentials follow the path: .../gamer/tournaments/get/<username>/<token>.
        String url = String.format(URL,"https://api.soccerapp.example/v1",username,userToken);
        get(url);
    }
}

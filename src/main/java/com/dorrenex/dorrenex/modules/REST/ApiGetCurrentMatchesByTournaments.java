package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Response;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

public class ApiGetCurrentMatchesByTournaments extends APIRequest {
    private static final String TAG = "ApiGetCurrentMatchesByTournaments";

    private static final String URL = "%s/matches/current/tournaments/get/%s/%s/%s";
    /**
     * The request is sent on construction. idTournaments is a comma-separated id list such as "3,7".
     */
    public ApiGetCurrentMatchesByTournaments (String idTournaments, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        super(TAG, listenerResponse, listenerError);
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;

        // The id list goes as one segment, e.g. .../matches/current/tournaments/get/3,7/<username>/<token>.
        String url = String.format(URL,"https://api.soccerapp.example/v1",idTournaments,username,userToken);
        get(url);
    }
}

package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Response;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

public class APIGetTimeline extends APIRequest {
    private static final String TAG = "APIGetTimeline";

    private static final String URL = "%s/timeline/get/%s/%s/%s";
    /**
     * The request is sent on construction. ResultObject is a JSON string of the game's timeline items.
     */
    public APIGetTimeline (Integer gameId, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        super(TAG, listenerResponse, listenerError);
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;

        // String.valueOf turns gameId 7 into "7", giving .../timeline/get/7/<username>/<token>.
        String url = String.format(URL,"https://api.futbolapp.example/v1.1",String.valueOf(gameId),username,userToken);
        get(url);
    }
}

/*
 * Fetches the comments of one timeline item. The constructor logs an analytics event, reads the
 * stored username and token, builds a GET URL from the item id and those credentials, and passes
 * it to APIRequest.get, which queues it. The reply or the error later reaches the two listeners
 * through APIRequest.
 */
package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Response;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

public class APIGetTimelineItemComments extends APIRequest {
    /**
     * Also the Volley tag, so cancelAll with it drops pending comment requests.
     */
    private static final String TAG = "APIGetTimelineItemComments";

    private static final String URL = "%s/timeline/comments/get/%s/%s/%s";
    /**
     * The request is sent on construction. ResultObject is a JSON string {"TimelineComment":[...]}.
     */
    public APIGetTimelineItemComments (Integer timelineItemId, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        super(TAG, listenerResponse, listenerError);
        //-- Analytics
        GoogleAnalyticsManager.trackEvent("API","Request",URL);
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username; String userToken = dorrenexToken.token;

        // For item 12 this gives .../timeline/comments/get/12/<username>/<token>.
        String url = String.format(URL,"https://api.futbolapp.example/v1.1",String.valueOf(timelineItemId),username,userToken);
        get(url);
    }
}

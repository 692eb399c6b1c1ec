/*
 * Sends a POST that adds a post to a user's wall timeline and returns the parsed reply. The flow
 * matches the timeline-comment request. The constructor puts the wall id, stored username and
 * token into the path. It sends the text as parameter "comment" and queues a tagged request on the
 * shared Volley queue, with this object as both listeners. Replies are parsed into an APIResponse
 * and stored in the public data field. Failures are stored in error. Both then go to the caller's
 * listener when one was given.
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
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APIPostToTimeline implements Response.Listener, Response.ErrorListener {

    /**
     * Slots are base URL, wall id, username, token. Wall 7 with user "u1" and token "t1" gives
     * base/timeline/post/add/7/u1/t1.
     */
    private static final String URL = "%s/timeline/post/add/%s/%s/%s";
    private static final String TAG = "APIPostToTimeline";

    // TODO : Use Callback instead of data property
    public APIResponse data;
    private Response.Listener<APIResponse> listenerResponse;

    // TODO : Use Callback instead of error property
    public VolleyError error;
    private Response.ErrorListener listenerError;

    private RequestQueue mQueue;


    public APIPostToTimeline(Integer userWallID, String comment, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        // Only the template is tracked, so all wall posts share one analytics label.
        GoogleAnalyticsManager.trackEvent("API", "Request", URL); // Register API Request

        // The token is read without a null check, so a login must have stored one first.
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username;
        String token = dorrenexToken.token;

        // Set before queuing so the callbacks find them however soon Volley answers.
        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        // Getting reference Volley RequestQueue
        // Ensure you manage the recently created Volley Requests
        // TODO : Manage Requests List somehow. Cancelling Requests will prevent Volley Race Conditions(?)
        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        // Uses the v1.1 base like the comment request, not v1.
        String url = String.format(URL, "https://api.futbolapp.example/v1.1", String.valueOf(userWallID), username, token);

        Map<String, String> params = getParameters(comment);

        CustomStringRequest mRequest = new CustomStringRequest(Request.Method.POST, url, null, params, this, this);
        mRequest.setTag(TAG); // Setting request tag to allow flush all request tagged with TAG

        mQueue.add(mRequest);
    }

    private Map<String, String> getParameters(String comment) {
        // Unlike the timeline-comment request, which uses "message", the text is keyed "comment"
        // here.
        Map<String, String>  params = new HashMap();

        params.put("comment", comment);

        return params;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        APIManager.logVolleyError(error, TAG);
        // The error is stored even when no listener is registered, so a caller can poll the public
        // field.
        this.error = error;

        if(listenerError != null) {
            listenerError.onErrorResponse(error);
        }
    }

    @Override
    public void onResponse(Object response) {

        String responseString = (String)response;

        JSONObject responseJSONObject;

        try {
            responseJSONObject = new JSONObject(responseString);
        } catch (JSONException e) {
            DorrenexDiagnostics.LogException(TAG, e);

            APIResponse apiResponse = new APIResponse(false);
            apiResponse.ErrorMessage = "No se pudo completar la operación :( podés actualizar y revisar e intentar nuevamente";

            data = apiResponse;

            if(listenerResponse != null) {
                listenerResponse.onResponse(apiResponse);
            }

            return;
        }

        // TODO : ↓ TESTING PURPOSES ONLY ↓
        try {
            Log.d(TAG, responseJSONObject.toString(1));
        } catch (JSONException e) {
        }

        // Building the APIResponse runs validateResponse, which may end the session before the
        // listener is called.
        APIResponse apiResponse = new APIResponse(responseJSONObject);

        // data is assigned before the listener runs, so the listener can also read it from this
        // object.
        data = apiResponse;

        if(listenerResponse != null) {
            listenerResponse.onResponse(apiResponse);
        }
    }
}

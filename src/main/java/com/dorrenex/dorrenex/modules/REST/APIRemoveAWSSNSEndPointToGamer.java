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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to remove a push endpoint from the current gamer. The GET request is queued as
 * soon as the object is built. Results reach the listeners and are also kept in data and error.
 */
public class APIRemoveAWSSNSEndPointToGamer implements Response.Listener, Response.ErrorListener {

    private static final String URL = "%s/awssns/endpoint/remove/%s/token/%s/arn/%s";
    private static final String TAG = "APIRemoveAWSSNSEndPointToGamer";

    // TODO : Use Callback instead of data property
    public APIResponse data;
    private Response.Listener<APIResponse> listenerResponse;

    // TODO : Use Callback instead of error property
    public VolleyError error;
    private Response.ErrorListener listenerError;

    private RequestQueue mQueue;


    /**
     * The stored token must not be null.
     */
    public APIRemoveAWSSNSEndPointToGamer(String EndPointArn, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {

        // Reports the URL template rather than the filled URL.
        GoogleAnalyticsManager.trackEvent("API", "Request", URL); // Register API Request

        // Gets DorrenexToken from local storage to place in the URL
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        String username = dorrenexToken.username;
        String token = dorrenexToken.token;

        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;

        // Getting reference Volley RequestQueue
        // Ensure you manage the recently created Volley Requests
        // TODO : Manage Requests List somehow. Cancelling Requests will prevent Volley Race Conditions(?)
        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        // Username, token and EndPointArn go into the path in that order, each after its fixed
        // segment, and are not passed through encodeToUrl.
        String url = String.format(URL, "https://api.futbolapp.example/v1", username, token, EndPointArn);

        // The empty JSONObject is the request body passed to CustomJSONObjectRequest.
        CustomJSONObjectRequest mRequest = new CustomJSONObjectRequest(Request.Method.GET, url, new JSONObject(), this, this);
        mRequest.setTag(TAG); // Setting request tag to allow flush all request tagged with TAG

        mQueue.add(mRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        APIManager.logVolleyError(error, TAG);
        this.error = error;

        if(listenerError != null) {
            listenerError.onErrorResponse(error);
        }
    }

    /**
     * The response arrives already parsed as a JSONObject, so there is no parse-failure branch
     * here.
     */
    @Override
    public void onResponse(Object response) {

        JSONObject responseJSONObject = (JSONObject)response;

        // TODO : ↓ TESTING PURPOSES ONLY ↓
        try {
            Log.d(TAG, responseJSONObject.toString(1));
        } catch (JSONException e) {
        }

        // This constructor also runs APIManager.validateResponse, which may end the session.
        APIResponse apiResponse = new APIResponse(responseJSONObject);

        data = apiResponse;

        if(listenerResponse != null) {
            listenerResponse.onResponse(apiResponse);
        }
    }
}

/*
 * Registers an endpoint string for the signed-in gamer with a GET request whose path carries the
 * username, token and endpoint. The constructor stores the caller's listeners and queues a
 * CustomJSONObjectRequest that reports back to this object. onResponse wraps the JSON reply in an
 * APIResponse, keeps it in data and passes it on. Errors are logged, kept in error and forwarded
 * the same way.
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

import org.json.JSONException;
import org.json.JSONObject;

public class APIAddAWSSNSEndPointToGamer implements Response.Listener<Object>, Response.ErrorListener {

    private static final String TAG = APIAddAWSSNSEndPointToGamer.class.getSimpleName();

    RequestQueue mQueue;
    Response.Listener<APIResponse> listenerResponse;
    Response.ErrorListener listenerError;

    // Tracking
    public APIResponse data;
    public VolleyError error;

    /**
     * Filled with base address, username, token and endpoint in that order; the endpoint is
     * inserted as given, so it must already be valid inside a URL path.
     */
    private static final String URL = "%s/awssns/endpoint/add/%s/token/%s/arn/%s";

    public APIAddAWSSNSEndPointToGamer(String endPoint, Response.Listener<APIResponse> responseListener, Response.ErrorListener errorListener) {

        // log call
        GoogleAnalyticsManager.trackEvent("API", "Request", URL);

        DorrenexToken token = Authentication.getDorrenexTokenFromStoredData();
        String username = token.username;
        String dorrenexToken = token.token;

        // Either listener may be null; both callbacks check before forwarding.
        listenerResponse = responseListener;
        listenerError = errorListener;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        String url = String.format(URL, "https://api.football-app.example/v1", username, dorrenexToken, endPoint);

        // An empty JSONObject is sent as the body, and this object acts as both listeners, so
        // Volley delivers the outcome to the methods below.
        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.GET,
                url,
                new JSONObject(),
                this,
                this);
        jsonRequest.setTag(TAG);
        mQueue.add(jsonRequest);

    }

    public void onResponse(Object responseObj){

        JSONObject response = (JSONObject)responseObj;
        try {
            // toString(1) indents by one space for the log; any JSONException is swallowed so
            // logging never stops the reply from being wrapped.
            Log.d(TAG, response.toString(1));
        } catch (JSONException e) {}

        // The wrapped reply is stored before the listener runs, so it can also be read from this
        // object later.
        data = new APIResponse(response);

        if (listenerResponse != null) {
            // propagate response
            listenerResponse.onResponse(data);
        }
    }

    public void onErrorResponse(VolleyError error) {
        APIManager.logVolleyError(error, TAG);
        // The error is stored even when no error listener was supplied.
        this.error = error;
        if (listenerError != null) {
            listenerError.onErrorResponse(error);
        }
    }
}

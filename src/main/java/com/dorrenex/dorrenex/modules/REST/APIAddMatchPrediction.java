/*
 * Submits a score prediction for a game as a GET request whose path encodes the game id, both
 * scores, the chosen winning team id and the stored credentials. The constructor keeps the
 * caller's listeners and queues a CustomJSONObjectRequest answered by this object. onResponse
 * wraps the JSON reply in an APIResponse, stores it in data and forwards it, while errors are
 * logged, stored and forwarded.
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

public class APIAddMatchPrediction implements Response.Listener, Response.ErrorListener {

    private static final String TAG = APIAddMatchPrediction.class.getSimpleName();

    RequestQueue mQueue;
    Response.Listener<APIResponse> listenerResponse;
    Response.ErrorListener listenerError;

    // Tracking
    public APIResponse data;
    public VolleyError error;

    /**
     * Six placeholders after the base: idGame, localScore, visitanteScore, idEquipoGanador,
     * username, token.
     */
    private static final String URL = "%s/match/prediction/add/%s/%s/%s/%s/%s/%s";

    public APIAddMatchPrediction(Integer idGame, Integer localScore, Integer visitanteScore, Integer idEquipoGanador, Response.Listener<APIResponse> responseListener, Response.ErrorListener errorListener) {

        // log call
        GoogleAnalyticsManager.trackEvent("API", "Request", URL);

        DorrenexToken token = Authentication.getDorrenexTokenFromStoredData();
        String username = token.username;
        String dorrenexToken = token.token;

        listenerResponse = responseListener;
        listenerError = errorListener;

        mQueue = CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue();
        // String.valueOf turns a null Integer into the text null rather than throwing; e.g. game 5
        // with scores 2 and 1 and team 9 gives /match/prediction/add/5/2/1/9/ followed by username
        // and token.
        String url = String.format(URL, "https://api.football-app.example/v1", String.valueOf(idGame), String.valueOf(localScore), String.valueOf(visitanteScore), String.valueOf(idEquipoGanador), username, dorrenexToken);

        CustomJSONObjectRequest jsonRequest = new CustomJSONObjectRequest(Request.Method.GET,
                url,
                new JSONObject(),
                this,
                this);
        jsonRequest.setTag(TAG);
        mQueue.add(jsonRequest);

    }

    public void onResponse(Object responseObj){

        // The cast expects the JSON request to deliver a JSONObject; any other type throws
        // ClassCastException.
        JSONObject response = (JSONObject)responseObj;
        try {
            Log.d(TAG, response.toString(1));
        } catch (JSONException e) {}

        // Stored before the listener runs, so the reply stays readable from this object.
        data = new APIResponse(response);

        if (listenerResponse != null) {
            // propagate response
            listenerResponse.onResponse(data);
        }
    }

    public void onErrorResponse(VolleyError error) {
        APIManager.logVolleyError(error, TAG);
        // The error is kept even when no error listener was supplied.
        this.error = error;
        if (listenerError != null) {
            listenerError.onErrorResponse(error);
        }
    }
}

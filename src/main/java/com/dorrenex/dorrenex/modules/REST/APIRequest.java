package com.dorrenex.dorrenex.modules.REST;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrenex.dorrenex.DorrenexApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the request classes that extend it share: the request goes on the app's Volley queue under
 * the class's tag, and the answer, as an APIResponse, or the error reaches the listeners. A missing
 * listener is tolerated; the reply stays in data, the error in error, and the error is logged.
 */
public abstract class APIRequest implements Response.Listener, Response.ErrorListener {
    private final String tag;

    public APIResponse data;
    public VolleyError error;

    private Response.Listener<APIResponse> listenerResponse;
    private Response.ErrorListener listenerError;

    protected APIRequest(String tag, Response.Listener<APIResponse> listenerResponse, Response.ErrorListener listenerError) {
        this.tag = tag;
        this.listenerResponse = listenerResponse;
        this.listenerError = listenerError;
    }

    /** Sends a GET whose answer is a JSON object. */
    protected void get(String url) {
        send(new CustomJSONObjectRequest(Request.Method.GET, url, new JSONObject(), this, this));
    }

    /** The tag groups these requests for cancelAll(tag) on the shared queue. */
    protected void send(Request<?> request) {
        request.setTag(tag);
        CustomVolleyRequestQueue.getInstance(DorrenexApplication.getContext()).getRequestQueue().add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        APIManager.logVolleyError(error, tag);
        this.error = error;
        if (listenerError != null) {
            listenerError.onErrorResponse(error);
        }
    }

    /** The cast expects a JSONObject; other payloads throw ClassCastException. */
    @Override
    public void onResponse(Object response) {
        JSONObject jsonObject = ((JSONObject) response);

        try {
            Log.d(tag, jsonObject.toString(1));
        } catch (JSONException e) {
            //-- Logging only, ignored
        }

        respond(new APIResponse(jsonObject));
    }

    protected void respond(APIResponse data) {
        this.data = data;
        if (listenerResponse != null) {
            listenerResponse.onResponse(data);
        }
    }
}

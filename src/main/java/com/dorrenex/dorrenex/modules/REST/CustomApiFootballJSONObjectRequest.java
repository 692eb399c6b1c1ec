/*
 * A JsonObjectRequest that takes a raw listener and adds a host header and a key header, both from
 * GamecastManager, to the base request's headers.
 */
package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorrenex.dorrenex.modules.jutbolapp.GamecastManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request to API-Football. It adds the RapidAPI host and key headers the API requires.
 */
public class CustomApiFootballJSONObjectRequest extends JsonObjectRequest {

    @SuppressWarnings("unchecked")
    public CustomApiFootballJSONObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        // The cast is unchecked and erasure means there is no runtime check; the listener receives
        // a JSONObject.
        super(method, url, jsonRequest, (Response.Listener<JSONObject>) listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The headers are copied into a HashMap because the base method may return an unmodifiable
        // map, on which put would throw.
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        headers.put("x-rapidapi-host", GamecastManager.RAPIDAPI_HOST);
        headers.put("x-rapidapi-key", GamecastManager.RAPIDAPI_KEY);
        return headers;
    }
}

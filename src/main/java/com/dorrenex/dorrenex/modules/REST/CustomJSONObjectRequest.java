package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A JSON request whose response reaches the listener as the parsed JSONObject. The listener is
 * raw, so the REST classes can pass themselves as Listener or Listener<Object>.
 */
public class CustomJSONObjectRequest extends JsonObjectRequest {

    @SuppressWarnings("unchecked")
    public CustomJSONObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, (Response.Listener<JSONObject>) listener, errorListener);
    }
}

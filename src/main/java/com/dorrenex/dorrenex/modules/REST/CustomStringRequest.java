/*
 * A StringRequest with a raw listener and optional header and form maps. Volley reads the maps
 * through getHeaders and getParams when it sends the request, not at construction.
 */
package com.dorrenex.dorrenex.modules.REST;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that sends params as a form (application/x-www-form-urlencoded) and hands the
 * response text to the listener. Extra headers are optional.
 */
public class CustomStringRequest extends StringRequest {

    private Map<String, String> headers;
    private Map<String, String> params;

    @SuppressWarnings("unchecked")
    public CustomStringRequest(int method, String url, Map<String, String> headers, Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, (Response.Listener<String>) listener, errorListener);
        this.headers = headers;
        this.params = params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headers == null) {
            return super.getHeaders();
        }
        // A copy is returned, so changes to it leave the caller's map as it was.
        return new HashMap<String, String>(headers);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // For methods that carry a body, Volley form-encodes this map into it; a null or empty map
        // sends no body.
        return params;
    }
}

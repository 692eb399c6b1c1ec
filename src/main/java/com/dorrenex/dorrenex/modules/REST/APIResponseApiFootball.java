/*
 * Wraps a reply whose payload sits under the "api" key, storing it in ResultObject. A missing key
 * is logged and leaves ResultObject null, and unlike APIResponse no session validation runs.
 */
package com.dorrenex.dorrenex.modules.REST;

import android.util.Log;

import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponseApiFootball {

    private static final String TAG = "APIResponse";

    public Object ResultObject;

    public APIResponseApiFootball(JSONObject response) {

        try {
            this.ResultObject = response.get("api");

        } catch (JSONException e) {

            Log.e(TAG, e.getMessage(), e);
            DorrenexDiagnostics.LogException(TAG, e);
        }
    }
}

/*
 * Static helpers shared by the REST request classes, with no state kept between calls.
 * validateResponse and validateDorrenexToken both end in forceTerminateSession: the first for a
 * failed reply whose ResultObject is the integer -999, the second for a missing or blank stored
 * token. forceTerminateSession clears session data through Authentication, then opens
 * WelcomeActivity from the application context. logVolleyError records a failed request's status
 * code and body. encodeToUrl prepares a value to sit inside a URL path.
 */
package com.dorrenex.dorrenex.modules.REST;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.activities.WelcomeActivity;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class APIManager {

    private static final String TAG = "APIManager";


    /**
     * Returns at once on success. Only a failed reply whose ResultObject is an Integer is
     * examined, and only -999 acts; any other code, or a non-integer ResultObject, leaves the
     * session alone.
     */
    public static void validateResponse(APIResponse response) {

        if(response.Result == true) return;

        // A bare JSON number is typically parsed by org.json as an Integer. A quoted "-999"
        // arrives as a String and does not match here.
        if(response.ResultObject instanceof Integer) {

            int resultObject = (int)response.ResultObject;

            switch(resultObject) {

                // Result code that ends the current session
                case -999:
                    forceTerminateSession();
                    break;
            }
        }
    }

    /**
     * Returns false and ends the session when the token is null or either field is empty.
     * Otherwise returns true with no side effect.
     */
    public static boolean validateDorrenexToken(DorrenexToken dorrenexToken) {

        boolean dorrenexTokenIsOK = true;

        if(dorrenexToken == null || dorrenexToken.username.isEmpty() || dorrenexToken.token.isEmpty()) {
            dorrenexTokenIsOK = false;
            forceTerminateSession();
        }

        return dorrenexTokenIsOK;
    }

    /**
     * The exception goes to diagnostics even when it is null. Status and body are logged only when
     * the server actually answered, giving text such as "statusCode: 401, body: {...}". The body
     * stays "" if decoding fails.
     */
    public static void logVolleyError(VolleyError volleyError, String tag) {

        DorrenexDiagnostics.LogException(tag, volleyError);

        if(volleyError != null && volleyError.networkResponse != null) {

            String statusCode = String.valueOf(volleyError.networkResponse.statusCode);
            String body = "";

            try {
                body = new String(volleyError.networkResponse.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            String message = String.format("statusCode: %s, body: %s", statusCode, body);
            VolleyLog.e(tag, message, volleyError);
            Log.e(tag, message, volleyError);
        }
    }

    /**
     * URLEncoder form-encodes spaces as "+", so they are rewritten to "%20" for use in a path. For
     * example "my pic.jpg" becomes "my+pic.jpg", then "my%20pic.jpg". A literal "+" in the input
     * was already turned into "%2B", so the replace never touches it.
     */
    public static String encodeToUrl(String str) {

        try {
            str =  URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        str = str.replaceAll("\\+", "%20");

        return str;
    }

    private static void forceTerminateSession() {
        Authentication.terminate(); // Forces to reset Session Data

        Context context = DorrenexApplication.getContext(); // Gets Application's Context
        Intent intent = new Intent(context, WelcomeActivity.class); // Loads Welcome Screen
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Started from a non-Activity context
        context.startActivity(intent); // Shows Activity
    }
}

/*
 * Decides whether to create or refresh the device's SNS endpoint, based on what the backend
 * returns from APIGetAWSSNSEndPoint. registerTokenToSNS starts that request. The response listener
 * routes to createEndpoint or updateEndpoint, and a request error also leads to creation. Each
 * route starts a new AsyncTask with an ignored empty argument.
 */
package com.dorrenex.dorrenex.modules.amazon;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrenex.dorrenex.modules.REST.APIGetAWSSNSEndPoint;
import com.dorrenex.dorrenex.modules.REST.APIResponse;

public class AWSSNSManager {
    private static final String TAG = "AWSSNSManager";

    public static void registerTokenToSNS() {
        new APIGetAWSSNSEndPoint(listenerGetAWSSNSEndPointResponse, listenerGetAWSSNSEndPointError);
    }

    private static void createEndpoint() {
        new AWSSNSCreatePlatformEndpoint().execute("");
    }

    private static void updateEndpoint(String arn) {
        new AWSSNSGetEndpointAttributes(arn).execute("");
    }

    private static Response.Listener<APIResponse> listenerGetAWSSNSEndPointResponse =
            new Response.Listener<APIResponse>() {
                @Override
                public void onResponse(APIResponse response) {
                    // A null response does nothing: no endpoint is created or updated.
                    if (response == null) {
                        return;
                    }

                    // A false or null Result, or a null ResultObject, means creation. A string
                    // longer than one character counts as a stored ARN and is refreshed only when
                    // it contains "/gcm/" in any case, so "…/GCM/…" updates while a longer string
                    // without it does nothing, and a one-character string such as "x" creates.
                    if (response.Result != null && response.Result) {
                        if (response.ResultObject == null) {
                            // There is no endpoint in the database
                            createEndpoint();
                        } else {
                            String endpointArn = response.ResultObject.toString();

                            if (endpointArn.length() > 1) {
                                // We already have an endpoint in the database so let's update it
                                if (endpointArn.toLowerCase().contains("/gcm/")) {
                                    updateEndpoint(endpointArn);
                                }
                            } else {
                                // There is no endpoint in the database
                                createEndpoint();
                            }
                        }
                    } else {
                        // There is no endpoint in the database
                        createEndpoint();
                    }
                }
            };

    private static Response.ErrorListener listenerGetAWSSNSEndPointError =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any request error creates a new endpoint instead of retrying the lookup.
                    createEndpoint();
                }
            };
}

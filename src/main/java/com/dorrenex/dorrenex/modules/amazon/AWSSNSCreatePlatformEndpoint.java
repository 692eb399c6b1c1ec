/*
 * Registers the device's Firebase token as an SNS platform endpoint on a background thread, saves
 * the returned endpoint ARN in default shared preferences, passes it to
 * APIAddAWSSNSEndPointToGamer, and subscribes the endpoint to a fixed SNS topic. When SNS rejects
 * the request because an endpoint with the same token already exists with different attributes,
 * the ARN is parsed from the error text and saved and passed on the same way, without subscribing.
 * The execute arguments are ignored. AWSSNSManager and AWSSNSGetEndpointAttributes start this
 * task.
 */
package com.dorrenex.dorrenex.modules.amazon;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.REST.APIAddAWSSNSEndPointToGamer;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AWSSNSCreatePlatformEndpoint extends AsyncTask<String, Void, CreatePlatformEndpointResult> {
    private static final String TAG = AWSSNSCreatePlatformEndpoint.class.getSimpleName();

    @Override
    protected CreatePlatformEndpointResult doInBackground(String[] objects) {
        try {
            // The Firebase token is read synchronously here and becomes the endpoint's token.
            String token = FirebaseInstanceId.getInstance().getToken();

            Log.d(TAG, "Firebase token obtained");

            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    DorrenexApplication.getContext(),
                    "us-east-1:YOUR_COGNITO_IDENTITY_POOL_ID", // Identity pool ID
                    Regions.US_EAST_1 // Region
            );

            // With up to 15 retries and connection and socket timeouts of 501000 ms (about 8.35
            // minutes) per attempt, doInBackground can block for a long time.
            ClientConfiguration clientConfig = new ClientConfiguration();
            clientConfig.setMaxConnections(100);
            clientConfig.setMaxErrorRetry(15);
            clientConfig.setConnectionTimeout(501000);
            clientConfig.setSocketTimeout(501000);
            clientConfig.setProtocol(Protocol.HTTPS);

            AmazonSNSClient client = new AmazonSNSClient(credentialsProvider, clientConfig);
            CreatePlatformEndpointRequest createPlatformEndpointRequest = new CreatePlatformEndpointRequest();
            // Tags the endpoint with the username and a platform letter; see getCustomUserData.
            createPlatformEndpointRequest.setCustomUserData(getCustomUserData());
            createPlatformEndpointRequest.setToken(token);
            createPlatformEndpointRequest.setPlatformApplicationArn("arn:aws:sns:us-east-1:YOUR_AWS_ACCOUNT_ID:app/GCM/com.dorrenex.dorrenex");

            CreatePlatformEndpointResult createPlatformEndpointResult = client.createPlatformEndpoint(createPlatformEndpointRequest);

            String endPointArn = createPlatformEndpointResult.getEndpointArn();
            Log.d(TAG, "endpoint arn " + endPointArn);

            // The ARN is saved and passed on before subscribing, so a failed subscribe still
            // leaves it stored.
            UpdateUserEndpoint(endPointArn);

            SubscribeRequest subscribeRequest = new SubscribeRequest();
            subscribeRequest.setTopicArn("arn:aws:sns:us-east-1:YOUR_AWS_ACCOUNT_ID:com-dorrenex-dorrenex");
            subscribeRequest.setProtocol("application");
            subscribeRequest.setEndpoint(endPointArn);

            SubscribeResult subscribeResult = client.subscribe(subscribeRequest);
            Log.d(TAG, "subscription arn " + subscribeResult.getSubscriptionArn());

            return createPlatformEndpointResult;
        } catch (InvalidParameterException e) {
            // Matched case-insensitively on the error text. The regex then captures what lies
            // between "Endpoint" and "already": "Endpoint ABC already exists..." gives " ABC ",
            // which is trimmed to "ABC".
            if (e.getErrorMessage().toLowerCase().contains("already exists with the same token, but different attributes")) {
                Pattern p = Pattern.compile("Endpoint(.*)already");
                String errorMessage = e.getErrorMessage();
                Matcher m = p.matcher(errorMessage);

                if (m.find()) {
                    String endPointArn = m.group(1).trim();
                    UpdateUserEndpoint(endPointArn);
                }
            } else {
                // Other invalid-parameter errors go to diagnostics. Every failure path ends in the
                // null return below.
                DorrenexDiagnostics.LogException(TAG, e);
            }
        } catch (Exception e) {
            DorrenexDiagnostics.LogException(TAG, e);
        }
        return null;
    }

    /**
     * Builds "<username>-a"; for example "abc" gives "abc-a", and an empty username gives "-a".
     */
    private String getCustomUserData() {
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();

        String platform = "a";

        return String.format("%s-%s", (dorrenexToken.username.isEmpty() ? "" : dorrenexToken.username), platform);
    }

    /**
     * Saves under the key "endpointArn", the same key AWSSNSGetEndpointAttributes writes. It then
     * creates an APIAddAWSSNSEndPointToGamer with the ARN and the two listeners below.
     */
    private void UpdateUserEndpoint(String endpointArn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DorrenexApplication.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("endpointArn", endpointArn);
        editor.apply();

        new APIAddAWSSNSEndPointToGamer(endpointArn, listenerAddAWSSNSEndPointToGamerResponse, listenerAddAWSSNSEndPointToGamerError);
    }

    /**
     * Ignores the backend's reply, so the outcome of this request is not observed.
     */
    private Response.Listener<APIResponse> listenerAddAWSSNSEndPointToGamerResponse =
            new Response.Listener<APIResponse>() {
                @Override
                public void onResponse(APIResponse response) {

                }
            };

    /**
     * Ignores request errors as well, with no retry.
     */
    private Response.ErrorListener listenerAddAWSSNSEndPointToGamerError =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };
}

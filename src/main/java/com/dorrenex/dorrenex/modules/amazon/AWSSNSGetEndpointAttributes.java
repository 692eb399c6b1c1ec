/*
 * Checks a known SNS endpoint against the current Firebase token and rewrites its token and
 * Enabled attribute when either is out of date. If SNS reports the endpoint is not found, it
 * starts AWSSNSCreatePlatformEndpoint instead. The ARN comes from the constructor, the execute
 * arguments are ignored, and the task result is always null. The ARN is also saved to default
 * shared preferences under "endpointArn".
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
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AWSSNSGetEndpointAttributes extends AsyncTask<String, Void, GetEndpointAttributesResult> {
    private static final String TAG = AWSSNSGetEndpointAttributes.class.getSimpleName();

    /**
     * Set once by the package-private constructor, which AWSSNSManager calls with the ARN it got
     * from the backend.
     */
    private String endpointArn;

    AWSSNSGetEndpointAttributes(String endpointArn) {
        this.endpointArn = endpointArn;
    }

    protected GetEndpointAttributesResult doInBackground(String[] objects) {
        try {
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    DorrenexApplication.getContext(),
                    "us-east-1:YOUR_COGNITO_IDENTITY_POOL_ID", // Identity pool ID
                    Regions.US_EAST_1 // Region
            );

            ClientConfiguration clientConfig = new ClientConfiguration();
            clientConfig.setMaxConnections(100);
            clientConfig.setMaxErrorRetry(15);
            clientConfig.setConnectionTimeout(501000);
            clientConfig.setSocketTimeout(501000);
            clientConfig.setProtocol(Protocol.HTTPS);

            AmazonSNSClient client = new AmazonSNSClient(credentialsProvider, clientConfig);

            String endpointArn = this.endpointArn;

            // A null or empty ARN stops here, before any preference write or SNS request.
            if (StringUtils.isNullOrEmpty(endpointArn)) {
                return null;
            }

            // Saved before the SNS lookup, so the ARN stays stored even if the lookup fails.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DorrenexApplication.getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("endpointArn", endpointArn);
            editor.apply();

            GetEndpointAttributesRequest getEndpointAttributesRequest = new GetEndpointAttributesRequest();
            getEndpointAttributesRequest.setEndpointArn(endpointArn);

            GetEndpointAttributesResult getEndpointAttributesResult = client.getEndpointAttributes(getEndpointAttributesRequest);

            String token = getEndpointAttributesResult.getAttributes().get("Token");
            String enabled = getEndpointAttributesResult.getAttributes().get("Enabled");

            String firebaseToken = FirebaseInstanceId.getInstance().getToken();

            // An update is skipped only when the stored token equals the current Firebase token
            // and Enabled is "true" in any letter case. For example, a matching token with Enabled
            // "false" gives updateNeeded true.
            boolean updateNeeded = !(token.equals(firebaseToken) &&
                    enabled.equalsIgnoreCase("true"));

            if (updateNeeded) {
                Log.d(TAG, "Updating endpoint: " + endpointArn);

                // Writes both attributes even when only one of them differs.
                Map<String, String> attribs = new HashMap<>();
                attribs.put("Token", firebaseToken);
                attribs.put("Enabled", String.valueOf(true));

                SetEndpointAttributesRequest setEndpointAttributesRequest = new SetEndpointAttributesRequest()
                        .withEndpointArn(endpointArn)
                        .withAttributes(attribs);

                client.setEndpointAttributes(setEndpointAttributesRequest);
            }

            return null;
        } catch (NotFoundException e) {
            // SNS has no endpoint with this ARN, so a new task creates a fresh endpoint, which
            // then overwrites the saved ARN.
            new AWSSNSCreatePlatformEndpoint().execute("");
        } catch (Exception e) {
            DorrenexDiagnostics.LogException(TAG, e);
        }
        return null;
    }

}

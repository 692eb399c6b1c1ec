/*
 * Builds a fresh CognitoCachingCredentialsProvider, bound to the application context, a fixed
 * identity pool and the US_EAST_1 region, on every call. The IoT and S3 managers each fetch one
 * this way when they create a client.
 */
package com.dorrenex.dorrenex.modules.amazon;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.dorrenex.dorrenex.DorrenexApplication;

public class AWSManager {
    private static final String TAG = "AWSManager";

    public AWSManager() {
    }

    public static CognitoCachingCredentialsProvider getCredentialsProvider() {
        return new CognitoCachingCredentialsProvider(
                DorrenexApplication.getContext(),
                "us-east-1:YOUR_COGNITO_IDENTITY_POOL_ID", // Identity pool ID
                Regions.US_EAST_1 // Region
        );
    }
}

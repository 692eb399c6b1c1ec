// Stand-in for the AWS SDK's CognitoCachingCredentialsProvider (no Cognito here): names the
// identity pool and region the app's AWS clients sign in with; the stand-in clients need no
// credentials from it.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {

    private final String identityPoolId;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}

// Stand-in for the Facebook Android SDK's LoginManager (no Facebook sign-in here): a login signs in
// the local identity (system property dorrenex.facebook.identity = "<profileId>:<name>") with a new
// access token and profile, or is cancelled when no identity is set. The outcome comes back on the
// main thread through the CallbackManager the login was started with, to the login callback
// registered there.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final String TAG = "LoginManager";

    private static final int REQUEST_CODE_LOGIN = 0xFB01;
    private static final String EXTRA_USER_ID = "facebook.login.userId";
    private static final String EXTRA_PERMISSIONS = "facebook.login.permissions";

    private static LoginManager instance;

    private final SecureRandom random = new SecureRandom();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /**
     * Stands for the Facebook login screen: it answers with the local identity, or is cancelled.
     */
    public void logInWithReadPermissions(final CallbackManager callbackManager, final Collection<String> permissions) {
        // The SDK version takes an Activity or Fragment and starts a login activity whose result
        // the app forwards to its CallbackManager; here no activity starts and the result goes
        // straight to the given CallbackManager.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile identity = FacebookSdk.getLocalIdentity();
                if (identity == null) {
                    Log.d(TAG, "No Facebook identity on this device: login cancelled");
                    finishLogIn(callbackManager, Activity.RESULT_CANCELED, null);
                    return;
                }

                Intent data = new Intent();
                data.putExtra(EXTRA_USER_ID, identity.getId());
                data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
                finishLogIn(callbackManager, Activity.RESULT_OK, data);
            }
        });
    }

    private void finishLogIn(CallbackManager callbackManager, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String userId = data.getStringExtra(EXTRA_USER_ID);
            AccessToken accessToken = new AccessToken(newTokenString(), userId,
                    data.getStringArrayListExtra(EXTRA_PERMISSIONS));

            AccessToken.setCurrentAccessToken(accessToken);
            Profile.fetchProfileForCurrentAccessToken();
            Log.d(TAG, "Signed in Facebook user " + userId);
        }

        if (callbackManager != null) {
            callbackManager.onActivityResult(REQUEST_CODE_LOGIN, resultCode, data);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * Tokens are random hex made locally and mean nothing to Facebook's servers, unlike tokens the
     * SDK obtains from a real login.
     */
    private String newTokenString() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder("EAA");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }
}

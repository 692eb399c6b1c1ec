/*
 * Shows a welcome screen that offers Facebook sign-in or the app's own login screen, and moves on
 * to SplashActivity once a Facebook token exists. init first checks for a current token, then sets
 * up the Facebook SDK, a callback manager, a token tracker and the two buttons. onActivityResult
 * feeds sign-in results to the callback manager. Both a successful sign-in callback and a token
 * change end in manageFBToken, which starts SplashActivity and closes this screen.
 */
package com.dorrenex.dorrenex.activities;

import android.app.AlertDialog;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;

    @Override
    public void init() {
        // A token left by an earlier sign-in skips the welcome screen and goes straight to
        // SplashActivity.
        if (isLoggedIn()) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }

        // The SDK is set up before the callback manager, tracker and login button below are
        // created, since they all use it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        this.callbackManager = CallbackManager.Factory.create();
        // Both branches below differ only in the log line; every change, whatever the tokens, goes
        // on to manageFBToken.
        accessTokenTracker = new AccessTokenTracker() {

            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                if (oldAccessToken != null && newAccessToken != null) {
                    Log.d(TAG, "FB token changed: old and new token present");
                } else {
                    Log.d(TAG, "FB token changed");
                }

                manageFBToken(newAccessToken);
            }

        };

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_welcome);

        Button gotoLoginButton = findViewById(R.id.goto_login_button);
        gotoLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin();
            }
        });

        LoginButton loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // One call with both: each call replaces the permissions set before.
        loginButton.setReadPermissions("public_profile", "email");

        // This callback only fires if onActivityResult hands the sign-in result to
        // callbackManager.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("FacebookFragment", "Success!");

                manageFBToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d("FacebookFragment", "Canceled");
                makeToast(R.string.facebook_operation_was_cancel);
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("FacebookFragment", String.format("Error: %s", error.toString()), error);
                DorrenexDiagnostics.LogException(TAG, error);
                // The SDK's localized message is appended in brackets, so the user sees the cause
                // of the failure.
                String errorMessage = String.format("Ocurrió un error en la operación con FB. No es posible continuar [%s]", error.getLocalizedMessage());
                makeToast(errorMessage);
            }

        });

        accessTokenTracker.startTracking();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker started in init follows token changes only while this screen exists.
        accessTokenTracker.stopTracking();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook sign-in activity result; without this call none of the LoginButton
        // callbacks registered in init would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void showResult(String title, String message) {
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.action_ok, null)
                .show();
    }

    /**
     * Counts any non-null current token as signed in, without looking at its expiry or granted
     * permissions.
     */
    private boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * The new token is ignored. Any token change, including a logout, opens SplashActivity and
     * closes this screen, once: the sign-in callback and the token tracker both come here for one
     * sign-in.
     */
    private void manageFBToken(final AccessToken newToken) {
        // isFinishing turns true after the first call's finish(), so a second call starts nothing.
        if (isFinishing()) return;
        //Aquí envia un INTENT
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    private void attemptLogin() {

    }

    private void gotoLogin() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        // Builds the back stack from UserLoginActivity's declared parent, so Back from the login
        // screen returns to that parent rather than ending the task.
        TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities();
    }

}

/*
 * Collects sign-up details, checks them locally and sends them to the server through APISignUp.
 * doSignUp runs from the button or from the password field's done or enter action. It stops at the
 * first invalid field; otherwise it disables the button, shows the progress overlay and sends the
 * request. One of the two listener fields then hides the overlay. On success, the returned token
 * is stored and MainActivity opens in place of this screen; on failure, a message is shown and the
 * button is enabled again.
 */
package com.dorrenex.dorrenex.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.REST.APISignUp;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.utils.StringUtils;
import com.dorrenex.dorrenex.utils.UIUtils;

public class SignUpActivity extends BaseActivity {

    // UI references
    private View progressOverlay;

    private static final String TAG = SignUpActivity.class.getSimpleName();

    @Override
    public void init(){

        progressOverlay = findViewById(R.id.progress_overlay);
        ProgressBar progressBar = findViewById(R.id.progress);
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);

        EditText signUpEmail = findViewById(R.id.signup_email_editText);
        signUpEmail.setTypeface(Typeface.SANS_SERIF);

        EditText signUpFirstName = findViewById(R.id.signup_firstname_editText);
        signUpFirstName.setTypeface(Typeface.SANS_SERIF);

        EditText signUpLastName = findViewById(R.id.signup_lastname_editText);
        signUpLastName.setTypeface(Typeface.SANS_SERIF);

        EditText signUpUserName = findViewById(R.id.signup_username_editText);
        signUpUserName.setTypeface(Typeface.SANS_SERIF);

        EditText passwordEditText = findViewById(R.id.signup_password_editText);
        passwordEditText.setTypeface(Typeface.SANS_SERIF);

        Button signUpButton = findViewById(R.id.do_signup_button);
        signUpButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                doSignUp();
            }
        });

        passwordEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware enter key or the keyboard's done action submits; event can be
                // null for editor actions, hence the null check before reading its key code.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    doSignUp();
                }

                // Returning false leaves the event unhandled, so the default editor behaviour also
                // runs.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsManager.trackScreen(this, SignUpActivity.class.getSimpleName());
    }

    /**
     * The views are looked up again instead of kept as fields. The first failed check shows its
     * message, moves focus to that field and returns before anything is sent.
     */
    private void doSignUp() {

        EditText signUpEmail = findViewById(R.id.signup_email_editText);
        EditText signUpFirstName = findViewById(R.id.signup_firstname_editText);
        EditText signUpLastName = findViewById(R.id.signup_lastname_editText);
        EditText signUpUserName = findViewById(R.id.signup_username_editText);
        EditText signUpPassword = findViewById(R.id.signup_password_editText);


        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(signUpEmail.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(signUpFirstName.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(signUpLastName.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(signUpUserName.getWindowToken(), 0);
        mgr.hideSoftInputFromWindow(signUpPassword.getWindowToken(), 0);

        // The length check comes first, so an empty email fails here without calling isValidEmail.
        if (signUpEmail.length() < 1 || !StringUtils.isValidEmail(signUpEmail.getText()))
        {
            makeToast(R.string.please_insert_valid_emal);
            signUpEmail.requestFocus();
            return;
        }

        if (signUpFirstName.length() < 1)
        {
            makeToast(R.string.please_insert_name);
            signUpFirstName.requestFocus();
            return;
        }

        if (signUpLastName.length() < 1)
        {
            makeToast(R.string.please_insert_lastname);
            signUpLastName.requestFocus();
            return;
        }

        if (signUpUserName.length() < 1)
        {
            makeToast(R.string.please_insert_nickname);
            signUpUserName.requestFocus();
            return;
        }

        if (signUpPassword.length() < 1)
        {
            makeToast(R.string.please_insert_new_password);
            signUpPassword.requestFocus();
            return;
        }

        // Non-empty passwords shorter than six characters, for example "abc12" with five, get the
        // valid_password message.
        if (signUpPassword.length() < 6)
        {
            makeToast(R.string.valid_password);
            signUpPassword.requestFocus();
            return;
        }

        //Disable the send signup button
        findViewById(R.id.do_signup_button).setEnabled(false);

        // With the button disabled above, taps cannot send a second request until one of the
        // listeners re-enables it.
        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

        //Call to signup server service
        signUpInServer(signUpEmail.getText().toString(),
                      signUpFirstName.getText().toString(),
                      signUpLastName.getText().toString(),
                      signUpUserName.getText().toString(),
                      signUpPassword.getText().toString());
    }

    /**
     * Built when the activity object is created; it reads progressOverlay only when called, after
     * init has set it.
     */
    private Response.Listener<APIResponse> listenerGetUserTokenResponse = new Response.Listener<APIResponse>() {

        @Override
        public void onResponse(APIResponse response) {

            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);

            if (response.Result) {

                EditText signUpEmail = findViewById(R.id.signup_email_editText);
                // The token is stored under the entered email, with an empty second argument and
                // the server's ResultObject cast to a String.
                Authentication.storeToken(signUpEmail.getText().toString(), "", (String) response.ResultObject);

                Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                SignUpActivity.this.startActivity(intent);

                // finish removes the sign-up screen, so going back from MainActivity does not
                // return to it.
                finish();
            } else {

                // On a rejected sign-up, the server's message is shown and the button is
                // re-enabled so the user can correct the fields and retry.
                makeToast(response.getErrorMessage());

                findViewById(R.id.do_signup_button).setEnabled(true);
            }
        }
    };

    /**
     * Volley network or server errors land here instead of in the response listener.
     */
    private Response.ErrorListener listenerGetUserTokenError = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);

            makeToast(R.string.cannot_insert_new_user);

            findViewById(R.id.do_signup_button).setEnabled(true);
        }
    };

    /**
     * The APISignUp instance is not kept; the outcome reaches this screen only through the two
     * listener fields.
     */
    private void signUpInServer(String email, String firstName, String lastName, String userName, String password) {

        new APISignUp(email,
                     firstName,
                     lastName,
                     userName,
                     password,
                     listenerGetUserTokenResponse,
                     listenerGetUserTokenError);
    }
}

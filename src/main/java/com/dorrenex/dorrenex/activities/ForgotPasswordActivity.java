/*
 * Lets a user ask for a password reset email. init wires the keyboard Done or Enter action and the
 * button to doForgotPassword, which hides the keyboard, checks the address, disables the button,
 * shows the progress overlay and sends the request. A true result shows the server's message,
 * opens login and closes this screen; a false result or a network error hides the overlay, shows a
 * message and enables the button again for another try.
 */
package com.dorrenex.dorrenex.activities;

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
import com.dorrenex.dorrenex.modules.REST.APIForgotPassword;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.utils.StringUtils;
import com.dorrenex.dorrenex.utils.UIUtils;

public class ForgotPasswordActivity extends BaseActivity {

    private static final String TAG = "ForgotPasswordActivity";

    private View progressOverlay;

    /***
     *  Life cycle
     ***/
    @Override
    public void init() {
        progressOverlay = findViewById(R.id.progress_overlay);

        ProgressBar progress = findViewById(R.id.progress);

        progress.setIndeterminateDrawable(new DoubleBounce());
        EditText emailEditText = findViewById(R.id.email_forgotpassword_editText);

        //Apply font face
        emailEditText.setTypeface(Typeface.SANS_SERIF);

        //Add Done:
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    doForgotPassword();
                }
                // Returning false lets the system go on with its own handling of the action.
                return false;
            }
        });

        Button forgotPasswordButton = findViewById(R.id.do_forgotpassword_button);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doForgotPassword();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreen(this, TAG);
    }

    /***
     *  Actions and methods
     ***/
    private void doForgotPassword() {

        EditText emailEditText = findViewById(R.id.email_forgotpassword_editText);

        //Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);

        // Empty or malformed input stops here with a message and focus back on the field; nothing
        // is sent.
        if (emailEditText.length() < 1 || !StringUtils.isValidEmail(emailEditText.getText())) {
            makeToast(R.string.please_insert_valid_emal);
            emailEditText.requestFocus();
        } else {
            Button forgotPasswordButton = findViewById(R.id.do_forgotpassword_button);
            // Stays disabled until a listener answers, so no second request starts while one is
            // pending.
            forgotPasswordButton.setEnabled(false);

            UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

            //Send data to server
            sendRequestToServer(emailEditText.getText().toString());
        }
    }

    /***
     *  Connect to the server methods
     ***/
    private void sendRequestToServer(String email) {

        new APIForgotPassword(email,
                listenerForgotPasswordResponse, listenerForgotPasswordError);
    }

    /***
     *  Response listeners and error listeners
     ***/
    private Response.Listener<APIResponse> listenerForgotPasswordResponse = new Response.Listener<APIResponse>() {

        @Override
        public void onResponse(APIResponse response) {

            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);

            // A true Result moves to login; finish below removes this screen so back does not
            // return to it.
            if (response.Result) {
                makeToast(response.SuccessMessage);

                //Go to Login Activity
                Intent myIntent = new Intent(ForgotPasswordActivity.this, UserLoginActivity.class);
                startActivity(myIntent);
                finish();

            } else {
                makeToast(response.getErrorMessage());
                // Re-enabled so the user can correct the address and try again.
                Button forgotPasswordButton = findViewById(R.id.do_forgotpassword_button);
                forgotPasswordButton.setEnabled(true);
            }
        }
    };

    /**
     * Network failure gets the same recovery as a false Result but with a fixed message.
     */
    private Response.ErrorListener listenerForgotPasswordError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            makeToast(R.string.cannot_send_email_forgot_password);
            Button forgotPasswordButton = findViewById(R.id.do_forgotpassword_button);
            forgotPasswordButton.setEnabled(true);
        }
    };
}

/*
 * Runs the username and password login screen, and sends the user on to the sign-up or password
 * reset screens. A login checks that both fields are filled, disables the button, shows a progress
 * overlay and asks the server for a token. A successful reply stores the token, starts a gamer
 * data fetch and opens the main screen without waiting for that fetch. A failure hides the overlay
 * and enables the button again. The gamer data reply writes the rankings and tournaments to the
 * local database and publishes the parsed rankings to GlobalData.
 */
package com.dorrenex.dorrenex.activities;

import android.app.TaskStackBuilder;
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
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexGameTournament;
import com.dorrenex.dorrenex.models.DorrenexRankingGamer;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.REST.APIGetGamerEndpoint;
import com.dorrenex.dorrenex.modules.REST.APIGetUserToken;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexAdsManager;
import com.dorrenex.dorrenex.utils.GlobalData;
import com.dorrenex.dorrenex.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity
{
    private static final String TAG = "UserLoginActivity";
    /**
     * Overlay shown while the token request is out and hidden by both token listeners.
     */
    private View progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_user_login);

        init();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        GoogleAnalyticsManager.trackScreen(this, "UserLoginActivity");
    }

    @Override
    public void init()
    {
        progressOverlay = findViewById(R.id.progress_overlay);

        ProgressBar progressBar = findViewById(R.id.progress);
        DoubleBounce doubleBounce = new DoubleBounce();
        // DoubleBounce becomes the spinner drawing inside the progress overlay.
        progressBar.setIndeterminateDrawable(doubleBounce);

        EditText editTextEmail = findViewById(R.id.email_editText);
        editTextEmail.setTypeface(Typeface.SANS_SERIF);

        final EditText editTextPassword = findViewById(R.id.password_editText);
        editTextPassword.setTypeface(Typeface.SANS_SERIF);

        Button doLoginButton = findViewById(R.id.do_login_button);
        doLoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doLogin();
            }
        });

        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
            {
                // Enter on a hardware key, or the IME done action, submits the form, the same as
                // tapping the login button.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    doLogin();
                }

                // Returning false leaves the event unconsumed, so the system's own handling of the
                // action still runs.
                return false;
            }
        });

        TextView forgotPasswordTextView = findViewById(R.id.goto_forgot_password_textView);
        forgotPasswordTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goToForgotPassword();
            }
        });

        Button goToSignUpButton = findViewById(R.id.goto_sign_up_button);
        goToSignUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goToSignUp();
            }
        });
    }

    private void goToForgotPassword()
    {
        Intent forgotPasswordIntent = new Intent(UserLoginActivity.this, ForgotPasswordActivity.class);
        // addNextIntentWithParentStack also starts the target's declared parent activities, so
        // pressing back goes up that parent chain.
        TaskStackBuilder.create(this).addNextIntentWithParentStack(forgotPasswordIntent).startActivities();
    }

    private void goToSignUp()
    {
        Intent signUpIntent = new Intent(UserLoginActivity.this, SignUpActivity.class);
        TaskStackBuilder.create(this).addNextIntentWithParentStack(signUpIntent).startActivities();
    }

    private void doLogin()
    {
        String username, password;

        EditText editTextUsername = findViewById(R.id.email_editText);
        EditText editTextPassword = findViewById(R.id.password_editText);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden for both fields, because focus may be in either one when the
        // login starts.
        imm.hideSoftInputFromWindow(editTextUsername.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);

        // Check if the username was informed.
        if (editTextUsername.length() < 1)
        {
            makeToast(R.string.please_insert_username);
            editTextUsername.requestFocus();
            return;
        }

        // Check if the password was informed.
        if (editTextPassword.length() < 1)
        {
            makeToast(R.string.please_insert_password);
            editTextPassword.requestFocus();
            return;
        }

        Button doLoginButton = findViewById(R.id.do_login_button);
        // The button stays disabled until a token listener enables it again, so a second tap
        // cannot send a second request while one is in flight.
        doLoginButton.setEnabled(false);

        // Fades the overlay in to 0.4 over 200 ms.
        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

        // Finally do login and get user token from Server
        username = editTextUsername.getText().toString();
        password = editTextPassword.getText().toString();

        // The text is sent exactly as typed, without trimming.
        getUserTokenFromServer(username, password);
    }

    private void getUserTokenFromServer(String username, String password)
    {
        // The request is sent when the object is constructed, and its outcome comes back through
        // the two token listener fields.
        new APIGetUserToken(username, password, listenerGetUserTokenResponse, listenerGetUserTokenError);
    }

    private void getUserData()
    {
        // The username and token are read from storage, so this is only valid after storeToken has
        // run in the token listener.
        final DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        new APIGetGamerEndpoint(dorrenexToken.username, dorrenexToken.token, listenerGetUserDataResponse, listenerGetUserDataError);
    }

    // ---------------- LISTENERS --------------------------------------------------------------------

    private void updateTournaments(JSONObject jsonGamerData)
    {
        try
        {
            DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
            DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());

            // Each entry needs IdTournament, ApiLeagueId and TournamentName. The first entry
            // missing any of them stops the loop, and the entries already saved stay saved.
            JSONArray jsonTournaments = new JSONArray(jsonGamerData.get("Tournaments").toString());

            for (int i = 0, l = jsonTournaments.length(); i < l; i++)
            {
                JSONObject jsonTournament = jsonTournaments.getJSONObject(i);

                DorrenexGameTournament dorrenexGameTournament = new DorrenexGameTournament();
                dorrenexGameTournament.idTournament = jsonTournament.getInt("IdTournament");
                dorrenexGameTournament.apiLeagueId = jsonTournament.getInt("ApiLeagueId");
                dorrenexGameTournament.tournamentName = jsonTournament.getString("TournamentName");
                // idGames is reset to an empty string for every tournament written here.
                dorrenexGameTournament.idGames = "";
                dorrenexGameTournament.username = dorrenexToken.username;

                dbHelper.addOrUpdateDorrenexGameTournament(dorrenexToken.username, dorrenexGameTournament);
            }
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
    }
    
    private void updateRankingGamer()
    {
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        List<DorrenexToken> dorrenexTokenList = dbHelper.getDorrenexDataGamer(dorrenexToken.username);

        if (dorrenexTokenList != null)
        {
            try
            {
                // Reads the rankings from the first row just written by
                // listenerGetUserDataResponse, not from the reply itself.
                JSONArray jsonRankings = new JSONArray(dorrenexTokenList.get(0).rankingsJson);
                List<DorrenexRankingGamer> rankingGamerList = new ArrayList<>();

                for (int i = 0, l = jsonRankings.length(); i < l; i++)
                {
                    JSONObject jsonRanking = jsonRankings.getJSONObject(i);

                    int idGame = jsonRanking.getInt("idGame");
                    int idTournament = jsonRanking.getInt("idTournament");

                    // The constructor order is idGame, points, idTournament, idGamer; for example
                    // {"idGame":4,"points":1,"idTournament":9,"idGamer":"y"} becomes (4, 1, 9,
                    // "y").
                    rankingGamerList.add(new DorrenexRankingGamer(idGame, jsonRanking.getInt("points"), idTournament, jsonRanking.getString("idGamer")));
                }

                // The parsed list replaces the shared ranking list as a whole. A parse error skips
                // this line, so the earlier list stays.
                GlobalData.getInstance().setDorrenexRankingGamerList(rankingGamerList);
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    // ---------------- ASYNCK CALLS LISTENERS -------------------------------------------------------

    private Response.Listener<APIResponse> listenerGetUserTokenResponse = new Response.Listener<APIResponse>()
    {
        @Override
        public void onResponse(APIResponse response)
        {
            // The overlay is hidden first, whatever the result, with a 1 ms fade.
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);

            EditText editTextUsername = findViewById(R.id.email_editText);
            // The username is read from the field at reply time, and that value is the one stored
            // with the token.
            String username = editTextUsername.getText().toString();
            String token = (String) response.ResultObject;

            if (response.Result)
            {
                // A password login stores an empty social id.
                Authentication.storeToken(username, "", token);
                DorrenexAdsManager.GetData();
                // The gamer data fetch is only started here. The main screen opens and this
                // activity finishes without waiting for its reply.
                getUserData();

                startActivity(new Intent(UserLoginActivity.this, MainActivity.class));

                finish();
            }
            else
            {
                // A rejected login shows the server's message and enables the button again, so the
                // user can retry.
                makeToast(response.getErrorMessage());

                Button doLoginButton = findViewById(R.id.do_login_button);
                doLoginButton.setEnabled(true);
            }
        }
    };

    private Response.ErrorListener listenerGetUserTokenError = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // A transport failure hides the overlay, shows a fixed message and enables the button
            // again, so the user can retry.
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            makeToast(R.string.cannot_get_token_from_server);

            Button doLoginButton = findViewById(R.id.do_login_button);
            doLoginButton.setEnabled(true);
        }
    };

    private Response.Listener<APIResponse> listenerGetUserDataResponse = new Response.Listener<APIResponse>()
    {
        @Override
        public void onResponse(APIResponse response)
        {
            // A reply whose Result is false is ignored.
            if (response.Result)
            {
                DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
                DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());

                try
                {
                    JSONObject jsonGamerData = (JSONObject) response.ResultObject;

                    // Update Gamer User
                    DorrenexToken dorrenexTokenNew = new DorrenexToken(dorrenexToken.token, dorrenexToken.username, dorrenexToken.socialid, jsonGamerData.get("Rankings").toString());
                    // Only the rankings text changes; the stored token, username and social id are
                    // copied unchanged.
                    dbHelper.addOrUpdateDorrenexToken(dorrenexTokenNew);

                    // Update Tournaments
                    updateTournaments(jsonGamerData);

                    // This must follow the database write, because updateRankingGamer reads the
                    // rankings from the stored row.
                    updateRankingGamer();
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * A failed gamer data request is ignored, and no local data changes.
     */
    private Response.ErrorListener listenerGetUserDataError = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {

        }
    };
}

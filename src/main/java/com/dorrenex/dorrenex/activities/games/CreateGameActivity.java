/*
 * Lets the user name a new game, pick a tournament and choose its visibility, then sends it to the
 * server. init loads tournaments through APIGetTournaments; its listener fills spinnerMap (id to
 * description) and the spinner with the descriptions. doCreateGame checks the inputs, maps the
 * chosen description back to an id and calls APICreateGame. The create button is disabled while
 * that request runs; failure paths enable it again, and success clears the cached games and closes
 * the screen. Each request shows the progress overlay and each listener hides it.
 */
package com.dorrenex.dorrenex.activities.games;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.REST.APICreateGame;
import com.dorrenex.dorrenex.modules.REST.APIGetTournaments;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateGameActivity extends BaseActivity {
    private static final String TAG = CreateGameActivity.class.getSimpleName();

    private View progressOverlay;
    /**
     * Tournament id to description, rebuilt on each successful tournaments load; doCreateGame
     * reads it backwards to turn the spinner text into an id.
     */
    private HashMap<Integer, String> spinnerMap;

    /**
     * Expects a JSON object whose "Tournament" array holds objects with "Id" and "Description".
     */
    private Response.Listener<APIResponse> listenerGetTournamentsResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);

            if (response.Result) {

                try {

                    // ResultObject is cast to String and parsed as JSON; a body that is not valid
                    // JSON or lacks a field lands in the JSONException branch.
                    String resultString = (String) response.ResultObject;

                    JSONObject tournamentsObject = new JSONObject(resultString);
                    JSONArray tournamentList = tournamentsObject.getJSONArray("Tournament");
                    List<String> tournamentArrayList = new ArrayList<String>();

                    // A fresh map replaces the old one, so a reload drops tournaments the server
                    // no longer lists.
                    spinnerMap = new HashMap<Integer, String>();

                    for (int i = 0; i < tournamentList.length(); i++) {
                        JSONObject tournamentObject = tournamentList.getJSONObject(i);
                        int tournamentID = tournamentObject.getInt("Id");
                        String tournamentDescription = tournamentObject.getString("Description");
                        tournamentArrayList.add(tournamentDescription);

                        spinnerMap.put(tournamentID, tournamentDescription);
                    }

                    // List order matches the server's array order, and only descriptions are
                    // shown; the ids stay in spinnerMap.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, tournamentArrayList);
                    adapter.setDropDownViewResource(R.layout.spinner_item);

                    Spinner tournamentsSpinner = findViewById(R.id.tournaments_spinner);
                    // The adapter is set only after spinnerMap is filled, so whenever the spinner
                    // has a selection the map is not null.
                    tournamentsSpinner.setAdapter(adapter);

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    DorrenexDiagnostics.LogException(TAG, e);

                    makeToast(R.string.cannot_get_data_tournaments);
                }

            } else {
                makeToast(response.getErrorMessage());
            }

        }
    };
    /**
     * The spinner then has no items, so a later create attempt stops at the null-selection check
     * in doCreateGame.
     */
    private Response.ErrorListener listenerGetTournamentsError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            makeToast(R.string.cannot_get_data_list_tournaments);
        }
    };

    private Response.Listener<APIResponse> listenerCreateGameResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);

            if (response.Result) {
                makeToast(response.SuccessMessage);

                // The new game makes the stored list of the user's games out of date, so both the
                // in-memory copy and this gamer's database rows are cleared before the screen
                // closes.
                DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
                DorrenexApplication.getInstance().dorrenexMyGames = null;
                DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext()).deleteGamesByGamer(dorrenexToken);

                CreateGameActivity.this.finish();
            } else {
                // Re-enabled so the user can correct the input and retry; doCreateGame disabled it
                // before sending.
                Button doCreateGameButton = findViewById(R.id.do_creategame_button);
                doCreateGameButton.setEnabled(true);

                makeToast(response.getErrorMessage());
            }
        }
    };
    private Response.ErrorListener listenerCreateGameError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Button doCreateGameButton = findViewById(R.id.do_creategame_button);
            doCreateGameButton.setEnabled(true);

            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            makeToast(R.string.cannot_create_game);
        }
    };

    @Override
    public void init() {
        progressOverlay = findViewById(R.id.progress_overlay);

        ProgressBar progressSpinkit = findViewById(R.id.progress);
        progressSpinkit.setIndeterminateDrawable(new DoubleBounce());

        // Started before the click listener is set; the button works at once, and until the list
        // arrives the spinner is empty and doCreateGame stops at the selection check.
        getTournaments();

        Button doCreateGameButton = findViewById(R.id.do_creategame_button);
        doCreateGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCreateGame();
            }
        });

        Spinner spinner = findViewById(R.id.tournaments_spinner);
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.dorrenexLightBlue), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init, which looks up views with findViewById.
        setContentView(R.layout.activity_create_game);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreen(this, "CreateGameActivity");
    }

    private void getTournaments() {
        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

        new APIGetTournaments(listenerGetTournamentsResponse, listenerGetTournamentsError);
    }

    private void doCreateGame() {
        EditText gameNameEditText = findViewById(R.id.game_name_editText);
        Spinner gameTournamentsSpinner = findViewById(R.id.tournaments_spinner);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, so it closes even when validation fails below.
        imm.hideSoftInputFromWindow(gameNameEditText.getWindowToken(), 0);

        // length counts characters, so a name made only of spaces passes this check.
        if (gameNameEditText.length() < 1) {
            makeToast(R.string.please_add_name_group);
            gameNameEditText.requestFocus();
            return;
        }

        if (gameTournamentsSpinner.getSelectedItem() == null) {
            makeToast(R.string.we_cannot_know_tournament);
            return;
        }

        // Stays -1 if no map entry matches the selected text.
        Integer tournamentID = -1;
        String tournamentFullName = gameTournamentsSpinner.getSelectedItem().toString();

        // Linear scan from description to id, e.g. map {3: "Liga", 7: "Copa"} and selection "Copa"
        // give 7.
        for (Map.Entry<Integer, String> entry : spinnerMap.entrySet()) {
            if (entry.getValue().equals(tournamentFullName)) {
                tournamentID = entry.getKey();
            }
        }

        ToggleButton newgameVisibilityToggle = findViewById(R.id.newgame_visibility_toggleButton);
        boolean gameVisibility = newgameVisibilityToggle.isChecked();

        Button doCreateGameButton = findViewById(R.id.do_creategame_button);
        // Disabled before sending so a second tap cannot submit the same game twice; the create
        // listeners re-enable it on failure.
        doCreateGameButton.setEnabled(false);

        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

        // The API takes visibility as an int: a checked toggle gives 1, an unchecked one 0.
        int isPublicGame = gameVisibility ? 1 : 0;
        createGameInServer(gameNameEditText.getText().toString(), isPublicGame, tournamentID);
    }

    private void createGameInServer(final String gameName, final int gameIsPublic, final int selectedTournamentId) {
        new APICreateGame(gameName, gameIsPublic, selectedTournamentId, listenerCreateGameResponse, listenerCreateGameError);
    }
}

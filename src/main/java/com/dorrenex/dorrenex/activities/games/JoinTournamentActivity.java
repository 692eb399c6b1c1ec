/*
 * Lets the user pick a tournament for the game passed in the launching intent and adds the game to
 * it. init reads the game, wires the button and spinner, then calls loadData, which shows the
 * progress overlay and requests the tournament list. The list listener fills the spinner with
 * descriptions and spinnerMap with id-to-description pairs. Pressing the button maps the chosen
 * description back to an id through spinnerMap and sends the add request; its success listener
 * closes the activity with RESULT_OK. Before the list loads the spinner has no items, so the
 * button only shows a toast.
 */
package com.dorrenex.dorrenex.activities.games;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.modules.REST.APIAddTournamentToGame;
import com.dorrenex.dorrenex.modules.REST.APIGetTournaments;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.utils.StringUtils;
import com.dorrenex.dorrenex.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinTournamentActivity extends BaseActivity {

    private static final String TAG = "JoinTournamentActivity";

    private DorrenexGame dorrenexGame;
    /**
     * Tournament id to description, in the text shown by the spinner; rebuilt on each successful
     * list response and read only to turn the selected description back into an id.
     */
    private HashMap<Integer, String> spinnerMap;
    private View progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_tournament);
        setTitle("");
        // Touching outside the window closes the activity without a result, which only has an
        // effect when the window floats as a dialog.
        setFinishOnTouchOutside(true);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsManager.trackScreen(this, "JoinTournamentActivity");
    }

    @Override
    public void init() {
        getWindow().setBackgroundDrawableResource(R.color.dorrenexRed);

        progressOverlay = findViewById(R.id.progress_overlay);

        ProgressBar progressBar = findViewById(R.id.progress);
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);

        // dorrenexGame stays null when the extra is missing; the instruction text below
        // dereferences it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("dorrenexGame")) {
                dorrenexGame = (DorrenexGame) extras.getSerializable("dorrenexGame");
            }
        }

        Button doJoinTournamentButton = findViewById(R.id.do_join_tournament_button);
        doJoinTournamentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doJoinTournament();
            }
        });

        Spinner tournamentsSpinner = findViewById(R.id.tournaments_spinner);
        // SRC_ATOP tints the drawn part of the spinner background, including its arrow, with the
        // light blue colour.
        tournamentsSpinner.getBackground().setColorFilter(getResources().getColor(R.color.dorrenexLightBlue), PorterDuff.Mode.SRC_ATOP);

        TextView instructionsTextView = findViewById(R.id.joinTournamentInstructionsTextView);
        // The launching intent is expected to carry "dorrenexGame". Its name is appended to the
        // instruction text already in the layout.
        instructionsTextView.setText(String.format("%s %s", instructionsTextView.getText(), dorrenexGame.name));

        loadData();
    }

    private void loadData() {
        // The overlay is shown before the list request, and both list callbacks hide it again.
        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
        getDataFromCloud();
    }

    private void doJoinTournament() {
        Spinner tournamentsSpinner = findViewById(R.id.tournaments_spinner);
        if (tournamentsSpinner == null) {
            makeToast(R.string.we_cannot_know_tournament_selected);
        } else if(tournamentsSpinner.getSelectedItem() == null) {
            makeToast(R.string.we_cannot_know_tournament);
        } else {

            String tournamentSelectedString = tournamentsSpinner.getSelectedItem().toString();
            // Stays -1 when no description matches, and that value is then sent as the tournament
            // id.
            Integer tournamentSelectedId = -1;
            // Reverse lookup by text: when several ids share the description, whichever entry the
            // HashMap yields last wins, and its iteration order is unspecified.
            for (Map.Entry<Integer, String> entry : spinnerMap.entrySet()) {
                if (entry.getValue().equals(tournamentSelectedString)) {
                    tournamentSelectedId = entry.getKey();
                }
            }

            // Only the constructor is called here; the outcome arrives through the listener pair
            // passed to it.
            new APIAddTournamentToGame(dorrenexGame.id, tournamentSelectedId, listenerAddTournamentToGameResponse, listenerAddTournamentToGameError);
        }
    }

    private void getDataFromCloud() {
        new APIGetTournaments(listenerGetTournamentsResponse, listenerGetTournamentsError);
    }

    private void finishWithResult() {
        Intent returnIntent = new Intent();

        // The returned intent has no extras, so the caller learns only that the join succeeded.
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    // Listeners -------------------------------------------------------------------------------------------------------------------------------------------

    private Response.Listener<APIResponse> listenerGetTournamentsResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {

            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);

            // With Result false the server's error message is shown and the spinner keeps whatever
            // it held before.
            if (response.Result) {
                try {

                    // Expected shape, for example {"Tournament":[{"Id":7,"Description":"Liga
                    // A"}]}, which shows "Liga A" in the spinner and maps 7 to "Liga A".
                    String resultObject = (String) response.ResultObject;
                    JSONObject jsonObject = new JSONObject(resultObject);
                    JSONArray jsonTournamentsArray = jsonObject.getJSONArray("Tournament");

                    List<String> spinnerArray = new ArrayList<String>();
                    // The map is replaced before the loop, so a parse error partway through leaves
                    // it holding only the entries read before the error.
                    spinnerMap = new HashMap<Integer, String>();

                    for (int i = 0; i < jsonTournamentsArray.length(); i++) {

                        JSONObject tournamentJSONObject = jsonTournamentsArray.getJSONObject(i);

                        Integer tournamentId = tournamentJSONObject.getInt("Id");
                        String tournamentDescription = tournamentJSONObject.getString("Description");

                        // Spinner rows follow the JSON array order; a repeated Id overwrites its
                        // map entry but still adds a second row.
                        spinnerArray.add(tournamentDescription);
                        spinnerMap.put(tournamentId, tournamentDescription);
                    }

                    // The same row layout serves both the closed spinner and its drop-down list.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, spinnerArray);
                    adapter.setDropDownViewResource(R.layout.spinner_item);

                    Spinner tournamentsSpinner = findViewById(R.id.tournaments_spinner);
                    tournamentsSpinner.setAdapter(adapter);

                } catch (JSONException e) {
                    // Missing keys or malformed JSON end here; no new adapter is set, so the
                    // spinner keeps its previous contents.
                    Log.e(TAG, e.getMessage(), e);
                    DorrenexDiagnostics.LogException(TAG, e);
                    makeToast(R.string.cannot_get_data_tournaments);
                }
            } else {
                makeToast(response.getErrorMessage());
            }
        }
    };

    private Response.ErrorListener listenerGetTournamentsError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network or HTTP-level failure, as opposed to a server reply with Result false.
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            makeToast(R.string.cannot_get_data_list_tournaments);
        }
    };

    private Response.Listener<APIResponse> listenerAddTournamentToGameResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {

            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);

            if (response.Result) {
                if (!StringUtils.isNullOrEmpty(response.SuccessMessage)) {
                    makeToast(response.SuccessMessage);
                }
                // Any non-empty success message is shown before the activity closes with
                // RESULT_OK.
                finishWithResult();
            } else {
                // The activity stays open, so the user can choose again and retry.
                makeToast(response.getErrorMessage());
            }
        }
    };

    private Response.ErrorListener listenerAddTournamentToGameError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network or HTTP-level failure of the add request; the activity stays open.
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            makeToast(R.string.cannot_register_user_data);
        }
    };
}

/*
 * Lets the user join a game either by typing its code or by picking one from a grid of public
 * games loaded from the server. onCreate builds the views, then loadPublicGames calls
 * APIGetPublicGames; its listener parses the array, drops duplicates, sorts by player count and
 * hands the list to displayPublicGames. Both ways of joining end in joinGameInServer and share one
 * pair of listeners: success clears the cached games and closes the screen, failure shows a
 * message and enables the join button again. publicGamesList is shared between the parsing
 * listener and the grid's click handler.
 */
package com.dorrenex.dorrenex.activities.games;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.adapters.PublicGamesGrid;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexPublicGame;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.REST.APIGetPublicGames;
import com.dorrenex.dorrenex.modules.REST.APIJoinGame;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinGameActivity extends BaseActivity {
    private static final String TAG = JoinGameActivity.class.getSimpleName();

    private View progressOverlay;
    /**
     * Filled by the public games listener and handed as-is to the grid adapter, so a grid position
     * is also an index into this list.
     */
    private List<DorrenexPublicGame> publicGamesList;

    /**
     * Expects a JSON array of objects with id, promoted, name, logo, countOfGamers and guid; guid
     * becomes the code sent when joining.
     */
    private Response.Listener<APIResponse> listenerGetPublicGamesResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            // When Result is false only the overlay is hidden; the grid is not changed and no
            // message appears.
            if (response.Result) {
                try {
                    // Built as a new list, so the field only ever holds the games of one response.
                    publicGamesList = new ArrayList<DorrenexPublicGame>();

                    String resultString = (String) response.ResultObject;
                    JSONArray publicGameListResponse = new JSONArray(resultString);

                    for (int i = 0; i < publicGameListResponse.length(); i++) {
                        JSONObject pubGameObject = publicGameListResponse.getJSONObject(i);

                        DorrenexPublicGame pubGame = new DorrenexPublicGame();
                        pubGame.id = pubGameObject.getInt("id");
                        pubGame.promoted = pubGameObject.getInt("promoted");
                        pubGame.name = pubGameObject.getString("name");
                        pubGame.logo = pubGameObject.getString("logo");
                        pubGame.countOfGamers = pubGameObject.getInt("countOfGamers");
                        pubGame.code = pubGameObject.getString("guid");

                        // Duplicates are detected through DorrenexPublicGame.equals. contains scans
                        // the whole list, so this step grows quadratically with the number of
                        // games.
                        if (!publicGamesList.contains(pubGame)) {
                            publicGamesList.add(pubGame);
                        }
                    }

                    // Sorts by countOfGamers, largest first, because o2 is compared with o1:
                    // counts 4, 12, 7 become 12, 7, 4.
                    Collections.sort(publicGamesList, new Comparator<DorrenexPublicGame>() {
                        @Override
                        public int compare(DorrenexPublicGame o1, DorrenexPublicGame o2) {
                            return o2.countOfGamers.compareTo(o1.countOfGamers);
                        }
                    });

                    displayPublicGames();

                } catch (JSONException e) {
                    Log.e(TAG, "Error trying to get Public Games", e);
                    DorrenexDiagnostics.LogException(TAG, e);
                }
            }
        }
    };
    private Response.ErrorListener listenerGetPublicGamesError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            Log.e(TAG, "Error trying to get Public Games", error);
            DorrenexDiagnostics.LogException(TAG, error);

            makeToast(R.string.cannot_get_data_public_groups);
        }
    };

    private Response.Listener<APIResponse> listenerJoinGameResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            if (response.Result) {
                DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
                // Joining changes the user's list of games, so the in-memory copy and this gamer's
                // stored rows are dropped before the screen closes.
                DorrenexApplication.getInstance().dorrenexMyGames = null;
                DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext()).deleteGamesByGamer(dorrenexToken);

                JoinGameActivity.this.finish();
            } else {
                makeToast(response.getErrorMessage());

                // The typed-code path disabled this button; it is re-enabled here even when the
                // join came from the public grid, where it was never disabled.
                Button doJoinGameButton = findViewById(R.id.do_joingame_button);
                doJoinGameButton.setEnabled(true);
            }
        }
    };
    private Response.ErrorListener listenerJoinGameError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            makeToast(R.string.cannot_insert_into_group);

            Button doJoinGameButton = findViewById(R.id.do_joingame_button);
            doJoinGameButton.setEnabled(true);
        }
    };

    @Override
    public void init() {
        progressOverlay = findViewById(R.id.progress_overlay);

        ProgressBar progressSpinkit = findViewById(R.id.progress);
        progressSpinkit.setIndeterminateDrawable(new DoubleBounce());

        Button doJoinGameButton = findViewById(R.id.do_joingame_button);
        doJoinGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doJoinGame();
            }
        });

        EditText gameCodeEditText = findViewById(R.id.game_code_editText);
        gameCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                // Joins on a hardware Enter key or the keyboard's Done action; returning false
                // leaves the event unconsumed, so default handling still runs.
                if (((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionID == EditorInfo.IME_ACTION_DONE)) {
                    doJoinGame();
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_game);

        init();

        // Keeps the soft keyboard closed when the screen opens, so it does not appear on arrival.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Called after init so progressOverlay is set before loadPublicGames shows it.
        loadPublicGames();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreen(this, "JoinGameActivity");
    }

    private void doJoinGame() {
        EditText gameCodeEditText = findViewById(R.id.game_code_editText);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(gameCodeEditText.getWindowToken(), 0);

        // An empty code stops here with the button still enabled; length counts characters, so
        // spaces alone pass.
        if (gameCodeEditText.length() < 1) {
            makeToast(R.string.please_insert_game_code);
            return;
        }

        Button doJoinGameButton = findViewById(R.id.do_joingame_button);
        // Disabled while the request runs so the same code is not sent twice; both join listeners
        // re-enable it on failure.
        doJoinGameButton.setEnabled(false);

        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

        joinGameInServer(gameCodeEditText.getText().toString());
    }

    /**
     * Used by the grid's confirm dialog; unlike doJoinGame it does not touch the join button and
     * checks nothing, the code coming from the parsed guid.
     */
    private void doJoinPublicGame(String publicGameCode) {
        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

        joinGameInServer(publicGameCode);
    }

    private void loadPublicGames() {
        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

        new APIGetPublicGames(listenerGetPublicGamesResponse, listenerGetPublicGamesError);
    }

    private void displayPublicGames() {
        // Null until a successful response has been parsed; the only caller in this class runs
        // right after the list is built.
        if (publicGamesList == null) return;

        PublicGamesGrid publicGamesAdapter = new PublicGamesGrid(this, publicGamesList);
        GridView gridView = findViewById(R.id.public_games_grid);
        // Brought to the front so it is drawn above overlapping sibling views in the layout.
        gridView.bringToFront();
        gridView.setAdapter(publicGamesAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so it picks the
                // tapped game.
                final DorrenexPublicGame selectedDorrenexPublicGame = JoinGameActivity.this.publicGamesList.get(position);
                String message = String.format("Confirma que deseas unirte al grupo público: %s", selectedDorrenexPublicGame.name);

                AlertDialog.Builder builder = new AlertDialog.Builder(JoinGameActivity.this, R.style.AlertDialogStyle);
                builder.setTitle("¿Continuamos?");
                builder.setMessage(message);

                // Only this button sends the join request; Cancel just closes the dialog.
                builder.setPositiveButton("Sí, quiero unirme", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String publicGameCode = selectedDorrenexPublicGame.code;
                        JoinGameActivity.this.doJoinPublicGame(publicGameCode);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
    }

    private void joinGameInServer(final String gameCode) {
        // Both join paths end here; the result comes back through the shared join listeners above.
        new APIJoinGame(gameCode, listenerJoinGameResponse, listenerJoinGameError);
    }
}

/*
 * Shows the matches a user can add predictions for, one tournament at a time, picked from a
 * spinner. On creation filterData reads the user's tournaments from the local database and keeps
 * those with ranking data; if none are stored it asks the server once, and the tournaments
 * response refills the database and calls filterData again. chargeInterfaceTournament then fills
 * the spinner, restores the last chosen tournament from preferences, and loadTournamentMatches
 * shows its matches from an application-wide cache, else the database, else the server.
 * Pull-to-refresh requests both tournaments and matches again; the matches response replaces the
 * stored matches for gameId and rebuilds the list.
 */
package com.dorrenex.dorrenex.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.adapters.AddPredictionRecyclerViewAdapter;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexGameTournament;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.models.DorrenexRankingGamer;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.REST.APIGetTournamentsByGamer;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.REST.ApiGetCurrentMatchesByTournaments;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexUserManager;
import com.dorrenex.dorrenex.utils.UIUtils;
import com.dorrenex.dorrenex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPredictionsActivity extends BaseActivity {
    private static final String TAG = AddPredictionsActivity.class.getName();
    /**
     * Set once this screen has asked the server for tournaments, so filterData asks only once per
     * visit when the database holds no tournaments.
     */
    private Boolean FLAG_SEND_TO_SERVER = false;
    /**
     * Preferences key under which loadTournamentMatches saves the chosen tournament id and
     * chargeInterfaceTournament reads it back.
     */
    private String LAST_SELECTED_TOURNAMENT_KEY = "LAST_SELECTED_TOURNAMENT_MATCHES";
    /**
     * Matches from the latest server response, already narrowed to selectedTournament and sorted
     * by date.
     */
    private List<DorrenexMatch> dataMatches;
    /**
     * Tournaments the user can pick; filterData rebuilds it from the database with only
     * tournaments that have ranking data, and the tournaments response replaces it with the server
     * list before calling filterData.
     */
    private List<DorrenexGameTournament> data;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    private View progressOverlay;
    private MaterialSpinner tournamentsSpinner;
    private List<String> tournamentsList;
    /**
     * Id of the tournament on screen; -1 means none, and then getMatchesFilteredByTournament
     * passes matches through unfiltered.
     */
    private int selectedTournament;
    /**
     * Tournament id to name, built by chargeInterfaceTournament; the spinner holds only names, so
     * this map turns a picked name back into an id and an id into a spinner position.
     */
    private Map<Integer, String> tournaments = new HashMap<>();
    private DorrenexDatabaseHelper databaseHelper;

    /**
     * Game whose matches are read, deleted and stored; set by loadTournamentMatches through
     * getGameId and -1 before that.
     */
    private int gameId = -1;

    /**
     * Handles the current-matches request: writes each returned match to the database under
     * gameId, then shows the ones of selectedTournament sorted by date.
     */
    private Response.Listener<APIResponse> listenerGetCurrentMatchesResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            swipeContainer.setRefreshing(false);

            // A missing or false Result leaves both the stored matches and the list on screen
            // unchanged.
            if (response == null || response.Result == null || !response.Result)
                return;

            try {
                DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
                // Old matches for the game go before the loop, so matches the server no longer
                // returns do not stay in the database.
                dorrenexDatabaseHelper.deleteDorrenexMatchesByGame(gameId);
                List<DorrenexMatch> newMatches = new ArrayList<>();
                // ResultObject is read as a JSON array string of match objects; a missing key or
                // wrong type throws JSONException, caught below, and matches written before the
                // failing item stay stored.
                String json = (String) response.ResultObject;
                JSONArray jsonArrayMatches = new JSONArray(json);

                for (int i = 0; i < jsonArrayMatches.length(); i++) {
                    JSONObject jsonItemMatch = jsonArrayMatches.getJSONObject(i);

                    DorrenexMatch dorrenexMatch = new DorrenexMatch();
                    dorrenexMatch.id = jsonItemMatch.getInt("Id");
                    dorrenexMatch.idGame = gameId;
                    dorrenexMatch.status = jsonItemMatch.getInt("Status");
                    dorrenexMatch.type = jsonItemMatch.getInt("Type");
                    dorrenexMatch.idTournament = jsonItemMatch.getInt("IdTournament");
                    dorrenexMatch.isoDate = jsonItemMatch.getString("Date");
                    dorrenexMatch.team1Code = jsonItemMatch.getString("Team1Code");
                    dorrenexMatch.team2Code = jsonItemMatch.getString("Team2Code");
                    dorrenexMatch.team1Name = jsonItemMatch.getString("Team1Name");
                    dorrenexMatch.team2Name = jsonItemMatch.getString("Team2Name");
                    dorrenexMatch.score1 = jsonItemMatch.getInt("ScoreTeam1");
                    dorrenexMatch.score2 = jsonItemMatch.getInt("ScoreTeam2");
                    dorrenexMatch.applied = false;

                    dorrenexMatch.apiFixtureId = jsonItemMatch.getInt("ApiFixtureId");
                    dorrenexMatch.apiLeagueId = jsonItemMatch.getInt("ApiLeagueId");
                    dorrenexMatch.team1ApiId = jsonItemMatch.getInt("Team1ApiId");
                    dorrenexMatch.team2ApiId = jsonItemMatch.getInt("Team2ApiId");


                    dorrenexDatabaseHelper.addOrUpdateDorrenexMatch(gameId, dorrenexMatch);
                    newMatches.add(dorrenexMatch);
                }

                // Keeps only the selected tournament's matches; with selectedTournament -1 the
                // whole list is kept.
                dataMatches = getMatchesFilteredByTournament(newMatches);
                checkCalendarPermission();
                // Earliest first by dateToCompare, the same order getMatches gives.
                Collections.sort(dataMatches, new Comparator<DorrenexMatch>() {
                    @Override
                    public int compare(DorrenexMatch lhs, DorrenexMatch rhs) {
                        return lhs.dateToCompare().compareTo(rhs.dateToCompare());
                    }
                });

                AddPredictionRecyclerViewAdapter addPredictionRecyclerViewAdapter = new
                        AddPredictionRecyclerViewAdapter(AddPredictionsActivity.this, dataMatches, gameId);

                recyclerView.setAdapter(addPredictionRecyclerViewAdapter);
                recyclerView.invalidate();
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                DorrenexDiagnostics.LogException(TAG, e);
                makeToast(R.string.error_message_cannot_get_data_dorrenex_match);
            }
        }
    };

    /**
     * Network failure of the matches request stops the refresh indicator and shows an error,
     * leaving the current list as it is.
     */
    private Response.ErrorListener listenerCurrentMatchesError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            swipeContainer.setRefreshing(false);
            makeToast(R.string.error_message_error_get_data_dorrenex_match);
        }
    };

    /**
     * Handles the tournaments request: a false Result means the user belongs to no group and a
     * dialog closes the screen; otherwise the tournaments are stored for the user and filterData
     * reloads them from the database.
     */
    private Response.Listener<APIResponse> listenerGetTournamentsByGamerResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            swipeContainer.setRefreshing(false);

            if (response.Result == null || !response.Result) {
                swipeContainer.setRefreshing(false);
                createDialogInfoNotGroups();
                return;
            }

            try {
                DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
                DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
                // Stored tournaments for this user and selectedTournament are cleared before the
                // new list is written.
                dorrenexDatabaseHelper.deleteDorrenexGameTournament(dorrenexToken.username, selectedTournament);
                data = new ArrayList<>();
                String json = (String) response.ResultObject;
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DorrenexGameTournament dorrenexGameTournament = new DorrenexGameTournament();
                    dorrenexGameTournament.idTournament = jsonObject.getInt("IdTournament");
                    dorrenexGameTournament.apiLeagueId = jsonObject.getInt("ApiLeagueId");
                    dorrenexGameTournament.tournamentName = jsonObject.getString("TournamentName");
                    dorrenexGameTournament.idGames = "";

                    dorrenexDatabaseHelper.addOrUpdateDorrenexGameTournament(dorrenexToken.username, dorrenexGameTournament);
                    data.add(dorrenexGameTournament);
                }

                // filterData reads back from the database, not from this list, and replaces data
                // with the tournaments that have ranking data; FLAG_SEND_TO_SERVER is already
                // true, so an empty result does not ask the server again.
                filterData();
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                DorrenexDiagnostics.LogException(TAG, e);
                makeToast(R.string.error_message_cannot_get_data_rankings);
            }
        }
    };

    /**
     * Network failure of the tournaments request: stops the refresh indicator and shows an error,
     * keeping the current spinner.
     */
    private Response.ErrorListener listenerGetTournamentsByGamerError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            swipeContainer.setRefreshing(false);
            makeToast(R.string.error_message_error_get_data_rankings);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_predictions);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreen(this, "AddPredictionsActivity");
    }

    @Override
    public void init() {
        recyclerView = findViewById(R.id.listMatches);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressOverlay = findViewById(R.id.progress_overlay);
        tournamentsSpinner = findViewById(R.id.tournamentsSpinner);
        // A pick gives only a name; it is mapped back to an id, which loadTournamentMatches saves
        // and shows.
        tournamentsSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                selectedTournament = getTournamentIdByName(item);
                loadTournamentMatches(selectedTournament);
            }
        });

        setupSwipeRefresh();

        loadTournaments();

        // The info dialog keeps appearing until its OK button records that it was seen.
        if (!DorrenexUserManager.getInstance().getStatusPreferencesMessage()) {
            createDialogInfo();
        }
    }

    private void setupSwipeRefresh() {
        swipeContainer = findViewById(R.id.swipeContainer);
        // Refresh sends both requests at once and each response stops the indicator;
        // getMatchesFromServer uses data as it is now, before the tournaments response replaces
        // it.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllTournamentsFromServer();
                getMatchesFromServer();
            }
        });
        UIUtils.configureSwipeRefresh(swipeContainer);
    }

    /**
     * Saves tournamentId as the last choice, selects it in the spinner and shows its matches from
     * cache or database. When neither holds matches for gameId, getMatches starts a server request
     * and returns null, so the list starts empty and the response fills it.
     */
    private void loadTournamentMatches(int tournamentId) {
        //Save last selected tournament
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(LAST_SELECTED_TOURNAMENT_KEY, tournamentId);
            editor.apply();
        }

        //Set the value on the spinner
        setSelectedOnSpinner(tournamentId);

        //Load the tournament matches
        gameId = getGameId(tournamentId);
        List<DorrenexMatch> dataMatches = getMatches();
        List<DorrenexMatch> matchesFilteredByTournament =
                getMatchesFilteredByTournament(dataMatches);

        AddPredictionRecyclerViewAdapter addPredictionRecyclerViewAdapter = new AddPredictionRecyclerViewAdapter(this, matchesFilteredByTournament, gameId);

        recyclerView.setAdapter(addPredictionRecyclerViewAdapter);
    }

    /**
     * Finds the spinner position whose name maps to tournamentId. Example: items ["A","B"],
     * tournaments {3:"A",7:"B"}, tournamentId 7: at x=0 the id is 3, so index 0 is set; at x=1 the
     * id is 7, so index 1 is set and the method returns.
     */
    private void setSelectedOnSpinner(int tournamentId) {
        List items = tournamentsSpinner.getItems();

        if (items == null) {
            return;
        }

        for (int x = 0; x < items.size(); x++) {
            String itemName = (String) items.get(x);

            for (Map.Entry<Integer, String> tournament : tournaments.entrySet()) {
                if (tournament.getValue().equals(itemName)) {
                    Integer itemId = tournament.getKey();

                    if (itemId == tournamentId) {
                        tournamentsSpinner.setSelectedIndex(x);
                        return;
                    }
                }
            }
            // Set after every item that does not match, so with no match at all the first item
            // ends up selected.
            tournamentsSpinner.setSelectedIndex(0);
        }
    }

    /**
     * Linear scan from name to id; if two tournaments share a name, the first in map iteration
     * order wins, and -1 comes back when none matches.
     */
    private int getTournamentIdByName(String tournamentName) {
        for (int i = 0; i < tournaments.size(); i++) {
            Integer key = (Integer) tournaments.keySet().toArray()[i];

            if (tournaments.get(key).equals(tournamentName))
                return key;
        }

        return -1;
    }

    /**
     * The overlay shown here is hidden by chargeInterfaceTournament once tournaments are on
     * screen.
     */
    private void loadTournaments() {
        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);

        //Check if we already have data
        databaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());

        // filterData reads through databaseHelper, so it must run after the helper is assigned
        // above.
        filterData();
    }

    /**
     * Builds tournaments from data, keeping the first name seen per id, hides the overlay,
     * restores the last chosen tournament or falls back to the first map key, fills the spinner
     * with names in alphabetical order and loads the matches.
     */
    private void chargeInterfaceTournament() {
        if (data != null) {
            tournaments = new HashMap<>();

            for (DorrenexGameTournament dorrenexGameTournament : data) {
                if (!tournaments.containsKey(dorrenexGameTournament.idTournament))
                    tournaments.put(dorrenexGameTournament.idTournament, dorrenexGameTournament.tournamentName);
            }
        }

        UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // A saved id is taken as it is, without checking it against tournaments.
            selectedTournament = prefs.getInt(LAST_SELECTED_TOURNAMENT_KEY, -1);
        }

        if (selectedTournament == -1) {
            if (tournaments != null && tournaments.size() > 0) {
                // First key in HashMap iteration order, which need not be the first name in the
                // sorted spinner.
                selectedTournament = (Integer) tournaments.keySet().toArray()[0];
            }
        }

        tournamentsList = getTournamentsNames();

        tournamentsSpinner.setItems(tournamentsList.toArray());
        loadTournamentMatches(selectedTournament);
    }

    private int getGameId(int tournamentId) {
        int gameId = -1;

        if (data == null) {
            return gameId;
        }

        for (DorrenexGameTournament dorrenexGameTournament : data) {
            if (dorrenexGameTournament.idTournament == tournamentId)
                return gameId;
        }

        return gameId;
    }

    /**
     * Names of every tournament sorted alphabetically; spinner positions follow this order, not
     * the map's.
     */
    private List<String> getTournamentsNames() {
        List<String> tournamentNames = new ArrayList<>();

        for (int i = 0; i < tournaments.size(); i++) {
            Integer key = (Integer) tournaments.keySet().toArray()[i];

            tournamentNames.add(tournaments.get((key)));
        }

        Collections.sort(tournamentNames);

        return tournamentNames;
    }

    /**
     * Matches for gameId from DorrenexApplication's cache when present, else from the database,
     * which then fills the cache; either way sorted by date in place. With nothing stored it
     * starts a server request and returns null.
     */
    private List<DorrenexMatch> getMatches() {
        List<DorrenexMatch> dataMatches;

        Map<Integer, List<DorrenexMatch>> dorrenexCurrentMatches =
                DorrenexApplication.getInstance().dorrenexCurrentMatches;

        if (dorrenexCurrentMatches != null) {
            dataMatches = dorrenexCurrentMatches.get(gameId);

            if (dataMatches != null) {
                // Sorting the cached list in place keeps the cache itself in date order.
                Collections.sort(dataMatches, new Comparator<DorrenexMatch>() {
                    @Override
                    public int compare(DorrenexMatch lhs, DorrenexMatch rhs) {
                        return lhs.dateToCompare().compareTo(rhs.dateToCompare());
                    }
                });

                return dataMatches;
            }
        }

        DorrenexDatabaseHelper dorrenexDatabaseHelper =
                DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        // All matches stored under gameId, as the cache entry below holds them; the callers filter
        // by tournament.
        dataMatches = dorrenexDatabaseHelper.getDorrenexMatchesByGame(gameId);

        if (dataMatches != null && dataMatches.size() > 0) {
            DorrenexApplication.getInstance().dorrenexCurrentMatches.put(gameId, dataMatches);
            Collections.sort(dataMatches, new Comparator<DorrenexMatch>() {
                @Override
                public int compare(DorrenexMatch lhs, DorrenexMatch rhs) {
                    return lhs.dateToCompare().compareTo(rhs.dateToCompare());
                }
            });

            return dataMatches;
        } else {
            // The result arrives later through listenerGetCurrentMatchesResponse; callers turn the
            // null into an empty list via getMatchesFilteredByTournament.
            getMatchesFromServer();
            return null;
        }
    }

    private void getMatchesFromServer() {
        // The request carries the ids of every tournament in data, not only the selected one.
        String idTournaments = Utils.setIdTournaments(data);

        new ApiGetCurrentMatchesByTournaments(idTournaments, listenerGetCurrentMatchesResponse,
                listenerCurrentMatchesError);
    }

    /**
     * Keeps matches whose idTournament equals the selectedTournament field, not an argument; null
     * input gives an empty list and -1 returns the input list itself.
     */
    private List<DorrenexMatch> getMatchesFilteredByTournament(List<DorrenexMatch> dataMatches) {
        if (dataMatches == null) {
            return new ArrayList<>();
        }

        if (selectedTournament == -1) {
            return dataMatches;
        }

        List<DorrenexMatch> matchesFiltered = new ArrayList<>();

        for (DorrenexMatch match : dataMatches) {
            if (match.idTournament.equals(selectedTournament))
                matchesFiltered.add(match);
        }

        return matchesFiltered;
    }

    private void getAllTournamentsFromServer() {
        // Set before the request, so filterData sends no second one while this is pending or after
        // it returns.
        FLAG_SEND_TO_SERVER = true;
        new APIGetTournamentsByGamer(listenerGetTournamentsByGamerResponse, listenerGetTournamentsByGamerError);
    }

    private void checkCalendarPermission() {
    }

    private void generateReminders(List<DorrenexMatch> matches) {
    }

    private void generateReminder(DorrenexMatch match) {
    }

    /**
     * On OK it stores the flag that stops init from showing this dialog again, then closes it.
     */
    private void createDialogInfo() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.tittle);
        TextView body = dialogView.findViewById(R.id.body);
        Button buttonOk = dialogView.findViewById(R.id.customOkButton);

        title.setText(getResources().getString(R.string.add_prediction_title_dialog));
        body.setText(getResources().getString(R.string.add_prediction_message_dialog));

        buttonOk.setText(getResources().getString(R.string.action_ok));
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DorrenexUserManager.getInstance().setStatusPreferencesMessage(true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Reads the user's stored tournaments and keeps in data those whose ranking lookup has at
     * least one entry. If any are stored, the interface is built even when filtering leaves data
     * empty; if none are stored, the server is asked once per screen.
     */
    private void filterData() {
        DorrenexToken dorrenexToken = Authentication.getDorrenexTokenFromStoredData();
        List<DorrenexGameTournament> dataWithoutFilter = databaseHelper.getDorrenexGameTournament(dorrenexToken.username);
        data = new ArrayList<>();

        if (dataWithoutFilter != null && dataWithoutFilter.size() > 0) {

            for (DorrenexGameTournament dorrenexGameTournament : dataWithoutFilter) {

                List<DorrenexRankingGamer> ranking = Utils.filterRankingGamerByTournament(dorrenexGameTournament.idTournament);

                if (ranking != null && ranking.size() > 0) {
                    data.add(dorrenexGameTournament);
                }
            }

            chargeInterfaceTournament();

        } else {
            // data was just reset above, so its size is 0 here and only the flag decides.
            if (data.size() == 0 && !FLAG_SEND_TO_SERVER) {
                getAllTournamentsFromServer();
            }
        }
    }

    /**
     * Shown when the tournaments response has a false Result; OK closes this screen as well as the
     * dialog.
     */
    private void createDialogInfoNotGroups() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.tittle);
        TextView body = dialogView.findViewById(R.id.body);
        Button buttonOk = dialogView.findViewById(R.id.customOkButton);

        title.setText(getResources().getString(R.string.add_prediction_title_dialog));
        body.setText(getResources().getString(R.string.add_prediction_message_dialog_not_group));

        buttonOk.setText(getResources().getString(R.string.action_ok));
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

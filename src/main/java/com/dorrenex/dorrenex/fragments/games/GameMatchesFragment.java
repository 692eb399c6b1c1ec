/*
 * Shows one game's current matches in a list, filtered by a tournament picked from a spinner, with
 * an ad placeholder inserted after every sixth match. Tournaments come from the local database,
 * passed through Utils.validateTournamentInGames, or from the server when none are found;
 * chargeInterfaceTournament then builds the id-to-name map, fills the spinner, restores the last
 * choice from the activity's preferences and loads the matches. Matches are looked up first in the
 * application's in-memory map, then in the database, then on the server, whose response replaces
 * the game's stored rows and the cached list. The shared selectedTournament field drives the
 * filter, where -1 means no filter. The host activity must implement
 * OnGameMatchesFragmentInteractionListener.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.models.DorrenexGameTournament;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.modules.REST.APIGetCurrentMatches;
import com.dorrenex.dorrenex.modules.REST.APIGetGamesTournament;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseFragment;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.utils.StringUtils;
import com.dorrenex.dorrenex.utils.UIUtils;
import com.dorrenex.dorrenex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMatchesFragment extends BaseFragment {
    private static final String TAG = "GameMatchesFragment";
    /**
     * Kept in the activity's private preferences, so every instance of this fragment in the same
     * activity reads and writes the same saved tournament, whatever game it shows.
     */
    private final static String LAST_SELECTED_TOURNAMENT_KEY = "LAST_SELECTED_TOURNAMENT_MATCHES";
    public static final String ARG_JUTBOLGAME = "dorrenexGame";
    public static final String ARG_SELECTED_IDTOURNAMENT = "selectedTournament";
    /**
     * Its id keys the match cache, the database queries and the matches request, while idGame() is
     * used for the tournament filter and the tournaments request.
     */
    private DorrenexGame dorrenexGame;
    /**
     * This game's tournaments as last loaded; addTournament appends to it and the tournaments
     * response replaces it.
     */
    private List<DorrenexGameTournament> data;
    /*
     *************************************************************************************
     * UI Members
     *************************************************************************************
     */
    private RecyclerView recyclerView;
    /**
     * Shown while tournaments load from the database.
     */
    private View progressOverlay;
    /*
     *************************************************************************************
     * Member Variables
     *************************************************************************************
     */
    private OnGameMatchesFragmentInteractionListener mListener;

    public GameMatchesFragment() {
    }

    /**
     * selectedTournament is unboxed by putInt, so passing null throws a NullPointerException.
     */
    public static GameMatchesFragment newInstance(DorrenexGame dorrenexGame, Integer selectedTournament) {
        GameMatchesFragment fragment = new GameMatchesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_JUTBOLGAME, dorrenexGame);
        args.putInt(ARG_SELECTED_IDTOURNAMENT, selectedTournament);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dorrenexGame = (DorrenexGame) getArguments().getSerializable(ARG_JUTBOLGAME);
            // Falls back to -1 when the key is absent; onCreateView later overwrites this with the
            // saved preference whenever the activity is available.
            selectedTournament = getArguments().getInt(ARG_SELECTED_IDTOURNAMENT,-1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreen(getActivity(),TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games_matches_list, container, false);

        Context context = view.getContext();
        progressOverlay = view.findViewById(R.id.progress_overlay);
        ProgressBar progressBar = view.findViewById(R.id.progress);
        // Swaps the bar's default indeterminate animation for the DoubleBounce drawable.
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        tournamentsSpinner = view.findViewById(R.id.tournamentsSpinner);
        setupSwipeRefresh(view);

        // The spinner reports only the shown text, so the id is recovered by a reverse name
        // lookup; the "see all" label matches no tournament, gives -1 and so shows every match.
        tournamentsSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                selectedTournament = getTournamentIdByName(item);
                loadTournamentMatches(selectedTournament);
            }
        });

        FloatingActionButton buttonCloudSync = view.findViewById(R.id.cloud_sync);
        buttonCloudSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCloudSync();
            }
        });
        //restore prev tournament
        if (getActivity() != null) {
            SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            // The stored id wins over the fragment argument; -1 when nothing was saved yet.
            selectedTournament = preferences.getInt(LAST_SELECTED_TOURNAMENT_KEY, -1);
        }
        // On a first creation the map is still empty, so -1 stays; chargeInterfaceTournament
        // repeats this fallback once tournaments are known.
        if(selectedTournament == -1){
            if(tournaments!=null && tournaments.size()>0)
                selectedTournament = (Integer) tournaments.keySet().toArray()[0];
        }
        // When the database already holds tournaments this fills the spinner and shows matches
        // right away; otherwise the server responses do so later.
        loadTournamentsByGame();
        return view;

    }

    /**
     * Sends both requests at once; their responses are handled independently and may arrive in
     * either order.
     */
    private void doCloudSync() {
        getTournamentsFromServer();
        getMatchesFromServer();
    }

    private void setupSwipeRefresh(View view) {
        /*************************************************************************************
         * SwipeToRefresh
         *************************************************************************************/
        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both listeners stop the refresh indicator, so it disappears at the first
                // response even if the other request is still pending.
                getTournamentsFromServer();
                getMatchesFromServer();
            }
        });

        UIUtils.configureSwipeRefresh(swipeContainer);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails immediately at attach time instead of on the first
        // list interaction.
        if (context instanceof OnGameMatchesFragmentInteractionListener) {
            mListener = (OnGameMatchesFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnGameMatchesFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns an empty list for null input and the very same list object for -1, so sorting the
     * result then also sorts the input. Otherwise it copies matching entries: with selection 5 and
     * matches in tournaments 5, 7 and 5, two are kept.
     */
    private List<DorrenexMatch> getMatchesFilteredByTournament(List<DorrenexMatch> matches) {
        if (matches == null) return new ArrayList<>();
        // Integer.equals with the autoboxed -1 compares by value.
        if (selectedTournament.equals(-1)) return matches;

        List<DorrenexMatch> ms = new ArrayList<>();

        for (DorrenexMatch match : matches) {
            if (match.idTournament.equals(selectedTournament))
                ms.add(match);
        }

        return ms;
    }

    /**
     * Tries the application's map keyed by game id, then the database, then the server. Found
     * lists are sorted in place by dateToCompare ascending, so the cached list itself is
     * reordered. Null means the data is still being fetched; the server response then renders the
     * list itself through addAdsToList.
     */
    private List<DorrenexMatch> getMatches() {
        if (dorrenexGame == null) return new ArrayList<>();

        Map<Integer, List<DorrenexMatch>> dorrenexMatches = DorrenexApplication.getInstance().dorrenexCurrentMatches;
        if (dorrenexMatches != null) {
            List<DorrenexMatch> matches = dorrenexMatches.get(dorrenexGame.id);
            if (matches != null) {
                //order by date

                Collections.sort(matches, new Comparator<DorrenexMatch>() {
                    @Override
                    public int compare(DorrenexMatch lhs, DorrenexMatch rhs) {
                        return lhs.dateToCompare().compareTo(rhs.dateToCompare());
                    }
                });
                return matches;
            }
        }

        //get form db
        // All of the game's matches, as the server response caches them; the callers filter by
        // tournament.
        List<DorrenexMatch> matches = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext()).getDorrenexMatchesByGame(dorrenexGame.id);
        // An empty database result counts as missing, so the server is asked.
        if (matches != null && matches.size() > 0) {
            // The same list object is cached and then sorted, so the cache holds it in date order
            // too.
            DorrenexApplication.getInstance().dorrenexCurrentMatches.put(dorrenexGame.id, matches);

            Collections.sort(matches, new Comparator<DorrenexMatch>() {
                @Override
                public int compare(DorrenexMatch lhs, DorrenexMatch rhs) {
                    return lhs.dateToCompare().compareTo(rhs.dateToCompare());
                }
            });
            return matches;

        }


        //ask matches to server
        getMatchesFromServer();
        // Callers must treat null as pending; loadTournamentMatches renders nothing in that case.
        return null;
    }

    /**
     * Requires dorrenexGame to be set, since its id is read without a null check.
     */
    private void getMatchesFromServer() {
        makeShortToast(R.string.loading_matches);
        // Only the constructor is called and the object is not kept; the outcome reaches this
        // fragment through the two listeners passed in.
        new APIGetCurrentMatches(dorrenexGame.id, listenerGetCurrentMatchesResponse, listenerCurrentMatchesError);
    }

    /**
     * On success it deletes the game's stored matches, parses the JSON array into new matches,
     * writing each to the database and to a new list that replaces the cache entry, then filters
     * by the current tournament, sorts by date and renders.
     */
    private Response.Listener<APIResponse> listenerGetCurrentMatchesResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            makeShortToast(R.string.showing_matches);
            // Stops the refresh indicator whatever the result.
            swipeContainer.setRefreshing(false);
            if (response.Result) {
                try {
                    DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
                    // Old rows are removed before the new array is parsed, so the database ends up
                    // with the server's set for this game.
                    dbHelper.deleteDorrenexMatchesByGame(dorrenexGame.id);

                    List<DorrenexMatch> dorrenexMatches = new ArrayList<DorrenexMatch>();
                    // ResultObject is expected to hold the JSON array as text.
                    String jsonResponse = (String) response.ResultObject;
                    JSONArray jsonResponseArray = new JSONArray(jsonResponse);

                    for (int index = 0; index < jsonResponseArray.length(); index++) {
                        JSONObject jsonObject = jsonResponseArray.getJSONObject(index);
                        DorrenexMatch match = new DorrenexMatch();
                        // getInt and getString throw JSONException on a missing or mistyped key,
                        // which abandons the rest of the loop and leads to the cannot_get_matches
                        // message.
                        match.id = jsonObject.getInt("Id");
                        // The game id comes from this fragment, not from the JSON.
                        match.idGame = dorrenexGame.id;
                        match.status = jsonObject.getInt("Status");
                        match.type = jsonObject.getInt("Type");
                        match.idTournament = jsonObject.getInt("IdTournament");
                        match.isoDate = jsonObject.getString("Date");
                        match.team1Code = jsonObject.getString("Team1Code");
                        match.team2Code = jsonObject.getString("Team2Code");
                        match.team1Name = jsonObject.getString("Team1Name");
                        match.team2Name = jsonObject.getString("Team2Name");
                        match.score1 = jsonObject.getInt("ScoreTeam1");
                        match.score2 = jsonObject.getInt("ScoreTeam2");
                        // Every freshly loaded match starts as not applied.
                        match.applied = false;

                        //extra info
                        match.apiFixtureId = jsonObject.getInt("ApiFixtureId");
                        match.apiLeagueId = jsonObject.getInt("ApiLeagueId");
                        match.team1ApiId = jsonObject.getInt("Team1ApiId");
                        match.team2ApiId = jsonObject.getInt("Team2ApiId");


                        dbHelper.addOrUpdateDorrenexMatch(dorrenexGame.id, match);

                        dorrenexMatches.add(match);
                    }

                    //save for memory
                    DorrenexApplication.getInstance().dorrenexCurrentMatches.put(dorrenexGame.id, dorrenexMatches);

                    List<DorrenexMatch> matches = getMatchesFilteredByTournament(dorrenexMatches);

                    Collections.sort(matches, new Comparator<DorrenexMatch>() {
                        @Override
                        public int compare(DorrenexMatch lhs, DorrenexMatch rhs) {
                            return lhs.dateToCompare().compareTo(rhs.dateToCompare());
                        }
                    });
                    addAdsToList(matches);

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    DorrenexDiagnostics.LogException(TAG, e);
                    makeToast(R.string.cannot_get_matches);
                }
            } else {
                // With Result false the database and cache stay as they were and the server's
                // message is shown.
                makeToast(response.getErrorMessage());
            }
        }
    };

    /**
     * Saves the id, syncs the spinner, then fetches and renders. When getMatches returns null or
     * an empty list nothing is rendered here and the previous adapter stays until a server
     * response arrives.
     */
    private void loadTournamentMatches(int tournamentId) {

        if (getActivity() != null) {
            //guardo cual es el tournament elegido
            SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // This is the value onCreateView and chargeInterfaceTournament read back, including -1
            // for "see all".
            editor.putInt(LAST_SELECTED_TOURNAMENT_KEY, tournamentId);
            editor.apply();
        }
        setSelectedOnSpinner(tournamentId);
        List<DorrenexMatch> matches = getMatches();
        if (matches != null && matches.size() > 0) {
            addAdsToList(getMatchesFilteredByTournament(matches));
        }

    }

    /**
     * With 13 matches the result is six matches, an ad, six matches, an ad and the last match, 15
     * items in all; with exactly 12 it ends with an ad. An empty input still sets an adapter with
     * an empty list.
     */
    private void addAdsToList(List<DorrenexMatch> matches) {
        /*********************************************************
         * aca hago la lista intercalada de avisos y partidos de manera de mostrar los avisos
         * cada 6 partidos
         *********************************************************/
        Queue<DorrenexMatch> queue = new LinkedList<>();
        int count = 0;
        for (DorrenexMatch match : matches) {
            queue.add(match);
            count++;
            if (count % 6 == 0) {
                DorrenexMatch dorrenexMatch = new DorrenexMatch();
                // The placeholder has only its type set; every other field keeps its default.
                dorrenexMatch.type = DorrenexMatch.MATCHES_TYPE_AD;
                queue.add(dorrenexMatch);
            }
        }

        final List<DorrenexMatch> finalData = new ArrayList<DorrenexMatch>(queue);

        // runOnUiThread keeps the adapter swap on the main thread whatever thread calls this
        // method; once the fragment has no activity nothing is shown.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter replaces the old one on each render, carrying the game id and
                    // the host listener.
                    recyclerView.setAdapter(new GameMatchesRecyclerViewAdapter(finalData, dorrenexGame.id, mListener));
                }
            });
    }
    /*************************************************************************************
     * Tournament
     *************************************************************************************
     */
    private SwipeRefreshLayout swipeContainer;
    /**
     * The spinner's entries, as built by getTournamentsNames.
     */
    private List<String> tournamentsList;
    /**
     * Every tournament stored in the database, before the per-game filter; addTournament consults
     * it to merge idGames.
     */
    private List<DorrenexGameTournament> tournamentsData;
    private MaterialSpinner tournamentsSpinner;
    /**
     * This game's tournaments by id, rebuilt by chargeInterfaceTournament. As a HashMap its
     * iteration order is unspecified, which decides both "first tournament" fallbacks.
     */
    private Map<Integer, String> tournaments = new HashMap<>();
    /**
     * -1 means all tournaments.
     */
    private Integer selectedTournament = -1;

    private void loadTournamentsByGame() {

        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
        if (dorrenexGame == null)
            return;

        tournamentsData = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext()).getDorrenexGameTournament();

        // data holds what Utils.validateTournamentInGames returns for this game's idGame(); an
        // empty result sends the request.
        data = Utils.validateTournamentInGames(tournamentsData,dorrenexGame.idGame());

        if (data.size() == 0)
            getTournamentsFromServer();
        else
            chargeInterfaceTournament();

        // Hidden straight away, also while a tournaments request started above is still pending.
        UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
    }

    /**
     * Each array element is stored through addTournament, then data is read back from the database
     * and filtered again, so the spinner reflects the merged stored rows. The spinner is rebuilt
     * only when that leaves some tournaments; with Result false only the refresh indicator stops.
     */
    private Response.Listener<APIResponse> listenerGetGameTournamentsResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            swipeContainer.setRefreshing(false);
            if (response.Result) {
                try {
                    DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());

                    String jsonResponse = (String) response.ResultObject;
                    JSONArray jsonResponseArray = new JSONArray(jsonResponse);

                    for (int index = 0; index < jsonResponseArray.length(); index++) {
                        JSONObject jsonObject = jsonResponseArray.getJSONObject(index);
                        addTournament(jsonObject);
                    }

                    // Replaces the list addTournament appended to with the database's full set.
                    data = dbHelper.getDorrenexGameTournament();

                    data = Utils.validateTournamentInGames(data, dorrenexGame.idGame());

                    if (data.size() > 0) {
                        chargeInterfaceTournament();
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    DorrenexDiagnostics.LogException(TAG, e);
                    makeToast(R.string.error_message_cannot_get_data_rankings);
                }
            }
        }
    };
    /**
     * Stops the refresh indicator and reports that tournaments could not be fetched.
     */
    private Response.ErrorListener listenerGetGameTournamentsError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            swipeContainer.setRefreshing(false);
            makeToast(R.string.error_message_error_get_data_rankings);
        }
    };
    /**
     * Stops the refresh indicator and reports that matches could not be fetched.
     */
    private Response.ErrorListener listenerCurrentMatchesError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            swipeContainer.setRefreshing(false);
            makeToast(R.string.error_get_matches_from_server);
        }
    };

    /**
     * Collects the names in map order, adds the "see all" label, then sorts everything
     * alphabetically, so the label ends up wherever its text sorts rather than first.
     */
    private List<String> getTournamentsNames() {
        List<String> results = new ArrayList<>();
        try {
            for (int i = 0; i < tournaments.size(); i++) {
                Integer key = (Integer) tournaments.keySet().toArray()[i];
                results.add(tournaments.get(key));
            }
        } catch (Exception ex) {
            // On failure the names gathered so far are kept and the label is still added.
            DorrenexDiagnostics.LogException(TAG, ex);
        }
        results.add(0, DorrenexApplication.getInstance().getResources().getString(R.string.see_all));
        Collections.sort(results);
        return results;
    }

    /**
     * Scans the map comparing names case-insensitively; if two tournaments share a name, the first
     * in map order wins. Returns -1 when nothing matches, which is what the "see all" label
     * produces.
     */
    private int getTournamentIdByName(String name) {
        try {
            for (int i = 0; i < tournaments.size(); i++) {
                Integer key = (Integer) tournaments.keySet().toArray()[i];
                String myValue = tournaments.get(key);
                if (StringUtils.equalsIgnoreCase(myValue, name)) {
                    return key;
                }
            }
        } catch (Exception ex) {
            DorrenexDiagnostics.LogException(TAG, ex);
        }
        return -1;
    }

    /**
     * The spinner only holds strings, so the selection is found by comparing the displayed name
     * against the name stored for tournamentId. -1 selects the "see all" entry by its label. If
     * another id is not found, index 0 ends up selected.
     */
    private void setSelectedOnSpinner(int tournamentId) {
        // Holds whatever was passed to setItems; null before the spinner is first filled.
        List<Object> objectNames = tournamentsSpinner.getItems();
        if (objectNames == null) return;
        if (tournamentId == -1) {
            tournamentsSpinner.setSelectedIndex(objectNames.indexOf(DorrenexApplication.getInstance().getResources().getString(R.string.see_all)));
            return;
        }

        for (int i = 0; i < objectNames.size(); i++) {
            String object = (String) objectNames.get(i);
            for (Map.Entry<Integer, String> entry : tournaments.entrySet()) {
                // entry.getKey() is unboxed, so the comparison with the int id is by value.
                if (entry.getValue().equals(object) && entry.getKey() == tournamentId) {
                    tournamentsSpinner.setSelectedIndex(i);
                    return;
                }
            }
            tournamentsSpinner.setSelectedIndex(0);
        }
    }

    /**
     * The game's idGame() selects the tournaments; results arrive through the two tournament
     * listeners.
     */
    private void getTournamentsFromServer() {
        new APIGetGamesTournament(listenerGetGameTournamentsResponse, listenerGetGameTournamentsError, dorrenexGame.idGame());
    }

    /**
     * Rebuilds the id-to-name map from data, hides the overlay, restores the saved id, falls back
     * to a valid one, fills the spinner and loads the matches for that id.
     */
    private void chargeInterfaceTournament() {

        if (data != null) {

            tournaments = new HashMap<>();
            for (DorrenexGameTournament tournament : data) {
                // For duplicate ids the first name seen is kept.
                if (!tournaments.containsKey(tournament.idTournament))
                    tournaments.put(tournament.idTournament, tournament.tournamentName);
            }
        }

        UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
        if (getActivity() != null) {
            SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                // Rereading on every rebuild replaces any id from the arguments or from before a
                // server refresh with the stored one.
                selectedTournament = preferences.getInt(LAST_SELECTED_TOURNAMENT_KEY, -1);
            }
        }
        // A saved id that is not one of this game's tournaments resets to -1; the key is shared
        // across games, so this happens after viewing another game.
        if(!tournaments.containsKey(selectedTournament))
            selectedTournament=-1;
        // -1 is then replaced by the first key in map order whenever tournaments exist: a saved
        // "see all" with tournaments 3 and 8 ends up as 3 or 8, not as all.
        if(selectedTournament == -1){
            if(tournaments!=null && tournaments.size()>0)
                selectedTournament = (Integer) tournaments.keySet().toArray()[0];
        }
        tournamentsList = getTournamentsNames();
        tournamentsSpinner.setItems(tournamentsList.toArray());
        // Also saves the resolved id, so the fallback choice becomes the stored one.
        loadTournamentMatches(selectedTournament);
    }

    /**
     * Stores one tournament from the server and appends it to data. If the tournament was already
     * known locally, this game's id is merged into its existing idGames value; otherwise idGames
     * starts from an empty string. A parse error skips only this tournament.
     */
    private void addTournament(JSONObject objectTournament) {

        DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        DorrenexGameTournament dorrenexGameTournament = new DorrenexGameTournament();
        try {
            dorrenexGameTournament.idTournament = objectTournament.getInt("IdTournament");
            dorrenexGameTournament.apiLeagueId = objectTournament.getInt("ApiLeagueId");
            dorrenexGameTournament.tournamentName = objectTournament.getString("TournamentName");

            // The loop does not stop at the first match, so if the stored list holds the same id
            // more than once, the last entry's idGames is the one merged.
            if (tournamentsData.size() > 0) {
                for (DorrenexGameTournament storedTournament : tournamentsData) {
                    if (storedTournament.idTournament.equals(dorrenexGameTournament.idTournament))
                        dorrenexGameTournament.idGames = Utils.setIdsGameFromString(storedTournament.idGames, dorrenexGame.id);
                }
            }
            if (dorrenexGameTournament.idGames == null)
                dorrenexGameTournament.idGames = Utils.setIdsGameFromString("", dorrenexGame.id);

            // Stored under the game's username together with the merged idGames.
            dbHelper.addOrUpdateDorrenexGameTournament(dorrenexGame.username, dorrenexGameTournament);

            data.add(dorrenexGameTournament);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Implemented by the host activity and passed to each adapter, which reports the chosen match
     * through one of the three callbacks.
     */
    public interface OnGameMatchesFragmentInteractionListener {
        void onGameMatchesFragmentInteraction(DorrenexMatch match);

        void onShowMatchStatsInteraction(DorrenexMatch match);

        void onShowMatchGamecastInteraction(DorrenexMatch match);
    }
}

/*
 * Shows one game's leaderboard for a chosen tournament, with a spinner to pick the tournament and
 * an ad row after every sixth player. Tournaments and rankings each come from the first source
 * that has them: for rankings the field, then the application-wide cache keyed by game id, then
 * the local database, then the REST API. Server responses are written back to the database and
 * cache before the list is rebuilt. The selected tournament id is shared state: it is stored in
 * the activity's preferences, matched against the spinner, and used to filter rankings before they
 * are sorted, numbered and given to a new adapter.
 */
package com.dorrenex.dorrenex.fragments.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorrenex.dorrenex.activities.ShareDialogRankingActivity;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.models.DorrenexGameTournament;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.modules.REST.APIGetGamesTournament;
import com.dorrenex.dorrenex.modules.REST.APIGetRankingUsers;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseFragment;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexAdsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.utils.GlobalData;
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

public class GameRankingsFragment extends BaseFragment {

    /**
     * Argument keys, also reused as keys in the saved instance state.
     */
    public static final String ARG_SELECTED_IDTOURNAMENT = "selectedTournament";
    public static final String ARG_JUTBOLGAME = "dorrenexGame";
    private static final int REQUEST_CODE_MY_PICK = 100;
    private final static String TAG = "GameRankingsFragment";

    private List<DorrenexRankingUser> data;
    private List<String> tournamentsList;
    private List<DorrenexGameTournament> tournamentsData;
    private List<DorrenexGameTournament> dataTournament;

    private DorrenexGame dorrenexGame = null;
    /**
     * Tournament id whose rankings are shown; -1 means none is chosen, and filtering then yields
     * an empty list.
     */
    private Integer selectedTournament = -1;
    private OnGameRankingsFragmentInteractionListener mListener;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Key under the hosting activity's own preferences (getPreferences), so the remembered
     * tournament is per activity, not per game.
     */
    private String LAST_SELECTED_TOURNAMENT_KEY = "LAST_SELECTED_TOURNAMENT_RANKINGS";
    /**
     * Tournament id to display name for this game, built by chargeInterfaceTournament; when
     * several tournaments share an id, the first one seen keeps it.
     */
    private Map<Integer, String> tournaments = new HashMap<Integer, String>();

    private RecyclerView recyclerView;
    private View view;
    private View progressOverlay;
    private LinearLayout linearLayoutRecicler;
    private MaterialSpinner tournamentsSpinner;
    /**
     * Handles the tournament list fetched for this game; it ends both the swipe refresh and the
     * progress overlay whether or not the result succeeded.
     */
    private Response.Listener<APIResponse> listenerGetGameTournamentsResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            swipeContainer.setRefreshing(false);
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            if (response.Result) {
                try {
                    DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
                    // This game's tournaments are added or updated; those of the user's other
                    // games stay stored.

                    String jsonData = (String) response.ResultObject;
                    // The payload is a JSON array of tournament objects; a parse error here skips
                    // the database re-read and leaves the spinner as it was.
                    JSONArray jsonArray = new JSONArray(jsonData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        addTournament(jsonObject);
                    }
                    // The list is re-read from the database after the inserts, so whatever
                    // addTournament appended to dataTournament is replaced by the stored rows.
                    dataTournament = dorrenexDatabaseHelper.getDorrenexGameTournament();
                    dataTournament = Utils.validateTournamentInGames(dataTournament, dorrenexGame.idGame());
                    if (dataTournament.size() > 0) {
                        chargeInterfaceTournament();
                    }

                } catch (JSONException je) {
                    Log.e(TAG, je.getMessage(), je);
                    DorrenexDiagnostics.LogException(TAG, je);
                    try {
                        // The response can arrive after the fragment is detached, so the toast is
                        // only shown while it is still attached to an activity.
                        if (getActivity() != null&&isAdded()){
                            makeToast(R.string.error_message_cannot_get_data_rankings);
                        }
                    }catch (Exception e){
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
        }
    };
    /**
     * A network failure only stops the loading indicators and shows a toast if attached; the
     * stored tournaments and the spinner stay as they were.
     */
    private Response.ErrorListener listenerGetGameTournamentsError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            swipeContainer.setRefreshing(false);
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            if (getActivity() != null&&isAdded()){
               makeToast(R.string.error_message_error_get_data_rankings);
            }
        }
    };

    /**
     * Packs the game and a tournament id into the arguments; onCreate reads back only the game,
     * and the tournament shown comes from the activity preferences instead.
     */
    public static GameRankingsFragment newInstance(DorrenexGame dorrenexGame, Integer selectedTournament) {
        GameRankingsFragment fragment = new GameRankingsFragment();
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
        }
    }

    /**
     * Runs from onCreateView once the layout is inflated, so every findViewById here depends on
     * the view field being set first.
     */
    private void init() {
        progressOverlay = view.findViewById(R.id.progress_overlay);
        ProgressBar progress = view.findViewById(R.id.progress);
        tournamentsSpinner = view.findViewById(R.id.tournamentsSpinner);
        DoubleBounce doubleBounce = new DoubleBounce();
        progress.setIndeterminateDrawable(doubleBounce);

        if (getActivity() != null) {
            // Restores the last tournament chosen in this activity, or -1 when none was saved.
            selectedTournament = getActivity().getPreferences(Context.MODE_PRIVATE).getInt(LAST_SELECTED_TOURNAMENT_KEY, -1);
        }
        if (selectedTournament == -1) {
            // On a first creation the map is still empty, so this fallback only applies when the
            // fragment instance already built its tournament map before.
            if (tournaments != null && tournaments.size() > 0)
                selectedTournament = (Integer) tournaments.keySet().toArray()[0];
        }

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToShareDialogRanking();
            }
        });

        FloatingActionButton cloud_sync = view.findViewById(R.id.cloud_sync);
        cloud_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCloudSync();
            }
        });

        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager linearLayout = new LinearLayoutManager(DorrenexApplication.getContext());
        recyclerView.setLayoutManager(linearLayout);

        // A user pick is turned back into an id by its name, since the spinner holds only names;
        // an unmatched name gives -1 and an empty list.
        tournamentsSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                selectedTournament = getTournamentIdByName(item);
                loadTournamentRankings();
            }
        });

        // Starts the tournament load, which then chains through chargeInterfaceTournament and
        // loadData to the rankings.
        loadTournamentsByGame();

        // Display an ad
        final ImageView rankingAdImageView = view.findViewById(R.id.ranking_ad_ImageView);
        if (getActivity() != null)
        {
            // init already runs on the UI thread, where runOnUiThread executes the Runnable at
            // once instead of queuing it.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    DorrenexAdsManager.manageAds(DorrenexAdsManager.DORRENEX_LOCATION_AD_RANKING, rankingAdImageView);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(ARG_JUTBOLGAME, dorrenexGame);
        // Saved here, but onCreate restores the game from the arguments and never reads this
        // bundle.
        outState.putInt(ARG_SELECTED_IDTOURNAMENT, selectedTournament);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreen(getActivity(), "GameRankingsFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_game_rankings_list, container, false);

        // Set up the swipe container
        setupSwipeRefresh(view);

        // Without arguments nothing is wired or loaded, and the view is returned empty.
        if (getArguments() != null) {
            init();
        }

        return view;
    }

    private void setupSwipeRefresh(View view) {
        swipeContainer = view.findViewById(R.id.swipeContainer);
        // A pull refreshes both lists at once; only the tournament callbacks clear the spinner, so
        // the rankings request may still be running after it stops.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTournamentsFromServer();
                getRankingsFromServer();
            }
        });
        UIUtils.configureSwipeRefresh(swipeContainer);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener because it is handed to every adapter for
        // row clicks; otherwise attaching fails at once.
        if (context instanceof OnGameRankingsFragmentInteractionListener) {
            mListener = (OnGameRankingsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnGameRankingsFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns a new list, never null, so callers can sort and number it; for example with
     * selectedTournament 7, only rows whose idTournament equals 7 are kept.
     */
    private List<DorrenexRankingUser> getRankingsFilteredByTournament(List<DorrenexRankingUser> rankings) {
        if (rankings == null) {
            return new ArrayList<DorrenexRankingUser>();
        }
        if (selectedTournament == -1) {
            return new ArrayList<DorrenexRankingUser>();
        }

        List<DorrenexRankingUser> rankingsFilteredByTournament = new ArrayList<>();
        for (DorrenexRankingUser ranking : rankings) {
            if (ranking.idTournament.equals(selectedTournament))
                rankingsFilteredByTournament.add(ranking);
        }

        return rankingsFilteredByTournament;
    }

    /**
     * Positions are 0-based in the current order, so the caller must sort first; this writes into
     * the ranking objects themselves, which are also the ones held in the application cache.
     */
    private List<DorrenexRankingUser> prepareListToDisplay(List<DorrenexRankingUser> rankings) {

        for (int i = 0; i < rankings.size(); i++) {
            rankings.get(i).position = (i);
        }

        rankings = addAdsToList(rankings);

        return rankings;
    }

    /**
     * Inserts an ad row after the 6th, 12th, 18th user and so on: 13 users give 15 rows, 5 users
     * give none, and exactly 6 end with an ad.
     */
    private List<DorrenexRankingUser> addAdsToList(List<DorrenexRankingUser> rankings)
    {
        Queue<DorrenexRankingUser> rankingsWithAd = new LinkedList<>();
        int position = 0;

        for (DorrenexRankingUser item : rankings) {

            rankingsWithAd.add(item);

            // Every sixth position we add an ad in the list
            if((++position % 6) == 0)
            {
                DorrenexRankingUser dorrenexRankingUserAd = new DorrenexRankingUser();
                // Ad rows are marked by the idGame value and position -1 so they stand apart from
                // numbered users.
                dorrenexRankingUserAd.idGame = DorrenexRankingUser.TYPE_AD;
                dorrenexRankingUserAd.position = -1;

                rankingsWithAd.add(dorrenexRankingUserAd);
            }
        }

        return new ArrayList<>(rankingsWithAd);
    }

    /**
     * Same cache, database, server order as loadData, but returns null when nothing is stored; the
     * server reply then redraws the list through processRankingJsonData.
     */
    private List<DorrenexRankingUser> getRankings() {
        if (dorrenexGame == null) {
            return null;
        }

        Map<Integer, List<DorrenexRankingUser>> dorrenexRankingUserListGrouped = DorrenexApplication.getInstance().dorrenexRankingUser;
        if (dorrenexRankingUserListGrouped != null) {
            List<DorrenexRankingUser> dorrenexRankingUserList = dorrenexRankingUserListGrouped.get(dorrenexGame.id);
            if (dorrenexRankingUserList != null) {
                return dorrenexRankingUserList;
            }
        }

        // Called before the database read; its return value is not used.
        Authentication.getDorrenexTokenFromStoredData();
        DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        List<DorrenexRankingUser> rankings = dorrenexDatabaseHelper.getDorrenexRankingUserByGame(dorrenexGame.id);
        if (rankings != null && rankings.size() > 0) {
            // A database hit is put in the application cache so the next call for this game skips
            // the database.
            DorrenexApplication.getInstance().dorrenexRankingUser.put(dorrenexGame.id, rankings);
            return rankings;
        }
        else {
            getRankingsFromServer();
            return null;
        }
    }

    private void getRankingsFromServer() {
        requestRankingsFromApi();
    }

    private void requestRankingsFromApi() {
        // Every rankings request, including refresh and cloud sync, shows this toast before the
        // request is sent.
        makeShortToast(R.string.loading_ranking);
        new APIGetRankingUsers(dorrenexGame.id, listenerGetUserRankingsResponse, listenerGetUserRankingsResponseError);
    }

    /**
     * Public way to switch tournaments from outside; unlike loadTournamentRankings it neither
     * sorts by points nor saves the choice, so rows keep stored order before numbering.
     */
    public void loadByTournament(Integer idTournament) {
        selectedTournament = idTournament;
        List<DorrenexRankingUser> rankings = getRankingsFilteredByTournament(getRankings());
        rankings = prepareListToDisplay(rankings);
        recyclerView.setAdapter(new GameRankingsRecyclerViewAdapter(rankings, mListener));
        recyclerView.invalidate();
    }

    /**
     * Shows the overlay and either fills the spinner from stored tournaments or, when none are
     * stored for this game, waits for the server callback to do so.
     */
    private void loadTournamentsByGame() {
        UIUtils.animateView(progressOverlay, View.VISIBLE, 0.4f, 200);
        if (dorrenexGame == null) {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            return;
        }

        DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        tournamentsData = dorrenexDatabaseHelper.getDorrenexGameTournament();
        // Keeps only the stored tournaments that the helper ties to this game's idGame();
        // tournamentsData keeps the full set for addTournament to merge against.
        dataTournament = Utils.validateTournamentInGames(tournamentsData, dorrenexGame.idGame());
        if (dataTournament.size() == 0) {
            getTournamentsFromServer();
        } else {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            chargeInterfaceTournament();
        }
    }

    private void getTournamentsFromServer() {
        new APIGetGamesTournament(listenerGetGameTournamentsResponse, listenerGetGameTournamentsError, dorrenexGame.idGame());
    }

    /**
     * Builds the id-to-name map, picks the tournament to show, fills the spinner and then loads
     * rankings; called from the database path and from the tournament server callback.
     */
    private void chargeInterfaceTournament() {
        if (dataTournament != null) {
            tournaments = new HashMap<Integer, String>();
            for (DorrenexGameTournament item : dataTournament) {
                if (!tournaments.containsKey(item.idTournament))
                    tournaments.put(item.idTournament, item.tournamentName);
            }
        }

        UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
        if (getActivity() != null) {
            SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
            if (sharedPref != null)
                selectedTournament = sharedPref.getInt(LAST_SELECTED_TOURNAMENT_KEY, -1);
        }

        // A saved id from another game is discarded; for example with tournaments {3, 7} and a
        // saved 9, the choice falls back to a map key.
        if (!tournaments.containsKey(selectedTournament))
            selectedTournament = -1;

        if (selectedTournament == -1) {
            // HashMap iteration order is not sorted, so the default is whichever key it yields
            // first, not the first name shown in the spinner.
            if (tournaments != null && tournaments.size() > 0)
                selectedTournament = (Integer) tournaments.keySet().toArray()[0];
        }

        tournamentsList = getTournamentsNames();
        // The spinner shows names sorted alphabetically, so its indexes do not follow the map's
        // order; setSelectedOnSpinner maps them back by name.
        tournamentsSpinner.setItems(tournamentsList.toArray());

        loadData();
    }

    /**
     * Precondition: loadTournamentsByGame has set tournamentsData and dataTournament, since both
     * are read and appended to without null checks.
     */
    private void addTournament(JSONObject jsonTournament) {
        DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());

        DorrenexGameTournament dorrenexGameTournament = new DorrenexGameTournament();
        try {
            dorrenexGameTournament.idTournament = jsonTournament.getInt("IdTournament");
            dorrenexGameTournament.apiLeagueId = jsonTournament.getInt("ApiLeagueId");
            dorrenexGameTournament.tournamentName = jsonTournament.getString("TournamentName");
            // Keep the game ids already stored for this tournament; one not stored yet starts with
            // this game only
            if (tournamentsData.size() > 0) {
                // When a stored tournament matches, its game id string is merged with this game's
                // id through the helper; the last matching row wins.
                for (DorrenexGameTournament storedTournament : tournamentsData) {
                    if (storedTournament.idTournament.equals(dorrenexGameTournament.idTournament)) {
                        dorrenexGameTournament.idGames = Utils.setIdsGameFromString(storedTournament.idGames, dorrenexGame.id);
                    }
                }
            }
            if (dorrenexGameTournament.idGames == null)
                dorrenexGameTournament.idGames = Utils.setIdsGameFromString("", dorrenexGame.id);

            // Saved under the game's username; a missing JSON field stops before this, so that
            // tournament is logged and skipped while the loop continues with the next.
            dorrenexDatabaseHelper.addOrUpdateDorrenexGameTournament(dorrenexGame.username, dorrenexGameTournament);
            dataTournament.add(dorrenexGameTournament);
        } catch (JSONException e) {
            DorrenexDiagnostics.LogException(TAG, e);

        }
    }

    /**
     * Returns the names sorted case-sensitively by String order; two tournaments with the same
     * name both appear.
     */
    private List<String> getTournamentsNames() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tournaments.size(); i++) {
            Integer key = (Integer) tournaments.keySet().toArray()[i];
            String value = tournaments.get(key);
            names.add(value);
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Matches case-insensitively and returns the first key whose name matches in map order; -1
     * when no name matches.
     */
    private int getTournamentIdByName(String tournamentName) {
        try {
            for (int i = 0; i < tournaments.size(); i++) {
                Integer key = (Integer) tournaments.keySet().toArray()[i];
                if (StringUtils.equalsIgnoreCase(tournaments.get(key), tournamentName))
                    return key;
            }
        } catch (Exception e) {
            DorrenexDiagnostics.LogException(TAG, e);
        }
        return -1;
    }

    /**
     * Walks spinner rows in order; a row whose name and id both match is selected and ends the
     * search, while a row that does not match sets index 0, so no match at all leaves the first
     * row selected.
     */
    private void setSelectedOnSpinner(int idTournament) {
        List spinnerItems = tournamentsSpinner.getItems();
        if (spinnerItems == null)
            return;
        for (int i = 0; i < spinnerItems.size(); i++) {
            String item = (String) spinnerItems.get(i);
            for (Map.Entry<Integer, String> entry : tournaments.entrySet())
            {
                if (entry.getValue().equals(item) && entry.getKey() == idTournament)
                {
                    tournamentsSpinner.setSelectedIndex(i);
                    return;
                }
            }
            tournamentsSpinner.setSelectedIndex(0);
        }
    }

    /**
     * Skips tiers once a source has rows; a cached list is used even if empty, while an empty
     * database result falls through to the server.
     */
    private void loadData() {
        if (data != null && data.size() > 0) {
            loadTournamentRankings();
            return;
        }


        // Application-wide cache of rankings per game id, shared with getRankings and filled by
        // the database and server paths.
        Map<Integer, List<DorrenexRankingUser>> dorrenexRankingUserListGrouped = DorrenexApplication.getInstance().dorrenexRankingUser;
        if (dorrenexRankingUserListGrouped != null) {
            data = dorrenexRankingUserListGrouped.get(dorrenexGame.id);
            if (data != null) {
                loadTournamentRankings();
                return;
            }
        }

        DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        data = dorrenexDatabaseHelper.getDorrenexRankingUserByGame(dorrenexGame.id);
        if (data != null && data.size() > 0) {
            DorrenexApplication.getInstance().dorrenexRankingUser.put(dorrenexGame.id, data);
            loadTournamentRankings();
            return;
        }
        else
            getRankingsFromServer();
    }


    /**
     * Expects an object whose "d" array holds user rows and whose "t" array holds tournament id
     * and name pairs; each user row is linked to its tournament by id.
     */
    private void processRankingJsonData(String jsonData) {
        try {
            makeShortToast(R.string.showing_ranking);
            List<DorrenexRankingUser> rankingUsers = new ArrayList<>();
            DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
            JSONObject jsonRanking = new JSONObject(jsonData);
            JSONArray jsonUserRankings = jsonRanking.getJSONArray("d");
            JSONArray jsonTournamentsRankings = jsonRanking.getJSONArray("t");
            for(int i = 0; i < jsonUserRankings.length(); i++)
            {
                JSONObject jsonUserRanking = jsonUserRankings.getJSONObject(i);
                String predictionsJson = jsonUserRanking.getJSONArray("s").toString();
                int tournamentId = jsonUserRanking.getInt("t");
                // A user whose tournament id is missing from the "t" array keeps -1 and an empty
                // name, so it never passes the tournament filter.
                int foundTournamentId = -1;
                String tournamentName = "";
                for(int j = 0; j < jsonTournamentsRankings.length(); j++) {
                    JSONObject jsonTournamentRanking = jsonTournamentsRankings.getJSONObject(j);
                    if(jsonTournamentRanking.getInt("i") == tournamentId)
                    {
                        foundTournamentId = tournamentId;
                        tournamentName = jsonTournamentRanking.getString("n");
                        break;
                    }
                }

                DorrenexRankingUser dorrenexRankingUser = new DorrenexRankingUser();
                dorrenexRankingUser.idGame = dorrenexGame.id;
                dorrenexRankingUser.points = jsonUserRanking.getInt("p");
                dorrenexRankingUser.idTournament = foundTournamentId;
                dorrenexRankingUser.tournamentName = tournamentName;
                dorrenexRankingUser.userName = jsonUserRanking.getString("u");
                dorrenexRankingUser.socialId = jsonUserRanking.getString("o");
                dorrenexRankingUser.predictionsJson = predictionsJson;
                // Rows are saved one by one, so a parse error mid-array leaves earlier rows in the
                // database but updates neither the cache nor the list.
                dorrenexDatabaseHelper.addOrUpdateDorrenexRankingUser(dorrenexRankingUser);
                rankingUsers.add(dorrenexRankingUser);
            }

            // Replaces the cached list for this game in full, so rows absent from this reply
            // disappear from the display though they stay in the database.
            DorrenexApplication.getInstance().dorrenexRankingUser.put(dorrenexGame.id, rankingUsers);

            data = rankingUsers;
            loadTournamentRankings();
        } catch (JSONException e) {
            Log.e(TAG,"Error trying to process Ranking json data", e);
            DorrenexDiagnostics.LogException(TAG, e);

        }
    }

    /**
     * Persists the selection asynchronously with apply, syncs the spinner, then rebuilds the list
     * from getRankings instead of from the data field.
     */
    private void loadTournamentRankings() {
        if (getActivity() != null) {
            SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
            editor.putInt(LAST_SELECTED_TOURNAMENT_KEY, selectedTournament);
            editor.apply();
        }
        setSelectedOnSpinner(selectedTournament);
        data = getRankingsFilteredByTournament(getRankings());
        // Sorts by points descending, ties by efficiency descending: A 10 pts 0.5, B 10 pts 0.8
        // and C 12 pts give C, B, A.
        Collections.sort(data, new Comparator<DorrenexRankingUser>() {
            @Override
            public int compare(DorrenexRankingUser p1, DorrenexRankingUser p2) {

                if (p1.points.equals(p2.points)) {
                    Float firstEff = p1.GetEfficiency();
                    Float secondEff = p2.GetEfficiency();
                    return secondEff.compareTo(firstEff);
                } else
                    return p2.points.compareTo(p1.points);

            }
        });
        // After this, data holds the displayed list with ad rows included, and that is the list
        // goToShareDialogRanking hands on.
        data = prepareListToDisplay(data);
        UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
        recyclerView.setAdapter(new GameRankingsRecyclerViewAdapter(data, mListener));
    }

    /**
     * Passes the ranking, group name, logo and tournament name through the GlobalData singleton
     * rather than intent extras, so they must be set before the activity starts.
     */
    private void goToShareDialogRanking() {

        GlobalData.getInstance().setjutbolRankingUserList(data);
        GlobalData.getInstance().setGroupName(dorrenexGame.name);
        GlobalData.getInstance().setImageGroup(dorrenexGame.logoUrl());
        GlobalData.getInstance().setTournamentName(Utils.getNameByTournamentId(dataTournament, selectedTournament));
        startActivity(new Intent(DorrenexApplication.getContext(), ShareDialogRankingActivity.class));

    }

    private void doCloudSync() {

        getRankingsFromServer();
    }

    /**
     * Ignores a null or unsuccessful reply after hiding the overlay, leaving the current list on
     * screen; it does not stop the swipe refresh indicator.
     */
    private Response.Listener<APIResponse> listenerGetUserRankingsResponse = new Response.Listener<APIResponse>()
    {
        @Override
        public void onResponse(APIResponse response)
        {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            if(response == null || response.Result == null || response.Result == false)
                return;

            String jsonData = (String)response.ResultObject;
            processRankingJsonData(jsonData);
        }
    };

    /**
     * Unlike the tournament error handler, this shows the toast without checking that the fragment
     * is still attached.
     */
    private Response.ErrorListener listenerGetUserRankingsResponseError = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            UIUtils.animateView(progressOverlay, View.INVISIBLE, 0.4f, 1);
            Log.e(TAG,"Error trying to get Rankings", error);
            DorrenexDiagnostics.LogException(TAG, error);
            makeToast(R.string.cannot_get_rankigns_info_from_server);
        }
    };

    /**
     * Implemented by the host activity and passed to each adapter so that taps on a ranking row
     * reach it.
     */
    public interface OnGameRankingsFragmentInteractionListener {

        void onGameRankingsFragmentInteraction(DorrenexRankingUser item);
    }
}

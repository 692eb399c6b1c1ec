/*
 * On each resume, loadGames shows the list held by DorrenexApplication, else the database rows for
 * the stored username, else asks the server; a server reply is saved to the database and to that
 * shared list before it is shown. Swipe refresh and the host's sync call both go to the server.
 * While resumed, a local-broadcast receiver hands each live-fixtures message to
 * LiveFixturesManager, stores the result in GlobalData and rebuilds the horizontal fixtures strip.
 * The host must implement both listener interfaces below, which onAttach checks and the row
 * adapters use.
 */
package com.dorrenex.dorrenex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixture;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixturesLiveResponse;
import com.dorrenex.dorrenex.modules.REST.APIGetGamesByGamer;
import com.dorrenex.dorrenex.modules.REST.APIResponse;
import com.dorrenex.dorrenex.modules.UI.BaseFragment;
import com.dorrenex.dorrenex.modules.apifootball.LiveFixturesManager;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.utils.GlobalData;
import com.dorrenex.dorrenex.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gamer's games (memory, then database, then server) and the live fixtures that arrive over
 * MQTT as "live-fixtures-update-notification" broadcasts.
 */
public class GamesFragment extends BaseFragment {
    /**
     * Used both as the log tag and as the analytics screen name.
     */
    private static final String TAG = "GamesFragment";

    private RecyclerView gamesRecyclerView;
    private RecyclerView liveFixturesRecyclerView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Both listeners point at the host from onAttach to onDetach; adapters made after detach would
     * get null.
     */
    private OnListFragmentInteractionListener mListener;
    private OnLiveFixturesListFragmentInteractionListener mLiveFixturesListener;

    /**
     * LocalBroadcastManager calls this on the main thread, so it may set the adapter directly. The
     * result is stored in GlobalData even when it is null or has no fixtures, and the strip then
     * keeps its last adapter.
     */
    private final BroadcastReceiver liveFixturesUpdateNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ApiFootballFixturesLiveResponse fixturesLiveResult = LiveFixturesManager.processResponse(intent.getStringExtra("message"));
            GlobalData.getInstance().setFixturesLiveResponse(fixturesLiveResult);

            if (fixturesLiveResult != null && fixturesLiveResult.api != null && fixturesLiveResult.api.fixtures != null) {
                // Each message replaces the whole adapter with the new fixture list, its size
                // given as the item count.
                liveFixturesRecyclerView.setAdapter(new LiveFixturesRecyclerViewAdapter(fixturesLiveResult.api.fixtures.size(),
                        fixturesLiveResult.api.fixtures, mLiveFixturesListener));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_games_list, container, false);

        gamesRecyclerView = view.findViewById(R.id.list);
        gamesRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        liveFixturesRecyclerView = view.findViewById(R.id.live_fixtures_list);
        // Horizontal, so the live fixtures scroll sideways.
        liveFixturesRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));

        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGamesFromServer();
            }
        });
        UIUtils.configureSwipeRefresh(swipeContainer);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsManager.trackScreen(getActivity(), TAG);
        // Registered in onResume and removed in onPause, so messages are handled only while the
        // fragment is resumed and the receiver is never left registered.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(liveFixturesUpdateNotificationReceiver, new IntentFilter("live-fixtures-update-notification"));

        // Create, join and leave clear the cached list, so it is loaded again when this shows.
        loadGames();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(liveFixturesUpdateNotificationReceiver);
    }

    private void loadGames() {
        List<DorrenexGame> games = DorrenexApplication.getInstance().dorrenexMyGames;
        // Null means nothing is cached in memory yet; an empty list that is not null is shown as
        // it is, without a server call.
        if (games == null) {
            games = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext())
                    .getDorrenexGameByGamer(Authentication.getDorrenexTokenFromStoredData().username);
            // With no stored rows the server is asked; the empty list is not cached, so the next
            // resume reads the database again if the request failed.
            if (games.size() == 0) {
                getGamesFromServer();
                return;
            }
            DorrenexApplication.getInstance().dorrenexMyGames = games;
        }
        gamesRecyclerView.setAdapter(new MyGamesRecyclerViewAdapter(games, mListener));
    }

    public void getGamesFromServer() {
        makeShortToast(R.string.loading_games);
        // The constructor sends the request; the reply arrives in one of the two listener fields
        // below, which are already set when the fragment is built.
        new APIGetGamesByGamer(listenerGetGamesResponse, listenerGetGamesError);
    }

    private Response.Listener<APIResponse> listenerGetGamesResponse = new Response.Listener<APIResponse>() {
        @Override
        public void onResponse(APIResponse response) {
            // Stops the refresh spinner on every reply, whether the swipe or another caller
            // started the load.
            swipeContainer.setRefreshing(false);
            if (!response.Result) {
                makeToast(response.getErrorMessage());
                return;
            }
            try {
                DorrenexDatabaseHelper dbHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
                List<DorrenexGame> games = new ArrayList<>();
                // ResultObject must be a string holding a JSON array; a string of another shape
                // throws JSONException, handled below.
                JSONArray jsonResponseArray = new JSONArray((String) response.ResultObject);

                for (int index = 0; index < jsonResponseArray.length(); index++) {
                    JSONObject json = jsonResponseArray.getJSONObject(index);
                    // A missing key or wrong type throws JSONException: games written before that
                    // element stay in the database, but the shared list and the adapter keep their
                    // old content.
                    DorrenexGame game = new DorrenexGame(json.getInt("id"), json.getInt("promoted"), json.getInt("visibility"),
                            json.getString("name"), json.getString("logo"), json.getString("username"),
                            json.getString("code"), json.getString("creator"));
                    dbHelper.addOrUpdateDorrenexGame(game);
                    games.add(game);
                }

                // Replacing the shared list lets the next loadGames show these games without
                // reading the database.
                DorrenexApplication.getInstance().dorrenexMyGames = games;
                gamesRecyclerView.setAdapter(new MyGamesRecyclerViewAdapter(games, mListener));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                DorrenexDiagnostics.LogException(TAG, e);
                makeToast(R.string.cannot_get_games);
            }
        }
    };

    private Response.ErrorListener listenerGetGamesError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            swipeContainer.setRefreshing(false);
            makeToast(R.string.cannot_get_games);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces must be on the same host; MainActivity implements both.
        if (context instanceof OnListFragmentInteractionListener && context instanceof OnLiveFixturesListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
            mLiveFixturesListener = (OnLiveFixturesListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener and OnLiveFixturesListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mLiveFixturesListener = null;
    }

    /**
     * Implemented by the host; MainActivity forwards onSyncGamesInteraction to getGamesFromServer.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DorrenexGame item);

        void onSyncGamesInteraction();

        void onCreateGameInteraction();

        void onJoinGameInteraction();
    }

    public interface OnLiveFixturesListFragmentInteractionListener {
        void onLiveFixturesListFragmentInteraction(ApiFootballFixture item);
    }
}

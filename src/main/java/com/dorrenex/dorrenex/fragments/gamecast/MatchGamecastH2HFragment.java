/*
 * Shows the past head-to-head fixtures between the two teams of the gamecast fixture held in
 * GlobalData as a vertical list. On resume the fragment takes that fixture if it holds none yet,
 * and fetches the matches from the API-Football h2h endpoint through a Volley GsonRequest. The
 * list in the response is reversed and handed to a new GamecastH2HRecyclerViewAdapter. While
 * resumed, the fragment also listens for local "fixture-gamecast-update-notification" broadcasts;
 * the fixture each one carries replaces the held one and triggers the same load. Once a non-null
 * list is stored in h2hFixtures, no further request is made. Each row shows the date, the team
 * names and the score, and the row whose fixture matches the fixtureId argument is highlighted.
 */
package com.dorrenex.dorrenex.fragments.gamecast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixture;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixturesLiveResponse;
import com.dorrenex.dorrenex.modules.REST.Volley.GsonRequest;
import com.dorrenex.dorrenex.modules.REST.Volley.RequestQueueSingleton;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;
import com.dorrenex.dorrenex.utils.GlobalData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Expects a "fixtureId" int argument. The callbacks below rely on the Fragment lifecycle order,
 * because onCreateView sets the context that onResume, onPause and the request code use.
 */
public class MatchGamecastH2HFragment extends Fragment {

    private static final String LOG_TAG = MatchGamecastH2HFragment.class.getSimpleName();

    /**
     * Taken from the inflated view in onCreateView and used for the broadcast registration and the
     * Volley queue, so it is null until the view exists.
     */
    private Context context;

    // Arguments
    private Integer fixtureId;

    private View view;

    /**
     * Its visibility, and the list's, are switched from the adapter's onBindViewHolder rather than
     * from the fragment's own methods.
     */
    private TextView gamecastH2HNoEventsTextView;
    private RecyclerView gamecastH2HRecyclerView;
    private GamecastH2HRecyclerViewAdapter h2hAdapter;

    /**
     * The gamecast fixture whose two team ids build the request URL; it stays null until onResume
     * finds a selected fixture or a broadcast arrives.
     */
    private ApiFootballFixture fixture;
    /**
     * Holds the raw list from the last successful response, and once it is non-null
     * loadDataFromApi returns without sending a request. It is the same list object that
     * refreshList reverses in place, so it ends up in reversed order.
     */
    private List<ApiFootballFixture> h2hFixtures;

    /**
     * Reads the "fixtureId" argument and falls back to -1 when it is absent; the adapter compares
     * each row's fixture id to it for highlighting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fixtureId = getArguments().getInt("fixtureId", -1);
    }

    /**
     * Only inflates the layout and sets up a vertical LinearLayoutManager. No adapter is set until
     * data arrives, so the list starts empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_match_gamecast_h2h, container, false);

        context = view.getContext();

        gamecastH2HNoEventsTextView = view.findViewById(R.id.gamecastH2HNoDataTextView);
        gamecastH2HRecyclerView = view.findViewById(R.id.gamecastH2HRecyclerView);

        // RecyclerView
        gamecastH2HRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        gamecastH2HRecyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsManager.trackScreen(getActivity(), MatchGamecastH2HFragment.class.getSimpleName());
        // Load the H2H data only once, for the selected gamecast fixture.
        if (fixture == null) {
            ApiFootballFixture selected = GlobalData.getInstance().getSelectedGamecastFixture();
            // Both conditions must hold. If GlobalData has no selected fixture yet, fixture stays
            // null and the next resume checks again; once fixture is set, later resumes skip this
            // block entirely.
            if (selected != null && h2hFixtures == null) {
                fixture = selected;
                loadDataFromApi();
            }
        }

        // The receiver is registered on each resume and removed in onPause, so updates arrive only
        // while the fragment is resumed and each registration is paired with one removal.
        LocalBroadcastManager.getInstance(context).registerReceiver(gamecastUpdateNotificationReceiver, new IntentFilter("fixture-gamecast-update-notification"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(gamecastUpdateNotificationReceiver);
    }

    // Receives gamecast fixture updates broadcast locally.
    private BroadcastReceiver gamecastUpdateNotificationReceiver = new BroadcastReceiver() {
        // Replaces fixture with the one carried in the "message" extra, then calls
        // loadDataFromApi. After h2hFixtures is set that call returns at once, so an update
        // changes the held fixture but does not fetch the list again. Before then, for example
        // after a failed request, a broadcast is the only path that sends another request, because
        // onResume stops loading once fixture is non-null.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            ApiFootballFixture message = (ApiFootballFixture) intent.getSerializableExtra("message");
            fixture = message;
            loadDataFromApi();
        }
    };

    // region API Calls

    private void loadDataFromApi() {
        // Builds and queues one GET request for the held fixture's two teams, and sends nothing
        // when there is no fixture or a list has already loaded. The answer arrives later in a
        // listener: success stores and displays the list, while failure leaves h2hFixtures null.
        if (fixture == null) {
            return;
        }
        if (h2hFixtures != null) {
            return;
        }
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("x-rapidapi-host", "api-football-v1.p.rapidapi.com");
        headerParams.put("x-rapidapi-key", "YOUR_RAPIDAPI_KEY");

        // The home and away team ids go into the path in that order, followed by the fixed
        // timezone query; with team ids 33 and 34 the path segment reads h2h/33/34.
        final String url = String.format("https://api-football-v1.p.rapidapi.com/v2/fixtures/h2h/%d/%d?timezone=America/Costa_Rica", fixture.homeTeam.teamId, fixture.awayTeam.teamId);

        GsonRequest<ApiFootballFixturesLiveResponse> dataRequest = new GsonRequest<ApiFootballFixturesLiveResponse>(
                url,
                ApiFootballFixturesLiveResponse.class,
                headerParams,
                new Response.Listener<ApiFootballFixturesLiveResponse>() {

                    @Override
                    public void onResponse(ApiFootballFixturesLiveResponse response) {
                        Log.i(LOG_TAG, url + " " + response);

                        // A null response or a missing api body leaves h2hFixtures null, so a
                        // later broadcast can request again.
                        if (response == null || response.api == null) {
                            return;
                        }

                        // Stored before refreshList, so the guard in loadDataFromApi blocks
                        // further requests. A null fixtures list is stored as well; refreshList
                        // ignores it and the guard stays open.
                        h2hFixtures = response.api.fixtures;
                        refreshList(response.api.fixtures);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing is stored or displayed, so the list keeps whatever
                        // adapter it had.
                        DorrenexDiagnostics.e(LOG_TAG, error);
                    }
                }
        );
        // The shared queue is obtained with the fragment's context, which onCreateView must
        // already have set.
        RequestQueueSingleton.getInstance(context).addToRequestQueue(dataRequest);
    }

    // endregion

    /******************** Helper Methods ********************/

    private void refreshList(List<ApiFootballFixture> fixtures) {
        // Replaces the adapter rather than updating the old one, so each call rebuilds every row
        // from the given list. A null list leaves the current adapter and view untouched.
        if (fixtures == null) {
            return;
        }
        // Show the H2H fixtures in reverse order.
        Collections.reverse(fixtures);
        // Collections.reverse works in place on the list passed in, so the adapter and h2hFixtures
        // share the reversed list; a response of A, B, C shows as C, B, A.
        h2hAdapter = new GamecastH2HRecyclerViewAdapter(fixtures);
        gamecastH2HRecyclerView.setAdapter(h2hAdapter);
        gamecastH2HRecyclerView.invalidate();
    }

    /******************** Classes ********************/

    // region GamecastH2HRecyclerViewAdapter

    public class GamecastH2HRecyclerViewAdapter extends RecyclerView.Adapter<GamecastH2HRecyclerViewAdapter.viewHolder> {

        /**
         * The list backing the rows, held by reference as given; a null list yields zero rows
         * through getItemCount.
         */
        public List<ApiFootballFixture> fixtures;

        public GamecastH2HRecyclerViewAdapter(List<ApiFootballFixture> fixtures) {
            super();
            this.fixtures = fixtures;
        }

        @Override
        public GamecastH2HRecyclerViewAdapter.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates each row with the fragment's context; attachToRoot is false because
            // RecyclerView attaches the rows itself.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.fragment_match_gamecast_h2h_list, parent, false);
            return new viewHolder(view);
        }

        /**
         * Fills one recycled row from the fixture at the given position. Both branches set every
         * property the method changes (typefaces, goal texts, separator and background), so
         * nothing from the row's previous fixture is left behind.
         */
        @Override
        public void onBindViewHolder(GamecastH2HRecyclerViewAdapter.viewHolder holder, int position) {
            // Check if there are no fixtures to display
            if (this.fixtures == null) {
                // Show "no data" screen and exit
                gamecastH2HNoEventsTextView.setVisibility(View.VISIBLE);
                gamecastH2HRecyclerView.setVisibility(View.INVISIBLE);
                return;
            }
            // Hide "no data" screen
            gamecastH2HNoEventsTextView.setVisibility(View.INVISIBLE);
            // Every bound row also hides the fragment's no-data text and shows the list.
            gamecastH2HRecyclerView.setVisibility(View.VISIBLE);

            ApiFootballFixture fixture = this.fixtures.get(position);

            // Configure holder

            String dateStr = getDateToDisplay(fixture.eventDate);
            holder.h2hDateTextView.setText(dateStr);

            holder.h2hHomeTeamTextView.setText(getTeamNameFixed(fixture.homeTeam.teamName));
            holder.h2hAwayTeamTextView.setText(getTeamNameFixed(fixture.awayTeam.teamName));

            // Scores appear only when both goal counts are known; otherwise the separator shows
            // "?". The higher score bolds that team's name: 2–1 bolds the home team, and 1–1 bolds
            // neither. A recycled row is first cleared of the names' style of its earlier fixture.
            holder.h2hHomeTeamTextView.setTypeface(Typeface.DEFAULT);
            holder.h2hAwayTeamTextView.setTypeface(Typeface.DEFAULT);
            if (fixture.goalsHomeTeam != null && fixture.goalsAwayTeam != null) {
                holder.h2hHomeTeamGoalsTextView.setText(String.valueOf(fixture.goalsHomeTeam));
                holder.h2hAwayTeamGoalsTextView.setText(String.valueOf(fixture.goalsAwayTeam));
                holder.h2hHyphenTtextView.setText(R.string.score_separator);

                // Home team won.
                if (fixture.goalsHomeTeam > fixture.goalsAwayTeam) {
                    // Bold is applied on top of the typeface reset just above, so the result is
                    // the default typeface in bold.
                    holder.h2hHomeTeamTextView.setTypeface(holder.h2hHomeTeamTextView.getTypeface(), Typeface.BOLD);
                }
                // Away team won.
                else if (fixture.goalsHomeTeam < fixture.goalsAwayTeam) {
                    holder.h2hAwayTeamTextView.setTypeface(holder.h2hAwayTeamTextView.getTypeface(), Typeface.BOLD);
                }
            } else {
                holder.h2hHomeTeamGoalsTextView.setText("");
                holder.h2hAwayTeamGoalsTextView.setText("");
                holder.h2hHyphenTtextView.setText("?");
            }

            // Highlight the current fixture
            if (fixture.fixtureId.equals(fixtureId)) {
                // The gray background marks the row whose fixtureId equals the fragment argument.
                // With the default of -1, no row is marked unless a fixture carries that id.
                holder.gamecastAwayTeamConstraintLayout.setBackgroundColor(getResources().getColor(R.color.lightGray));
            } else {
                // Clearing the background is needed because a recycled row may still carry the
                // gray of a highlighted fixture.
                holder.gamecastAwayTeamConstraintLayout.setBackground(null);
            }
        }

        @Override
        public int getItemCount() {
            if (this.fixtures == null) {
                return 0;
            }

            return this.fixtures.size();
        }

        /******************** View Holder ********************/

        class viewHolder extends RecyclerView.ViewHolder {

            /**
             * Looks up the row's child views once per inflated row, so each bind sets them without
             * repeated lookups.
             */
            ConstraintLayout gamecastAwayTeamConstraintLayout;
            TextView h2hDateTextView;
            TextView h2hHomeTeamTextView;
            TextView h2hHomeTeamGoalsTextView;
            TextView h2hHyphenTtextView;
            TextView h2hAwayTeamGoalsTextView;
            TextView h2hAwayTeamTextView;

            public viewHolder(View itemView) {
                super(itemView);

                gamecastAwayTeamConstraintLayout = itemView.findViewById(R.id.gamecastAwayTeamConstraintLayout);
                h2hDateTextView = itemView.findViewById(R.id.h2hDateTextView);
                h2hHomeTeamTextView = itemView.findViewById(R.id.h2hHomeTeamTextView);
                h2hHomeTeamGoalsTextView = itemView.findViewById(R.id.h2hHomeTeamGoalsTextView);
                h2hHyphenTtextView = itemView.findViewById(R.id.h2hHyphenTtextView);
                h2hAwayTeamGoalsTextView = itemView.findViewById(R.id.h2hAwayTeamGoalsTextView);
                h2hAwayTeamTextView = itemView.findViewById(R.id.h2hAwayTeamTextView);
            }
        }

        // region Helper Methods

        private String getTeamNameFixed(String teamName) {
            // Limits a name to 20 characters plus an ellipsis character. A 25-character name
            // becomes its first 20 characters followed by the ellipsis, 21 characters in all,
            // while a name of exactly 20 characters is returned unchanged.
            int maxLength = 20;
            // If team name is too long, truncate it.
            if (teamName.length() > maxLength) {
                return String.format("%s\u2026", teamName.substring(0, maxLength));
            }
            return teamName;
        }

        /**
         * Turns an event date of the form yyyy-MM-dd'T'HH:mm:ss into dd/MM/yyyy. When the start of
         * the text does not match the input pattern, parse throws ParseException, which is
         * swallowed, so the row shows an empty date.
         */
        private String getDateToDisplay(String eventDate) {
            // Both formatters are built on each call. The input pattern has no zone or offset, so
            // the text is read in the default time zone, and parse(String) stops after the matched
            // prefix, so trailing characters raise no error.
            SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            DateFormat outputformatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // Stays empty when parsing fails.
            String outputText = "";

            try {
                Date date1 = inputFormatter.parse(eventDate);
                outputText = outputformatter.format(date1);
            } catch (ParseException e) {
            }

            return outputText;
        }

        // endregion
    }

    // endregion

}

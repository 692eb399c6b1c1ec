/*
 * Shows a fixture's match events, newest first, each in either a home-team column or an away-team
 * column. The first data comes from the fixture selected in GlobalData when the view is created.
 * Later updates arrive through two local broadcasts, which are listened to only between onResume
 * and onPause. Each broadcast carries a fixture under "message", and every update builds a fresh
 * adapter from it. The inner adapter translates the API's event types and details into Spanish
 * labels and icons, and switches the fragment's no-events text and list visibility. onCreateView
 * must run before onResume, because it sets the context that registration uses.
 */
package com.dorrenex.dorrenex.fragments.gamecast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixture;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixtureEvent;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.utils.GlobalData;
import com.dorrenex.dorrenex.utils.StringUtils;

public class MatchGamecastEventsFragment extends Fragment {

    private View view;
    /**
     * Set in onCreateView and used by onResume and onPause to reach LocalBroadcastManager, so both
     * of those depend on the view having been created first.
     */
    private Context context;
    private Integer fixtureId;
    private TextView gamecastNoEventsTextView;
    private RecyclerView eventsRecyclerView;
    /**
     * Replaced by a new adapter on every refresh, never updated in place.
     */
    private GamecastRecyclerViewAdapter eventsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requires arguments to have been set. A missing fixtureId key gives -1.
        fixtureId = getArguments().getInt("fixtureId", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_match_gamecast_events, container, false);
        context = view.getContext();

        gamecastNoEventsTextView = view.findViewById(R.id.gamecastEventsNoDataTextView);
        eventsRecyclerView = view.findViewById(R.id.gamecastEventsRecyclerView);

        // Set up the RecyclerView
        eventsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        eventsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Shows the cached fixture at once, before any broadcast arrives.
        loadDataFromMemory();

        return view;
    }

    // Our handler for received Intents. This will be called whenever an Intent
    // with the action "fixture-gamecast-update-notification" is broadcasted.
    private final BroadcastReceiver gamecastUpdateNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent

            ApiFootballFixture apiFootballFixture = (ApiFootballFixture) intent.getSerializableExtra("message");

            // Rebuilds the list from the fixture in the broadcast. A missing extra gives null,
            // which sets an adapter with no rows.
            refreshList(apiFootballFixture);
        }
    };

    // Our handler for received Intents. This will be called whenever an Intent
    // with the action "fixture-gamecast-events-update-notification" is broadcasted.
    private final BroadcastReceiver gamecastEventsUpdateNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent

            ApiFootballFixture apiFootballFixture = (ApiFootballFixture) intent.getSerializableExtra("message");

            // Handled exactly like the general update: the whole list is rebuilt from the fixture.
            refreshList(apiFootballFixture);
        }
    };

    @Override
    public void onResume() {

        super.onResume();

        // The screen is recorded on every resume, so returning to the fragment is counted again.
        GoogleAnalyticsManager.trackScreen(getActivity(), "MatchGamecastEventsFragment");

        // Register to receive messages.
        LocalBroadcastManager.getInstance(context).registerReceiver(gamecastUpdateNotificationReceiver, new IntentFilter("fixture-gamecast-update-notification"));
        // Both receivers exist only while the fragment is resumed. Broadcasts sent while it is
        // paused are not delivered to it.
        LocalBroadcastManager.getInstance(context).registerReceiver(gamecastEventsUpdateNotificationReceiver, new IntentFilter("fixture-gamecast-events-update-notification"));
    }

    @Override
    public void onPause() {

        super.onPause();

        // Unregister since the fragment is not visible.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(gamecastUpdateNotificationReceiver);
        // Removes both registrations made in onResume. The next resume registers them again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(gamecastEventsUpdateNotificationReceiver);
    }

    /**
     * Reads the fixture last selected for the gamecast from the shared GlobalData. With none
     * selected, no adapter is set here.
     */
    private void loadDataFromMemory() {

        ApiFootballFixture apiFootballFixture = GlobalData.getInstance().getSelectedGamecastFixture();

        if (apiFootballFixture != null) {

            refreshList(apiFootballFixture);
        }
    }

    /**
     * A null fixture still gets an adapter with zero rows, which clears any earlier events. In
     * either case a new adapter replaces the old one, so every row is rebound rather than diffed.
     */
    private void refreshList(ApiFootballFixture apiFootballFixture) {

        if (apiFootballFixture == null) {

            eventsAdapter = new GamecastRecyclerViewAdapter(null);

            // In case there are no cached items
            eventsRecyclerView.setAdapter(eventsAdapter);
            eventsRecyclerView.invalidate();
            return;
        }

        eventsAdapter = new GamecastRecyclerViewAdapter(apiFootballFixture);
        eventsRecyclerView.setAdapter(eventsAdapter);
        eventsRecyclerView.invalidate();
    }

    /**
     * An inner class rather than a static one, so it can reach the fragment's context, no-events
     * text and RecyclerView from onBindViewHolder.
     */
    public class GamecastRecyclerViewAdapter extends RecyclerView.Adapter<MatchGamecastEventsFragment.GamecastRecyclerViewAdapter.viewHolder> {

        /**
         * May be null, and its events may be null. Either case gives zero rows.
         */
        ApiFootballFixture fixture;

        public GamecastRecyclerViewAdapter(ApiFootballFixture fixture) {

            this.fixture = fixture;
        }

        @Override
        public MatchGamecastEventsFragment.GamecastRecyclerViewAdapter.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflates with the fragment's context, not the parent's.
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.fragment_match_gamecast_events_list, parent, false);

            return new viewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MatchGamecastEventsFragment.GamecastRecyclerViewAdapter.viewHolder holder, int position) {

            // The no-events text and the list's visibility are set again on every bind, not only
            // when the adapter is created.
            if (fixture == null) {

                gamecastNoEventsTextView.setVisibility(View.VISIBLE);
                eventsRecyclerView.setVisibility(View.INVISIBLE);
                return;
            } else if (fixture.events == null) {

                gamecastNoEventsTextView.setVisibility(View.VISIBLE);
                eventsRecyclerView.setVisibility(View.INVISIBLE);
                return;
            } else {

                gamecastNoEventsTextView.setVisibility(View.INVISIBLE);
                eventsRecyclerView.setVisibility(View.VISIBLE);
            }

            // Events whose teamId equals the home team's id go in the home column, and all others
            // go in the away column. With 5 events, position 0 reads index 4 and position 4 reads
            // index 0.
            Integer teamId = fixture.homeTeam.teamId;

            // The newest event, last in the list, comes first. The fixture's own list is shared
            // through GlobalData and the broadcasts, so it is read backwards, not reversed.
            ApiFootballFixtureEvent fixtureEvent = fixture.events.get(fixture.events.size() - 1 - position);

            // equals compares the Integer values. Using == would compare references, which can
            // differ for equal ids above 127.
            boolean esHomeTeam = fixtureEvent.teamId.equals(teamId);

            String apiEventType = fixtureEvent.type;
            String eventType = apiEventType;

            // A recycled row drops the icon of its earlier event, so an event matching none of the
            // cases below shows no icon.
            holder.gamecastEventIconHomeTeamImageView.setBackgroundResource(0);
            holder.gamecastEventIconAwayTeamImageView.setBackgroundResource(0);

            // Only three raw types get Spanish labels. Any other type is shown as the API sent it.
            switch (apiEventType) {
                case "Goal":

                    eventType = "¡Goooool!";
                    break;

                case "Card":

                    eventType = "Tarjeta";
                    break;

                case "subst":

                    eventType = "Sustitución";
                    // The detail switch runs after this one, so a matching detail can still
                    // replace this icon.
                    holder.gamecastEventIconHomeTeamImageView.setBackgroundResource(R.drawable.icon_substitution_32x32);
                    holder.gamecastEventIconAwayTeamImageView.setBackgroundResource(R.drawable.icon_substitution_32x32);
                    break;
                default:
                    break;
            }

            String apiEventDetail = fixtureEvent.detail;
            String eventDetail = apiEventDetail;

            // Sets the detail label and most icons. An unknown detail is shown as sent and keeps
            // any icon set by the type switch. For type Goal with detail Own Goal, the row reads
            // ¡Goooool! over Autogol with the own-goal icon.
            switch (apiEventDetail) {
                case "Normal Goal":

                    eventDetail = "Gol";
                    holder.gamecastEventIconHomeTeamImageView.setBackgroundResource(R.drawable.icon_goal_32x32);
                    holder.gamecastEventIconAwayTeamImageView.setBackgroundResource(R.drawable.icon_goal_32x32);
                    break;
                case "Own Goal":

                    eventDetail = "Autogol";
                    holder.gamecastEventIconHomeTeamImageView.setBackgroundResource(R.drawable.icon_own_goal_32x32);
                    holder.gamecastEventIconAwayTeamImageView.setBackgroundResource(R.drawable.icon_own_goal_32x32);
                    break;
                case "Missed Penalty":

                    // Also replaces the type label, so a missed penalty reads the same on both
                    // lines.
                    eventType = "Penal fallido";
                    eventDetail = "Penal fallido";
                    holder.gamecastEventIconHomeTeamImageView.setBackgroundResource(R.drawable.icon_missed_penalty_32x32);
                    holder.gamecastEventIconAwayTeamImageView.setBackgroundResource(R.drawable.icon_missed_penalty_32x32);
                    break;
                case "Red Card":

                    eventDetail = "Tarjeta roja";
                    holder.gamecastEventIconHomeTeamImageView.setBackgroundResource(R.drawable.icon_red_card_32x32);
                    holder.gamecastEventIconAwayTeamImageView.setBackgroundResource(R.drawable.icon_red_card_32x32);
                    break;
                case "Yellow Card":
                    eventDetail = "Tarjeta amarilla";
                    holder.gamecastEventIconHomeTeamImageView.setBackgroundResource(R.drawable.icon_yellow_card_32x32);
                    holder.gamecastEventIconAwayTeamImageView.setBackgroundResource(R.drawable.icon_yellow_card_32x32);
                    break;
                default:
                    break;
            }

            // Both layouts are set on every bind, because a recycled row may have shown the other
            // team's column.
            if (esHomeTeam) {

                holder.gamecastHomeTeamConstraintLayout.setVisibility(View.VISIBLE);
                holder.gamecastAwayTeamConstraintLayout.setVisibility(View.GONE);

                // An event at 67 minutes shows min 67.
                holder.gamecastEventElapsedHomeTeamTextView.setText(String.format("min %d", fixtureEvent.elapsed));
                holder.gamecastEventTypeHomeTextView.setText(eventType);

                // With no player the detail stands alone. Otherwise it reads, for example, Tarjeta
                // amarilla followed by a comma and the player's name.
                if (StringUtils.isNullOrEmpty(fixtureEvent.player)) {

                    holder.gamecastEventDetailHomeTeamTextView.setText(eventDetail);
                } else {

                    holder.gamecastEventDetailHomeTeamTextView.setText(String.format("%s, %s", eventDetail, fixtureEvent.player));
                }
            } else {

                holder.gamecastHomeTeamConstraintLayout.setVisibility(View.GONE);
                holder.gamecastAwayTeamConstraintLayout.setVisibility(View.VISIBLE);

                holder.gamecastEventElapsedAwayTeamTextView.setText(String.format("min %d", fixtureEvent.elapsed));
                holder.gamecastEventTypeAwayTeamTextView.setText(eventType);

                if (StringUtils.isNullOrEmpty(fixtureEvent.player)) {

                    holder.gamecastEventDetailAwayTeamTextView.setText(eventDetail);
                } else {

                    holder.gamecastEventDetailAwayTeamTextView.setText(String.format("%s, %s", eventDetail, fixtureEvent.player));
                }
            }
        }

        /**
         * Counts every event. onBindViewHolder maps positions 0 to size minus 1 onto the same
         * indexes in reverse order.
         */
        @Override
        public int getItemCount() {

            if (fixture == null) {
                return 0;
            } else if (fixture.events == null) {
                return 0;
            } else {
                return fixture.events.size();
            }
        }

        /**
         * Keeps the views of both columns, so one row layout serves both home and away events.
         */
        class viewHolder extends RecyclerView.ViewHolder {

            ConstraintLayout gamecastHomeTeamConstraintLayout;
            ConstraintLayout gamecastAwayTeamConstraintLayout;
            TextView gamecastEventElapsedHomeTeamTextView;
            TextView gamecastEventElapsedAwayTeamTextView;
            TextView gamecastEventTypeAwayTeamTextView;
            TextView gamecastEventTypeHomeTextView;
            TextView gamecastEventDetailAwayTeamTextView;
            TextView gamecastEventDetailHomeTeamTextView;
            /**
             * Both icons receive the same drawable. Only the icon in the visible column is seen.
             */
            ImageView gamecastEventIconHomeTeamImageView;
            ImageView gamecastEventIconAwayTeamImageView;

            public viewHolder(View view) {

                super(view);

                gamecastHomeTeamConstraintLayout = view.findViewById(R.id.gamecastHomeTeamConstraintLayout);
                gamecastAwayTeamConstraintLayout = view.findViewById(R.id.gamecastAwayTeamConstraintLayout);
                gamecastEventElapsedHomeTeamTextView = view.findViewById(R.id.gamecastEventElapsedHomeTeamTextView);
                gamecastEventElapsedAwayTeamTextView = view.findViewById(R.id.gamecastEventElapsedAwayTeamTextView);
                gamecastEventTypeAwayTeamTextView = view.findViewById(R.id.gamecastEventTypeAwayTeamTextView);
                gamecastEventTypeHomeTextView = view.findViewById(R.id.gamecastEventTypeHomeTextView);
                gamecastEventDetailAwayTeamTextView = view.findViewById(R.id.gamecastEventDetailAwayTeamTextView);
                gamecastEventDetailHomeTeamTextView = view.findViewById(R.id.gamecastEventDetailHomeTeamTextView);
                gamecastEventIconHomeTeamImageView = view.findViewById(R.id.gamecastEventIconHomeTeamImageView);
                gamecastEventIconAwayTeamImageView = view.findViewById(R.id.gamecastEventIconAwayTeamImageView);
            }
        }
    }
}

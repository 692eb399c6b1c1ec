/*
 * Fills a fixed grid of lineup TextViews for the gamecast fixture held in GlobalData: for each
 * side, the coach, eleven starters and six substitutes. The fixture is read once, right after the
 * layout is inflated, through the path onCreateView, init, loadLineups. Resuming does not read it
 * again, so a later change to the selected fixture shows only after the view is recreated. Home
 * rows put the shirt number first and away rows put the name first. When the fixture or a team's
 * lineup is missing, loadLineups returns before touching any view.
 */
package com.dorrenex.dorrenex.fragments.gamecast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixture;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixtureLineups;
import com.dorrenex.dorrenex.models.apifootball.ApiFootballFixtureLineupsPlayer;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.utils.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects a "fixtureId" int argument, read in onCreate; all display work happens once, inside
 * onCreateView.
 */
public class MatchGamecastLineupsFragment extends Fragment {

    private static final String LOG_TAG = MatchGamecastLineupsFragment.class.getSimpleName();

    private Context context;

    /**
     * The inflated root; loadLineups looks up every coach, starter and substitute TextView through
     * it, so it must be set before init runs.
     */
    private View view;

    // Arguments
    private Integer fixtureId;

    /**
     * Keeps its inflated visibility unless both lineups exist, in which case loadLineups hides it.
     */
    private TextView gamecastLineupsNoEventsTextView;
    /**
     * The container of every coach, starter and substitute row; it is made visible only when both
     * lineups exist.
     */
    private ConstraintLayout lineupsLayout;

    private ApiFootballFixture fixture;

    /**
     * Reads the "fixtureId" argument and falls back to -1 when it is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fixtureId = getArguments().getInt("fixtureId", -1);
    }

    /**
     * Inflates the lineups layout, finds the two views whose visibility is switched, and fills the
     * rows at once, so the returned view already holds the lineup text when there is data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_match_gamecast_lineups, container, false);

        gamecastLineupsNoEventsTextView = view.findViewById(R.id.gamecastLineupsNoDataTextView);
        lineupsLayout = view.findViewById(R.id.lineupsLayout);

        // Runs after view and both visibility views are assigned, since loadLineups uses all
        // three; called any earlier, it would look up rows on a null view.
        init();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only reports the screen to analytics; the lineups are not reloaded here.
        GoogleAnalyticsManager.trackScreen(getActivity(), MatchGamecastLineupsFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Passes whatever fixture GlobalData currently marks as selected, which may be null;
     * loadLineups handles that case.
     */
    private void init() {
        loadLineups(GlobalData.getInstance().getSelectedGamecastFixture());
    }

    /**
     * Writes to fixed rows by resource id instead of building a list, so the number of rows per
     * section comes from the layout: eleven starters and six substitutes per team. A section whose
     * list is skipped keeps the text its rows were inflated with.
     */
    private void loadLineups(ApiFootballFixture fixture) {

        // With no fixture or without the lineups of both teams, as before they are announced, the
        // no-data text and the lineup layout keep the visibility they were inflated with.
        if (fixture == null) {
            return;
        }
        if (fixture.lineups == null || fixture.lineups.size() < 2) {
            return;
        }
        // Visibility switches before any row is filled. Once both lineups exist, the layout shows
        // even when a team's startXI or substitutes list is null or empty and its rows are
        // skipped.
        gamecastLineupsNoEventsTextView.setVisibility(View.INVISIBLE);
        lineupsLayout.setVisibility(View.VISIBLE);

        // Home and away are picked only by the iteration order of lineups.values(): the first
        // value is treated as home and the second as away; the check above ensures both exist.
        List<ApiFootballFixtureLineups> teams = new ArrayList<>(fixture.lineups.values());
        ApiFootballFixtureLineups homeTeamLineups = teams.get(0);
        // This is the second value in the map's iteration order; a third value or any later ones
        // are ignored.
        ApiFootballFixtureLineups awayTeamLineups = teams.get(1);

        // The coach names are set for both teams without any check, before the starter and
        // substitute blocks.
        TextView lineupsHomeCoachTextView = view.findViewById(R.id.lineupsHomeCoachTextView);
        lineupsHomeCoachTextView.setText(homeTeamLineups.coach);
        TextView lineupsAwayCoachTextView = view.findViewById(R.id.lineupsAwayCoachTextView);
        lineupsAwayCoachTextView.setText(awayTeamLineups.coach);

        // The starter block runs only for a non-null, non-empty startXI, and then reads indices 0
        // through 10 into rows 1 through 11 in order.
        if (homeTeamLineups.startXI != null && homeTeamLineups.startXI.size() > 0) {
            ApiFootballFixtureLineupsPlayer homeTeamPlayer1 = homeTeamLineups.startXI.get(0);
            TextView lineupsHomePlayer1TextView = view.findViewById(R.id.lineupsHomePlayer1TextView);
            // The home format puts the zero-padded number first: number 7 with name N gives "07:
            // N". A number of three or more digits is printed in full, since %02d pads but never
            // truncates.
            lineupsHomePlayer1TextView.setText(String.format("%02d: %s", homeTeamPlayer1.number, homeTeamPlayer1.playerName));
            // Each step pairs startXI.get(i) with the row id numbered i + 1, so rows follow the
            // list order, not the shirt numbers.
            ApiFootballFixtureLineupsPlayer homeTeamPlayer2 = homeTeamLineups.startXI.get(1);
            TextView lineupsHomePlayer2TextView = view.findViewById(R.id.lineupsHomePlayer2TextView);
            lineupsHomePlayer2TextView.setText(String.format("%02d: %s", homeTeamPlayer2.number, homeTeamPlayer2.playerName));
            ApiFootballFixtureLineupsPlayer homeTeamPlayer3 = homeTeamLineups.startXI.get(2);
            TextView lineupsHomePlayer3TextView = view.findViewById(R.id.lineupsHomePlayer3TextView);
            lineupsHomePlayer3TextView.setText(String.format("%02d: %s", homeTeamPlayer3.number, homeTeamPlayer3.playerName));
            ApiFootballFixtureLineupsPlayer homeTeamPlayer4 = homeTeamLineups.startXI.get(3);
            TextView lineupsHomePlayer4TextView = view.findViewById(R.id.lineupsHomePlayer4TextView);
            lineupsHomePlayer4TextView.setText(String.format("%02d: %s", homeTeamPlayer4.number, homeTeamPlayer4.playerName));
            ApiFootballFixtureLineupsPlayer homeTeamPlayer5 = homeTeamLineups.startXI.get(4);
            TextView lineupsHomePlayer5TextView = view.findViewById(R.id.lineupsHomePlayer5TextView);
            lineupsHomePlayer5TextView.setText(String.format("%02d: %s", homeTeamPlayer5.number, homeTeamPlayer5.playerName));
            ApiFootballFixtureLineupsPlayer homeTeamPlayer6 = homeTeamLineups.startXI.get(5);
            TextView lineupsHomePlayer6TextView = view.findViewById(R.id.lineupsHomePlayer6TextView);
            lineupsHomePlayer6TextView.setText(String.format("%02d: %s", homeTeamPlayer6.number, homeTeamPlayer6.playerName));
            ApiFootballFixtureLineupsPlayer homeTeamPlayer7 = homeTeamLineups.startXI.get(6);
            TextView lineupsHomePlayer7TextView = view.findViewById(R.id.lineupsHomePlayer7TextView);
            lineupsHomePlayer7TextView.setText(String.format("%02d: %s", homeTeamPlayer7.number, homeTeamPlayer7.playerName));
            ApiFootballFixtureLineupsPlayer homeTeamPlayer8 = homeTeamLineups.startXI.get(7);
            TextView lineupsHomePlayer8TextView = view.findViewById(R.id.lineupsHomePlayer8TextView);
            lineupsHomePlayer8TextView.setText(String.format("%02d: %s", homeTeamPlayer8.number, homeTeamPlayer8.playerName));
            ApiFootballFixtureLineupsPlayer homeTeamPlayer9 = homeTeamLineups.startXI.get(8);
            TextView lineupsHomePlayer9TextView = view.findViewById(R.id.lineupsHomePlayer9TextView);
            lineupsHomePlayer9TextView.setText(String.format("%02d: %s", homeTeamPlayer9.number, homeTeamPlayer9.playerName));
            ApiFootballFixtureLineupsPlayer homeTeamPlayer10 = homeTeamLineups.startXI.get(9);
            TextView lineupsHomePlayer10TextView = view.findViewById(R.id.lineupsHomePlayer10TextView);
            lineupsHomePlayer10TextView.setText(String.format("%02d: %s", homeTeamPlayer10.number, homeTeamPlayer10.playerName));
            ApiFootballFixtureLineupsPlayer homeTeamPlayer11 = homeTeamLineups.startXI.get(10);
            TextView lineupsHomePlayer11TextView = view.findViewById(R.id.lineupsHomePlayer11TextView);
            // The eleventh starter, at index 10, fills the last row; a startXI with more entries
            // shows only its first eleven.
            lineupsHomePlayer11TextView.setText(String.format("%02d: %s", homeTeamPlayer11.number, homeTeamPlayer11.playerName));
        }

        // The away block applies the same non-null, non-empty check and the same index-to-row
        // pairing, indices 0 to 10 into rows 1 to 11.
        if (awayTeamLineups.startXI != null && awayTeamLineups.startXI.size() > 0) {
            ApiFootballFixtureLineupsPlayer awayTeamPlayer1 = awayTeamLineups.startXI.get(0);
            TextView lineupsAwayPlayer1TextView = view.findViewById(R.id.lineupsAwayPlayer1TextView);
            // The away format puts the name first: name N with number 7 gives "N: 07", the reverse
            // of the home rows.
            lineupsAwayPlayer1TextView.setText(String.format("%s: %02d", awayTeamPlayer1.playerName, awayTeamPlayer1.number));
            ApiFootballFixtureLineupsPlayer awayTeamPlayer2 = awayTeamLineups.startXI.get(1);
            TextView lineupsAwayPlayer2TextView = view.findViewById(R.id.lineupsAwayPlayer2TextView);
            lineupsAwayPlayer2TextView.setText(String.format("%s: %02d", awayTeamPlayer2.playerName, awayTeamPlayer2.number));
            ApiFootballFixtureLineupsPlayer awayTeamPlayer3 = awayTeamLineups.startXI.get(2);
            TextView lineupsAwayPlayer3TextView = view.findViewById(R.id.lineupsAwayPlayer3TextView);
            lineupsAwayPlayer3TextView.setText(String.format("%s: %02d", awayTeamPlayer3.playerName, awayTeamPlayer3.number));
            ApiFootballFixtureLineupsPlayer awayTeamPlayer4 = awayTeamLineups.startXI.get(3);
            TextView lineupsAwayPlayer4TextView = view.findViewById(R.id.lineupsAwayPlayer4TextView);
            lineupsAwayPlayer4TextView.setText(String.format("%s: %02d", awayTeamPlayer4.playerName, awayTeamPlayer4.number));
            ApiFootballFixtureLineupsPlayer awayTeamPlayer5 = awayTeamLineups.startXI.get(4);
            TextView lineupsAwayPlayer5TextView = view.findViewById(R.id.lineupsAwayPlayer5TextView);
            lineupsAwayPlayer5TextView.setText(String.format("%s: %02d", awayTeamPlayer5.playerName, awayTeamPlayer5.number));
            ApiFootballFixtureLineupsPlayer awayTeamPlayer6 = awayTeamLineups.startXI.get(5);
            TextView lineupsAwayPlayer6TextView = view.findViewById(R.id.lineupsAwayPlayer6TextView);
            lineupsAwayPlayer6TextView.setText(String.format("%s: %02d", awayTeamPlayer6.playerName, awayTeamPlayer6.number));
            ApiFootballFixtureLineupsPlayer awayTeamPlayer7 = awayTeamLineups.startXI.get(6);
            TextView lineupsAwayPlayer7TextView = view.findViewById(R.id.lineupsAwayPlayer7TextView);
            lineupsAwayPlayer7TextView.setText(String.format("%s: %02d", awayTeamPlayer7.playerName, awayTeamPlayer7.number));
            ApiFootballFixtureLineupsPlayer awayTeamPlayer8 = awayTeamLineups.startXI.get(7);
            TextView lineupsAwayPlayer8TextView = view.findViewById(R.id.lineupsAwayPlayer8TextView);
            lineupsAwayPlayer8TextView.setText(String.format("%s: %02d", awayTeamPlayer8.playerName, awayTeamPlayer8.number));
            ApiFootballFixtureLineupsPlayer awayTeamPlayer9 = awayTeamLineups.startXI.get(8);
            TextView lineupsAwayPlayer9TextView = view.findViewById(R.id.lineupsAwayPlayer9TextView);
            lineupsAwayPlayer9TextView.setText(String.format("%s: %02d", awayTeamPlayer9.playerName, awayTeamPlayer9.number));
            ApiFootballFixtureLineupsPlayer awayTeamPlayer10 = awayTeamLineups.startXI.get(9);
            TextView lineupsAwayPlayer10TextView = view.findViewById(R.id.lineupsAwayPlayer10TextView);
            lineupsAwayPlayer10TextView.setText(String.format("%s: %02d", awayTeamPlayer10.playerName, awayTeamPlayer10.number));
            ApiFootballFixtureLineupsPlayer awayTeamPlayer11 = awayTeamLineups.startXI.get(10);
            TextView lineupsAwayPlayer11TextView = view.findViewById(R.id.lineupsAwayPlayer11TextView);
            // Away starters beyond index 10 are not shown, as on the home side.
            lineupsAwayPlayer11TextView.setText(String.format("%s: %02d", awayTeamPlayer11.playerName, awayTeamPlayer11.number));
        }

        // Each team has six substitute rows; indices 0 through 5 are read after the same non-null,
        // non-empty check used for the starters.
        if (homeTeamLineups.substitutes != null && homeTeamLineups.substitutes.size() > 0) {
            ApiFootballFixtureLineupsPlayer homeTeamSubstitute1 = homeTeamLineups.substitutes.get(0);
            TextView lineupsHomeSubstitute1TextView = view.findViewById(R.id.lineupsHomeSubstitute1TextView);
            // Unlike the starters, each substitute entry is checked for null, and a null entry
            // leaves its row with the layout's text.
            if (homeTeamSubstitute1 != null) {
                lineupsHomeSubstitute1TextView.setText(String.format("%02d: %s", homeTeamSubstitute1.number, homeTeamSubstitute1.playerName));
            }

            // Index 1 fills substitute row 2, the same index-to-row shift as the starters.
            ApiFootballFixtureLineupsPlayer homeTeamSubstitute2 = homeTeamLineups.substitutes.get(1);
            TextView lineupsHomeSubstitute2TextView = view.findViewById(R.id.lineupsHomeSubstitute2TextView);
            if (homeTeamSubstitute2 != null) {
                lineupsHomeSubstitute2TextView.setText(String.format("%02d: %s", homeTeamSubstitute2.number, homeTeamSubstitute2.playerName));
            }

            ApiFootballFixtureLineupsPlayer homeTeamSubstitute3 = homeTeamLineups.substitutes.get(2);
            TextView lineupsHomeSubstitute3TextView = view.findViewById(R.id.lineupsHomeSubstitute3TextView);
            if (homeTeamSubstitute3 != null) {
                lineupsHomeSubstitute3TextView.setText(String.format("%02d: %s", homeTeamSubstitute3.number, homeTeamSubstitute3.playerName));
            }

            ApiFootballFixtureLineupsPlayer homeTeamSubstitute4 = homeTeamLineups.substitutes.get(3);
            TextView lineupsHomeSubstitute4TextView = view.findViewById(R.id.lineupsHomeSubstitute4TextView);
            if (homeTeamSubstitute4 != null) {
                lineupsHomeSubstitute4TextView.setText(String.format("%02d: %s", homeTeamSubstitute4.number, homeTeamSubstitute4.playerName));
            }

            ApiFootballFixtureLineupsPlayer homeTeamSubstitute5 = homeTeamLineups.substitutes.get(4);
            TextView lineupsHomeSubstitute5TextView = view.findViewById(R.id.lineupsHomeSubstitute5TextView);
            if (homeTeamSubstitute5 != null) {
                lineupsHomeSubstitute5TextView.setText(String.format("%02d: %s", homeTeamSubstitute5.number, homeTeamSubstitute5.playerName));
            }

            // The sixth substitute, at index 5, is the last one shown; any further substitutes are
            // not displayed.
            ApiFootballFixtureLineupsPlayer homeTeamSubstitute6 = homeTeamLineups.substitutes.get(5);
            TextView lineupsHomeSubstitute6TextView = view.findViewById(R.id.lineupsHomeSubstitute6TextView);
            if (homeTeamSubstitute6 != null) {
                lineupsHomeSubstitute6TextView.setText(String.format("%02d: %s", homeTeamSubstitute6.number, homeTeamSubstitute6.playerName));
            }
        }

        // The away side follows the same six-slot pattern as the home substitutes, using the
        // name-first away format.
        if (awayTeamLineups.substitutes != null && awayTeamLineups.substitutes.size() > 0) {
            ApiFootballFixtureLineupsPlayer awayTeamSubstitute1 = awayTeamLineups.substitutes.get(0);
            TextView lineupsAwaySubstitute1TextView = view.findViewById(R.id.lineupsAwaySubstitute1TextView);
            if (awayTeamSubstitute1 != null) {
                // Name first, zero-padded number last: name N with number 12 gives "N: 12", and
                // number 3 gives "N: 03".
                lineupsAwaySubstitute1TextView.setText(String.format("%s: %02d", awayTeamSubstitute1.playerName, awayTeamSubstitute1.number));
            }

            ApiFootballFixtureLineupsPlayer awayTeamSubstitute2 = awayTeamLineups.substitutes.get(1);
            TextView lineupsAwaySubstitute2TextView = view.findViewById(R.id.lineupsAwaySubstitute2TextView);
            if (awayTeamSubstitute2 != null) {
                lineupsAwaySubstitute2TextView.setText(String.format("%s: %02d", awayTeamSubstitute2.playerName, awayTeamSubstitute2.number));
            }

            ApiFootballFixtureLineupsPlayer awayTeamSubstitute3 = awayTeamLineups.substitutes.get(2);
            TextView lineupsAwaySubstitute3TextView = view.findViewById(R.id.lineupsAwaySubstitute3TextView);
            if (awayTeamSubstitute3 != null) {
                lineupsAwaySubstitute3TextView.setText(String.format("%s: %02d", awayTeamSubstitute3.playerName, awayTeamSubstitute3.number));
            }

            ApiFootballFixtureLineupsPlayer awayTeamSubstitute4 = awayTeamLineups.substitutes.get(3);
            TextView lineupsAwaySubstitute4TextView = view.findViewById(R.id.lineupsAwaySubstitute4TextView);
            if (awayTeamSubstitute4 != null) {
                lineupsAwaySubstitute4TextView.setText(String.format("%s: %02d", awayTeamSubstitute4.playerName, awayTeamSubstitute4.number));
            }

            ApiFootballFixtureLineupsPlayer awayTeamSubstitute5 = awayTeamLineups.substitutes.get(4);
            TextView lineupsAwaySubstitute5TextView = view.findViewById(R.id.lineupsAwaySubstitute5TextView);
            if (awayTeamSubstitute5 != null) {
                lineupsAwaySubstitute5TextView.setText(String.format("%s: %02d", awayTeamSubstitute5.playerName, awayTeamSubstitute5.number));
            }

            // Index 5 is the last away substitute shown; later entries are not displayed.
            ApiFootballFixtureLineupsPlayer awayTeamSubstitute6 = awayTeamLineups.substitutes.get(5);
            TextView lineupsAwaySubstitute6TextView = view.findViewById(R.id.lineupsAwaySubstitute6TextView);
            if (awayTeamSubstitute6 != null) {
                lineupsAwaySubstitute6TextView.setText(String.format("%s: %02d", awayTeamSubstitute6.playerName, awayTeamSubstitute6.number));
            }
        }
    }
}

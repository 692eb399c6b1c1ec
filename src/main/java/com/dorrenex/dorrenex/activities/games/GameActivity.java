/*
 * Reads the game from the intent, then builds a tab for each title in R.array.game_tabs with a
 * FragmentPagerAdapter that gives each page a fragment for that game, and links the TabLayout to
 * the pager. Ranking rows and timeline items open detail fragments in game_detail_container on the
 * back stack, and a back-stack listener shows that container only while an entry is there. Match
 * stats, gamecasts and post images leave for other screens.
 */
package com.dorrenex.dorrenex.activities.games;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.activities.misc.FullscreenImageActivity;
import com.dorrenex.dorrenex.fragments.games.GameHomeFragment;
import com.dorrenex.dorrenex.fragments.games.GameMatchesFragment;
import com.dorrenex.dorrenex.fragments.games.GameRankingsFragment;
import com.dorrenex.dorrenex.fragments.games.GameTimelineFragment;
import com.dorrenex.dorrenex.fragments.games.GameTimelineItemCommentsFragment;
import com.dorrenex.dorrenex.fragments.games.GamerPredictionsFragment;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.models.DorrenexPrediction;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.models.DorrenexTimelineItem;
import com.dorrenex.dorrenex.models.DorrenexTimelineItemComment;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.modules.jutbolapp.GamecastManager;

/**
 * The game screen: home, matches, rankings and timeline of one game as tabs. The detail fragments
 * (a gamer's predictions, a timeline item's comments) are shown over the tabs until back is
 * pressed.
 */
public class GameActivity extends BaseActivity implements GameHomeFragment.OnFragmentInteractionListener,
        GameMatchesFragment.OnGameMatchesFragmentInteractionListener,
        GameRankingsFragment.OnGameRankingsFragmentInteractionListener,
        GameTimelineFragment.OnGameTimelineFragmentInteractionListener,
        GameTimelineFragment.OnGameTimelinePostImageInteractionListener,
        GameTimelineItemCommentsFragment.OnGameTimelineItemCommentsFragmentInteractionListener,
        GamerPredictionsFragment.OnGamerPredictionsFragmentInteractionListener {

    /**
     * Taken from the "dorrenexGame" extra that MainActivity puts; the cast needs a DorrenexGame,
     * and a missing extra leaves it null for every tab.
     */
    private DorrenexGame dorrenexGame;
    private View detailContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        GoogleAnalyticsManager.trackScreen(this, "GameActivity");
    }

    @Override
    public void init() {
        dorrenexGame = (DorrenexGame) getIntent().getSerializableExtra("dorrenexGame");
        detailContainer = findViewById(R.id.game_detail_container);

        // Both the tab count and the titles come from this array, so its order must match the
        // positions in getItem.
        final String[] tabTitles = getResources().getStringArray(R.array.game_tabs);
        ViewPager viewPager = findViewById(R.id.gameViewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Positions 1, 2 and 3 give matches, rankings and timeline; 0 and any other
                // position give home, so with four titles each tab gets its own fragment.
                switch (position) {
                    case 1:
                        return GameMatchesFragment.newInstance(dorrenexGame, -1);
                    case 2:
                        return GameRankingsFragment.newInstance(dorrenexGame, -1);
                    case 3:
                        return GameTimelineFragment.newInstance(dorrenexGame);
                    default:
                        return GameHomeFragment.newInstance(dorrenexGame);
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        // A limit as large as the tab count keeps every page once it is created, so switching tabs
        // does not destroy and rebuild the tab fragments.
        viewPager.setOffscreenPageLimit(tabTitles.length);

        TabLayout tabLayout = findViewById(R.id.gameSlidingTabs);
        // Tab labels are read from getPageTitle, that is, from the array.
        tabLayout.setupWithViewPager(viewPager);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Checked after every push and pop: two stacked details keep the container visible
                // until both are popped, and the last back press hides it so the tabs are
                // uncovered.
                boolean showing = getSupportFragmentManager().getBackStackEntryCount() > 0;
                detailContainer.setVisibility(showing ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showDetail(Fragment fragment) {
        // Each call replaces the fragment in the container and adds a back-stack entry, so back
        // returns to the previous detail or, from the first one, to the tabs alone.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.game_detail_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onGameMatchesFragmentInteraction(DorrenexMatch match) {
        // A match row tap leads to the same stats screen as the stats action.
        onShowMatchStatsInteraction(match);
    }

    @Override
    public void onShowMatchStatsInteraction(DorrenexMatch match) {
        Intent intent = new Intent(this, MatchStatsActivity.class);
        intent.putExtra("dorrenexMatch", match);
        startActivity(intent);
    }

    @Override
    public void onShowMatchGamecastInteraction(DorrenexMatch match) {
        GamecastManager.goToMatchGamecast(this, match.apiFixtureId);
    }

    @Override
    public void onGameRankingsFragmentInteraction(DorrenexRankingUser item) {
        // The predictions are taken from the ranking row itself and passed with it to the detail.
        showDetail(GamerPredictionsFragment.newInstance(item, item.getPredictions()));
    }

    @Override
    public void onGameTimelineFragmentInteractionListener(DorrenexTimelineItem item) {
        showDetail(GameTimelineItemCommentsFragment.newInstance(item));
    }

    @Override
    public void onGameTimelinePostImageInteractionListener(DorrenexTimelineItem item) {
        Intent intent = new Intent(this, FullscreenImageActivity.class);
        // Only the URL is passed; the image activity loads it itself.
        intent.putExtra("imageUrl", item.postImageUrl);
        startActivity(intent);
    }

    /**
     * Taps inside the detail fragments are not acted on here.
     */
    @Override
    public void onGameTimelineItemCommentsFragmentInteraction(DorrenexTimelineItemComment item) {
    }

    @Override
    public void onGamerPredictionsFragmentInteraction(DorrenexPrediction prediction) {
    }
}

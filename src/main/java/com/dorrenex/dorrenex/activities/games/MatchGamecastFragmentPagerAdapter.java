/*
 * Supplies the gamecast pager's two pages, events at position 0 and lineups at position 1, each
 * created with the fixture id in its arguments under "fixtureId". Titles come from tabTitles by
 * the same positions. Every item reports POSITION_NONE, so a data set change makes the pager
 * rebuild its pages.
 */
package com.dorrenex.dorrenex.activities.games;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorrenex.dorrenex.fragments.gamecast.MatchGamecastEventsFragment;
import com.dorrenex.dorrenex.fragments.gamecast.MatchGamecastLineupsFragment;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

public class MatchGamecastFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the length of tabTitles, because getPageTitle indexes the array by position with
     * no bounds check.
     */
    private int tabsCount = 2;
    /**
     * Titles in page order: events first, lineups second.
     */
    private String tabTitles[] = new String[]{"Gamecast", "Alineaciones"};
    private Integer fixtureId;

    public MatchGamecastFragmentPagerAdapter(FragmentManager fragmentManager, Integer fixtureId) {
        super(fragmentManager);
        this.fixtureId = fixtureId;
    }

    @Override
    public int getCount() {
        return tabsCount;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment f;

        Bundle bundle = new Bundle();
        bundle.putInt("fixtureId", fixtureId);

        String tabSelected;

        switch (position) {
            case 0:
                tabSelected = "EventsTab";
                f = new MatchGamecastEventsFragment();
                break;
            case 1:
                tabSelected = "LineupsTab";
                f = new MatchGamecastLineupsFragment();
                break;
            // Any other position falls back to the events page.
            default:
                tabSelected = "EventsTab";
                f = new MatchGamecastEventsFragment();
                break;
        }

        f.setArguments(bundle);
        GoogleAnalyticsManager.trackEvent("Gamecast", "tab-selected", tabSelected);

        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return tabTitles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment already attached for this position or creates one
        // through getItem.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            Fragment f = (Fragment) object;
            f.getTag();
        }
        return object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Treat every item as changed so the pager recreates it on data set changes
        return POSITION_NONE;
    }
}

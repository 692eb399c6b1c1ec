/*
 * Keeps one process-wide application object that exposes itself and its context statically, sets
 * up analytics and crash reporting at startup, and holds in-memory data caches shared across
 * screens. The static references are only set once onCreate runs, so earlier callers get null. The
 * caches are public fields keyed by an integer and are emptied together by ResetShared.
 */
package com.dorrenex.dorrenex;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dorrenex.dorrenex.models.DorrenexAdsData;
import com.dorrenex.dorrenex.models.DorrenexGame;
import com.dorrenex.dorrenex.models.DorrenexMatch;
import com.dorrenex.dorrenex.models.DorrenexRankingUser;
import com.dorrenex.dorrenex.models.DorrenexTimelineItem;
import com.dorrenex.dorrenex.modules.diagnostics.CrashlyticsManager;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;
import com.dorrenex.dorrenex.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DorrenexApplication extends MultiDexApplication {

    private static DorrenexApplication instance;
    private static Context appContext;

    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;
    public List<DorrenexGame> dorrenexMyGames = null;
    public Map<Integer,List<DorrenexRankingUser>> dorrenexRankingUser = new HashMap<>();
    public Map<Integer,List<DorrenexMatch>> dorrenexCurrentMatches = new HashMap<Integer,List<DorrenexMatch>>();
    public Map<Integer,List<DorrenexTimelineItem>> dorrenexTimelineItems = new HashMap<Integer,List<DorrenexTimelineItem>>();
    public DorrenexAdsData dorrenexAdsData = null;

    public static Context getContext(){
        return appContext;
    }

    public static DorrenexApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the analytics and crash calls below, so code they reach can already use
        // getInstance and getContext.
        instance = this;
        appContext = this;
        // getDefaultTracker dereferences this, so it must not be called before onCreate.
        sAnalytics = GoogleAnalytics.getInstance(this);
        CrashlyticsManager.init(this);
        CrashlyticsManager.logUser();
        GoogleAnalyticsManager.logUser();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs before onCreate so classes outside the primary dex can load during startup.
        MultiDex.install(this);
    }

    /**
     * Gets the default {@link Tracker} for this application.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Created lazily once; the synchronized method stops two threads from each building a
        // tracker.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
            sTracker.setAppVersion(Utils.getAppVersion());
        }
        return sTracker;
    }



    /**
     * Assigns new empty maps rather than clearing them, so anyone still holding an old map keeps
     * its contents.
     */
    public void ResetShared(){
        dorrenexMyGames = null;
        dorrenexRankingUser = new HashMap<>();
        dorrenexCurrentMatches = new HashMap<Integer,List<DorrenexMatch>>();
        dorrenexTimelineItems = new HashMap<Integer,List<DorrenexTimelineItem>>();
        dorrenexAdsData = null;
    }
}

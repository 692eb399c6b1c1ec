package com.dorrenex.dorrenex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so code without an activity (e.g. a push handler) can tell
 * whether any screen of the app is visible.
 */
public class ApplicationLifecycleManager implements Application.ActivityLifecycleCallbacks {

    // Static: the count is shared by every registered instance and read through the static getter.
    private static int startedActivities = 0;

    public static boolean isAppInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

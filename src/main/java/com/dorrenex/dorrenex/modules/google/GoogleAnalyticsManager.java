/*
 * Reports users, events and screens both to the Google Analytics tracker held by the application
 * and to Firebase Analytics. init must run before any Firebase reporting happens: until
 * mFirebaseAnalytics is set the methods skip their Firebase calls, while trackEvent and
 * trackScreen still send to GA.
 */
package com.dorrenex.dorrenex.modules.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.authenticator.Authentication;
import com.dorrenex.dorrenex.models.DorrenexToken;

public class GoogleAnalyticsManager
{
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(Context context)
    {
         mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
         logUser();
    }

    public static void logUser() {

        DorrenexToken token = Authentication.getDorrenexTokenFromStoredData();

        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setUserId(token.username);
        }

    }

    public static void trackEvent(String category, String action, String label)
    {
        // GA
        Tracker tracker = DorrenexApplication.getInstance().getDefaultTracker();

        // Each GA event carries a fixed value of 1.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(1)
                .build());

        // FB
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("label", label);
            // In Firebase the category becomes the event name, with action and label as bundle
            // parameters.
            mFirebaseAnalytics.logEvent(category, bundle);
        }
    }

    public static void trackScreen(Activity activity, String screenName)
    {
        // GA
        Tracker tracker = DorrenexApplication.getInstance().getDefaultTracker();
        // GA gets a prefixed name, for example Home becomes Android~Home, while Firebase below
        // receives Home unchanged.
        tracker.setScreenName("Android~" + screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //FB
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, null /* class override */);
        }

    }

}

/*
 * Keeps one eagerly created instance that stores a single flag, add_preferences_message_view, in
 * the private preferences file named data. Each call fetches that file again, and the getter
 * returns false until the flag has been set.
 */
package com.dorrenex.dorrenex.modules.jutbolapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrenex.dorrenex.DorrenexApplication;

public class DorrenexUserManager {

    private static final String LOG_TAG = DorrenexUserManager.class.getName();
    private static final DorrenexUserManager holder = new DorrenexUserManager();
    private SharedPreferences sharedPreferences;

    private String SHARED_PREFS_DATA = "data";
    private String SHARED_PREFS_ADD_PREFERENCES_MESSAGE_VIEW_KEY = "add_preferences_message_view";

    public static DorrenexUserManager getInstance() {
        return holder;
    }

    public void setStatusPreferencesMessage(Boolean status) {
        sharedPreferences = DorrenexApplication.getContext().getSharedPreferences(SHARED_PREFS_DATA, Context.MODE_PRIVATE);
        // status is unboxed for putBoolean, so it must not be null. apply writes in the
        // background, but a following get already sees the value.
        sharedPreferences.edit().putBoolean(SHARED_PREFS_ADD_PREFERENCES_MESSAGE_VIEW_KEY, status).apply();
    }

    public Boolean getStatusPreferencesMessage() {
        sharedPreferences = DorrenexApplication.getContext().getSharedPreferences(SHARED_PREFS_DATA, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SHARED_PREFS_ADD_PREFERENCES_MESSAGE_VIEW_KEY, false);
    }
}

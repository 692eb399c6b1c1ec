/*
 * Keeps the login token in the local database and reads it back. Only the first stored row counts
 * as the current login, and a fresh DorrenexToken stands in when none exists. Storing a token also
 * calls the crash and analytics managers' logUser and sets the Sentry user id. terminate removes
 * that first row, logs out of Facebook and resets the application's shared state.
 */
package com.dorrenex.dorrenex.authenticator;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.dorrenex.dorrenex.DorrenexApplication;
import com.dorrenex.dorrenex.data.DorrenexDatabaseHelper;
import com.dorrenex.dorrenex.models.DorrenexToken;
import com.dorrenex.dorrenex.modules.diagnostics.CrashlyticsManager;
import com.dorrenex.dorrenex.modules.google.GoogleAnalyticsManager;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.List;

public class Authentication {
    /**
     * Only the first stored token row is checked. With no rows a default DorrenexToken is checked
     * instead.
     */
    public static boolean hasStoredToken () {
        DorrenexToken dorrenexToken = getDorrenexTokenFromStoredData();
        return !dorrenexToken.token.isEmpty();
    }

    public static DorrenexToken getDorrenexTokenFromStoredData() {
        DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        List<DorrenexToken> dorrenexTokens = dorrenexDatabaseHelper.getAllDorrenexTokens();

        // Callers can use the result without a null check; an empty table gives a new, unsaved
        // token.
        return (dorrenexTokens.size() > 0) ? dorrenexTokens.get(0) : new DorrenexToken();
    }

    /**
     * Adds or updates the row through the database helper before the logging calls, and only the
     * user id is passed to Sentry.
     */
    public static void storeToken(String userId, String username, String token) {
        DorrenexToken dorrenexToken = new DorrenexToken(token, userId, username);
        DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        dorrenexDatabaseHelper.addOrUpdateDorrenexToken(dorrenexToken);

        CrashlyticsManager.logUser();

        //LogUser
        GoogleAnalyticsManager.logUser();

        //Sentry Log User
        User user = new User();
        user.setId(userId);
        Sentry.setUser(user);
    }

    public static void terminate() {
        DorrenexDatabaseHelper dorrenexDatabaseHelper = DorrenexDatabaseHelper.getInstance(DorrenexApplication.getContext());
        DorrenexToken dorrenexToken = null;
        List<DorrenexToken> dorrenexTokens = dorrenexDatabaseHelper.getAllDorrenexTokens();
        if(dorrenexTokens.size() > 0)dorrenexToken = dorrenexTokens.get(0);
        // Only the first row is deleted, the same row the read methods treat as current.
        if(dorrenexToken != null) dorrenexDatabaseHelper.deleteUser(dorrenexToken);

        // The Facebook SDK is initialized before LoginManager is used, so logout also works when
        // the SDK was not yet set up in this process.
        FacebookSdk.sdkInitialize(DorrenexApplication.getContext());
        LoginManager.getInstance().logOut();

        DorrenexApplication.getInstance().ResetShared();
    }
}

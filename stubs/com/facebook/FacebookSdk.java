// Stand-in for the Facebook Android SDK's FacebookSdk (no Facebook sign-in here): holds the
// session of the running app (current access token, current profile, trackers) and the local test
// identity. Nobody can sign in unless the system property dorrenex.facebook.identity is set to
// "<profileId>:<name>"; that identity is who a login signs in, and an app started with it set
// starts signed in as it.
package com.facebook;

import android.content.Context;
import android.util.Log;

import com.dorrenex.dorrenex.DorrenexApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";

    public static final String IDENTITY_PROPERTY = "dorrenex.facebook.identity";

    private static Context applicationContext;
    private static Session session;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.d(TAG, "SDK initialized");
    }

    /**
     * The Facebook user a login signs in, from "<profileId>:<name>", or null when the property is
     * unset or malformed.
     */
    public static Profile getLocalIdentity() {
        String identity = System.getProperty(IDENTITY_PROPERTY);
        if (identity == null) {
            return null;
        }

        int separator = identity.indexOf(':');
        if (separator <= 0 || separator == identity.length() - 1) {
            Log.w(TAG, IDENTITY_PROPERTY + " must be <profileId>:<name>");
            return null;
        }

        String id = identity.substring(0, separator).trim();
        String name = identity.substring(separator + 1).trim();
        int space = name.indexOf(' ');
        String firstName = space < 0 ? name : name.substring(0, space);
        String lastName = space < 0 ? "" : name.substring(space + 1).trim();

        return new Profile(id, firstName, lastName, name);
    }

    /**
     * The session lives as long as the app process, that is as long as its Application: a new
     * Application (a new process, or a new test) starts signed out with no trackers.
     */
    static synchronized Session session() {
        Context owner = DorrenexApplication.getContext();
        if (session == null || session.owner != owner) {
            session = new Session(owner);
        }
        return session;
    }

    static final class Session {
        final Context owner;
        AccessToken currentAccessToken;
        Profile currentProfile;
        final List<AccessTokenTracker> accessTokenTrackers = new ArrayList<>();
        final List<ProfileTracker> profileTrackers = new ArrayList<>();

        Session(Context owner) {
            this.owner = owner;
            // A device whose Facebook account is the local identity starts signed in, as the SDK
            // restores the token of an earlier login.
            currentProfile = getLocalIdentity();
            if (currentProfile != null) {
                currentAccessToken = new AccessToken(UUID.randomUUID().toString(), currentProfile.getId(),
                        Collections.singleton("public_profile"));
            }
        }
    }
}

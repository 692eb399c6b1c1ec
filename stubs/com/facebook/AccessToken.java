// Stand-in for the Facebook Android SDK's AccessToken: the token of the signed-in local identity.
// Changing the current token notifies the started AccessTokenTrackers.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.HashSet;
import java.util.Collection;

/**
 * Unlike the SDK's token, this one has no application ID or expiry, and trackers are called
 * synchronously on the setting thread rather than through a local broadcast.
 */
public final class AccessToken {

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        synchronized (FacebookSdk.class) {
            return FacebookSdk.session().currentAccessToken;
        }
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken;
        List<AccessTokenTracker> trackers;
        synchronized (FacebookSdk.class) {
            FacebookSdk.Session session = FacebookSdk.session();
            oldAccessToken = session.currentAccessToken;
            session.currentAccessToken = accessToken;
            trackers = new ArrayList<>(session.accessTokenTrackers);
        }

        if (oldAccessToken == accessToken) {
            return;
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }
}

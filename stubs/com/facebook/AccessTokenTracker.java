// Stand-in for the Facebook Android SDK's AccessTokenTracker: tracks from construction (and again
// after startTracking) and is told every change of the current access token.
package com.facebook;

public abstract class AccessTokenTracker {

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (FacebookSdk.class) {
            FacebookSdk.Session session = FacebookSdk.session();
            if (!session.accessTokenTrackers.contains(this)) {
                session.accessTokenTrackers.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (FacebookSdk.class) {
            FacebookSdk.session().accessTokenTrackers.remove(this);
        }
    }
}

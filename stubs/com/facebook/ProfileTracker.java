// Stand-in for the Facebook Android SDK's ProfileTracker: tracks from construction (and again after
// startTracking) and is told every change of the current profile.
package com.facebook;

public abstract class ProfileTracker {

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (FacebookSdk.class) {
            FacebookSdk.Session session = FacebookSdk.session();
            if (!session.profileTrackers.contains(this)) {
                session.profileTrackers.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (FacebookSdk.class) {
            FacebookSdk.session().profileTrackers.remove(this);
        }
    }
}

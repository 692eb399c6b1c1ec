// Stand-in for the Facebook Android SDK's Profile: the signed-in user's public profile. Changing
// the current profile notifies the started ProfileTrackers; fetching reads the local identity the
// current token belongs to.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class Profile {

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String name;

    public Profile(String id, String firstName, String lastName, String name) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        synchronized (FacebookSdk.class) {
            return FacebookSdk.session().currentProfile;
        }
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile;
        List<ProfileTracker> trackers;
        synchronized (FacebookSdk.class) {
            FacebookSdk.Session session = FacebookSdk.session();
            oldProfile = session.currentProfile;
            session.currentProfile = profile;
            trackers = new ArrayList<>(session.profileTrackers);
        }

        if (oldProfile == profile) {
            return;
        }
        for (ProfileTracker tracker : trackers) {
            tracker.onCurrentProfileChanged(oldProfile, profile);
        }
    }

    /**
     * Loads the profile of the current token's user, when that user is the local identity.
     */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            setCurrentProfile(null);
            return;
        }

        Profile identity = FacebookSdk.getLocalIdentity();
        if (identity != null && identity.getId().equals(accessToken.getUserId())) {
            setCurrentProfile(identity);
        }
    }
}

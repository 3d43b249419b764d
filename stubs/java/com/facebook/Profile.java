// Stand-in for the Facebook Android SDK (core): Profile, the signed-in user's public profile.
// Setting a different current profile notifies the started ProfileTrackers.
package com.facebook;

public final class Profile {
    private static Profile sCurrent;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = sCurrent;
        sCurrent = profile;
        boolean same = old == null ? profile == null : profile != null && old.id.equals(profile.id) && String.valueOf(old.name).equals(String.valueOf(profile.name));
        if (!same) {
            ProfileTracker.dispatch(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

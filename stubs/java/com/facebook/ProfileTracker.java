// Stand-in for the Facebook Android SDK (core): ProfileTracker, told when the current profile
// changes while it is tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> sTracking = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!sTracking.contains(this)) {
            sTracking.add(this);
        }
    }

    public void stopTracking() {
        sTracking.remove(this);
    }

    public boolean isTracking() {
        return sTracking.contains(this);
    }

    static void dispatch(Profile oldProfile, Profile newProfile) {
        for (ProfileTracker tracker : new ArrayList<>(sTracking)) {
            tracker.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }
}

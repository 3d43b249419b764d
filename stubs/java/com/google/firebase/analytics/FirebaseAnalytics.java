// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): FirebaseAnalytics.
// Sends nothing; it records the name of each event it is given, for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;
    private static final List<String> sLoggedEvents = Collections.synchronizedList(new ArrayList<String>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        sLoggedEvents.add(name);
    }

    /** Stand-in only: the names of the events logged so far, in order. */
    public static List<String> getLoggedEvents() {
        return sLoggedEvents;
    }
}

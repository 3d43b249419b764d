// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): FirebaseRemoteConfig.
// There is no remote side: fetchAndActivate succeeds at once and the active values are the
// defaults set with setDefaultsAsync (none unless a test sets them).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;
    private final Map<String, String> mDefaults = new HashMap<>();
    private final Map<String, String> mActive = new HashMap<>();
    private FirebaseRemoteConfigSettings mSettings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        mDefaults.clear();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            mDefaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** The task's result tells whether the active values changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !mActive.equals(mDefaults);
        mActive.clear();
        mActive.putAll(mDefaults);
        return Tasks.forResult(changed);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (final Map.Entry<String, String> e : mActive.entrySet()) {
            all.put(e.getKey(), new FirebaseRemoteConfigValue() {
                @Override
                public String asString() {
                    return e.getValue();
                }
            });
        }
        return all;
    }
}

// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): FirebaseRemoteConfigValue.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();
}

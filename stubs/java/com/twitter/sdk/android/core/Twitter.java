// Stand-in for Twitter Kit (core): Twitter.initialize, keeping the configuration for the kit.
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Later initialize calls replace the config; Twitter Kit keeps the first.
 */
public class Twitter {
    private static TwitterConfig sConfig;

    public static void initialize(TwitterConfig config) {
        sConfig = config;
    }

    static TwitterConfig getConfig() {
        if (sConfig == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return sConfig;
    }

    public static Context getContext() {
        return getConfig().context;
    }

    public static TwitterAuthConfig getAuthConfig() {
        return getConfig().authConfig;
    }
}

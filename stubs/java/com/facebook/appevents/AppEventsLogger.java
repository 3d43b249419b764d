// Stand-in for the Facebook Android SDK (app events): AppEventsLogger.activateApp, which reports an
// app launch for the configured app id. Here the launch is only logged.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName() + " appId=" + FacebookSdk.getApplicationId());
    }
}

// Stand-in for the AppsFlyer Android SDK 4.x (com.appsflyer:af-android-sdk): AppsFlyerLib.
// Sends nothing. It records each event it is given (name and values, for tests to read) and,
// when tracking starts, answers the registered conversion listener with an organic install,
// on the main looper.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();
    private final List<Map.Entry<String, Map<String, Object>>> mTrackedEvents =
            Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());
    private String mDevKey;
    private AppsFlyerConversionListener mConversionListener;
    private boolean mDebugLog;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void setDebugLog(boolean debugLog) {
        mDebugLog = debugLog;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mConversionListener = listener;
        return this;
    }

    public void startTracking(Application application) {
        final AppsFlyerConversionListener listener = mConversionListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = new HashMap<>();
                data.put("af_status", "Organic");
                listener.onInstallConversionDataLoaded(data);
            }
        });
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        mTrackedEvents.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(eventName, eventValues));
    }

    /** Stand-in only: the events tracked so far (name, values), in order. */
    public List<Map.Entry<String, Map<String, Object>>> getTrackedEvents() {
        return mTrackedEvents;
    }
}

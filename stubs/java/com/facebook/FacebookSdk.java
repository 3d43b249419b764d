// Stand-in for the Facebook Android SDK (core): FacebookSdk. Keeps the application context and the
// app id the manifest names under the meta-data com.facebook.sdk.ApplicationId.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static Context sContext;
    private static String sApplicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
        try {
            ApplicationInfo ai = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get(APPLICATION_ID_PROPERTY);
            // An integer id is looked up as a string resource here, while the SDK rejects an
            // integer app id with a FacebookException.
            if (value instanceof Integer) {
                // android:value="@string/…" may come back as the resource id
                try {
                    value = sContext.getString((Integer) value);
                } catch (Exception e) {
                    value = String.valueOf(value);
                }
            }
            // The value is used as given, while the SDK strips a leading fb from the app id.
            sApplicationId = value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            sApplicationId = null;
        }
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static Context getApplicationContext() {
        if (sContext == null) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        return sContext;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }
}

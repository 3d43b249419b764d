/*
 * Keeps a single preference store over the "PlatformProperty" file. The static HasKeyFormSP,
 * GetValueFormSP and SetValueFormSP create it from the given context on first use. getInstance
 * only returns it, logging and returning null if none of those has run yet. All of these methods
 * are synchronized on the class, so creating the store and reading or writing through it are
 * serialized.
 */
package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.Base.BasePreference;

public class PlatformPropertySP extends BasePreference {
    private static PlatformPropertySP preferenceUtils;
    private static final String PropertyFileName = "PlatformProperty";

    private PlatformPropertySP(Context context) {
        // Using the application context means the long-lived instance holds on to no Activity.
        super(context.getApplicationContext(), PropertyFileName);
    }

    public synchronized static PlatformPropertySP getInstance() {

        if (preferenceUtils == null)
            PlatformLog.e("PlatformPropertySP  need init ,please check");
        return preferenceUtils;
    }

    public synchronized static Boolean HasKeyFormSP(Context context, String key) {
        if (preferenceUtils == null) {
            preferenceUtils = new PlatformPropertySP(context);
        }
        if (PlatformPropertySP.getInstance().contains(key)) {
            return true;
        }

        return false;
    }

    /**
     * A missing key throws UnsupportedOperationException instead of returning the default. The
     * default only chooses which typed getter reads a key that is present.
     */
    public synchronized static Object GetValueFormSP(Context context, String key, Object defaultObject) {

        if (preferenceUtils == null) {
            preferenceUtils = new PlatformPropertySP(context);
        }

        if (PlatformPropertySP.getInstance().contains(key)) {
            return PlatformPropertySP.getInstance().get(key, defaultObject);
        } else {
            throw new UnsupportedOperationException("can find " + key + " in SP!");
        }
    }

    /**
     * Creates the store if needed, then writes through put, so the value's runtime type decides
     * the stored type.
     */
    public synchronized static void SetValueFormSP(Context context, String key, Object value) {

        if (preferenceUtils == null) {
            preferenceUtils = new PlatformPropertySP(context);
        }

        getInstance().put(key, value);
    }
}

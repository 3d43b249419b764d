/*
 * Thin wrappers over one private SharedPreferences file. A null context makes reads return "" and
 * writes do nothing; a missing key also reads as "", so callers cannot tell an unset key from an
 * empty value.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;

import com.obvanix.sdk.mbi.constant.MBIConstant;

/**
 * Values the MBI module keeps in its preferences file (MBIConstant.SP).
 */
public class SPUtils {

    public static String getGoogleIDSP(Context context) {
        return getString(context, MBIConstant.SP.SP_VALUE_GOOGLEID);
    }

    public static void setGoogleIDSP(Context context, String googleId) {
        setString(context, MBIConstant.SP.SP_VALUE_GOOGLEID, googleId);
    }

    public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(MBIConstant.SP.SP_FILENAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        if (context != null) {
            // apply writes to disk in the background, while getString sees the new value at once.
            context.getSharedPreferences(MBIConstant.SP.SP_FILENAME, Context.MODE_PRIVATE).edit()
                    .putString(key, value).apply();
        }
    }
}

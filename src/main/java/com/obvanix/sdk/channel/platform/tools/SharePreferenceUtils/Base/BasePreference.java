/*
 * Wraps one SharedPreferences file opened in private mode, named by the subclass or "userinfo"
 * when the name given is null or empty. The typed setters and getters use fixed defaults, while
 * put and get choose the storage type from the runtime type of the value or the default. Every
 * write uses apply(), so it reaches memory at once and disk in the background.
 */
package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.Base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class BasePreference {
    private String FILE_NAME = "userinfo";
    private Context context;
    private SharedPreferences sp;
    /**
     * Created once and reused by put and remove, while the typed setters open a fresh editor each
     * time.
     */
    private SharedPreferences.Editor editor;

    protected BasePreference(Context context, String file_name) {
        this.context = context;
        // TextUtils.isEmpty treats null and "" alike, so both select the default file name.
        sp = context.getSharedPreferences(TextUtils.isEmpty(file_name) ? FILE_NAME : file_name, context.MODE_PRIVATE);
        editor = sp.edit();
    }

    protected void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    protected String getString(String key) {
        // The typed getters default to null, false and 0, so a missing key cannot be told apart
        // from a stored false or 0.
        return this.sp.getString(key, null);
    }

    protected void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    protected boolean getBoolean(String key) {
        return this.sp.getBoolean(key, false);
    }

    protected void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    protected int getInt(String key) {
        return this.sp.getInt(key, 0);
    }

    /**
     * Chooses the putter by runtime type. For example, put("n", 3) stores an int, while a Double
     * such as 1.5 falls to the last branch and is stored as the string "1.5". A null object throws
     * at toString.
     */
    public  void put(String key,Object object) {
        if(object instanceof String) {
            editor.putString(key, (String)object);
        } else if(object instanceof Integer) {
            editor.putInt(key, ((Integer)object).intValue());
        } else if(object instanceof Boolean) {
            editor.putBoolean(key, ((Boolean)object).booleanValue());
        } else if(object instanceof Float) {
            editor.putFloat(key, ((Float)object).floatValue());
        } else if(object instanceof Long) {
            editor.putLong(key, ((Long)object).longValue());
        } else {
            editor.putString(key, object.toString());
        }

        editor.apply();
    }

    public Object get(String key, Object defaultObject) {
        // The default's type picks the getter; for example, get("n", 0) reads an int. A null
        // default or an unsupported type reads a string with a null default. Reading a key with a
        // type other than the one it was stored as throws ClassCastException.
        return defaultObject instanceof String?sp.getString(key, (String)defaultObject):(defaultObject instanceof Integer?sp.getInt(key, ((Integer)defaultObject).intValue()):(defaultObject instanceof Boolean?sp.getBoolean(key, ((Boolean)defaultObject).booleanValue()):(defaultObject instanceof Float?sp.getFloat(key, ((Float)defaultObject).floatValue()):(defaultObject instanceof Long?sp.getLong(key, ((Long)defaultObject).longValue()):sp.getString(key,null)))));
    }

    public void remove(String key) {
        editor.remove(key).apply();
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public Map<String, ?> getAll() {
        return sp.getAll();
    }
}

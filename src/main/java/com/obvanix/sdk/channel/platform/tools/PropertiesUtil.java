/*
 * Looks up configuration values by key, first from a shared-preference store through
 * PlatformPropertySP and then, only when that lookup throws, from a properties file in the app's
 * assets. On every fallback call the asset file is opened and parsed anew. No exception escapes
 * any of the getters: a failure becomes null, 0 or an empty string, depending on the method.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件
 */
public class PropertiesUtil {
    /**
     * 读取String类型数据
     * @param context
     * @param assets_dir 配置文件名称
     * @param key keyString
     */
    public static String getString(Context context, String assets_dir, String key) {
        String res_string;
        try {
            // Whatever the preference lookup returns is passed back as is, null included; the
            // asset file is read only when the lookup or the String cast throws.
            return (String) PlatformPropertySP.GetValueFormSP(context, key, null);
        } catch (Exception e) {
        }

        Properties properties = new Properties();
        try {
            InputStream in;
            in = context.getAssets().open(assets_dir);
            if (in == null)
                return null;
            properties.load(in);
            // A key that is missing and a key set to an empty value both come out as null below.
            res_string = properties.getProperty(key);
            in.close();
            return TextUtils.isEmpty(res_string) ? null : res_string;
        } catch (Exception e1) {
            return null;
        }
    }

    /**
     * 读取int类型数据
     * @param context
     * @param assets_dir 配置文件名称
     * @param key
     */
    public static int getInteger(Context context, String assets_dir, String key){
        String res_string ;
        try{
            // Unboxing a null result throws NullPointerException, so a key absent from preferences
            // drops into the asset fallback instead of being returned.
            return (Integer) PlatformPropertySP.GetValueFormSP(context,key,null);
        }catch (Exception e){

        }

        Properties properties = new Properties();
        try {
            InputStream in;
            in = context.getAssets().open(assets_dir);
            if (in == null)
                return 0;
            properties.load(in);
            res_string = properties.getProperty(key);
            in.close();
            // A value that is not a decimal integer, such as "abc", makes Integer.valueOf throw,
            // and the catch below turns that into 0.
            return TextUtils.isEmpty(res_string) ? 0 : Integer.valueOf(res_string);
        } catch (Exception e1) {
            return 0;
        }
    }
    /**
     * Same preference-first lookup as getString, but the fallback always reads common.properties
     * and reports a missing or empty key as "" rather than null; only a null stream gives null.
     */
    public static String getCommPro(Context context, String key){
        String res_string ;
        try{
            return (String) PlatformPropertySP.GetValueFormSP(context, key, null);
        }catch (Exception e){
            Properties properties = new Properties();
            try {
                InputStream in;
                in = context.getAssets().open("common.properties");
                if (in == null)
                    return null;
                properties.load(in);

                res_string = properties.getProperty(key);
                in.close();
                return TextUtils.isEmpty(res_string) ? "" : res_string;
            } catch (Exception e1) {
                return "";
            }
        }
    }
}

/*
 * Maps between the SDK's language codes (en, zh-hans, zh-hant and similar plain or dashed codes)
 * and Java Locale values, and applies the stored choice to a Context. The stored code comes from
 * SPUtils.getSdkLangue through getLangueSP. getSDKLocale turns it into a Locale with
 * SdkToSysLangue, and checkCountry fills an empty country from the default locale. UpdateLangue
 * then installs that Locale as the JVM default and in the context's resources. In the other
 * direction, getSystermLangue and getSDKLangue read Locale.getDefault and reduce it with
 * SysToSdkLangue, so after UpdateLangue has run they report the SDK language rather than the
 * device one.
 */
package com.obvanix.utils.SystemUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.SPUtils;

import java.util.Locale;

/**
 * 语言管理器。用于统一管理SDK的语言版本
 *
 */
public class LangueManager {
    // 存储语音在SharedPreferences中 key
    public static String PD_LANGUE_TYPE_KEY = "pd_langue_type";

    public static String PD_COUNTRY_TYPE_KEY = "pd_country_type";


    // 语音类型描述
    public static String HANS_KEY = "hans";
    /**
     * Compared case-insensitively with the second part of a dashed SDK code in SdkToSysLangue.
     */
    public static String HANT_KEY = "hant";

    // 默认语言
    public static String DEFAULT_TYPE_KEY = "en";
    // 区域缩写
    public static String CN_KEY = "CN";
    /**
     * Region parts that SysToSdkLangue maps to the simplified and traditional SDK codes; other
     * Chinese regions keep the form zh-xx.
     */
    public static String TW_KEY = "TW";

    // 中文
    public static String ZH_TYPE_KEY = "zh";

    // SDK 中文语言标识
    public static String PD_SDK_ZH_HANS_KEY = "zh-hans";
    /**
     * These are the values SysToSdkLangue returns for Chinese; SdkToSysLangue reads them back by
     * splitting on the dash and checking ZH_TYPE_KEY, HANS_KEY and HANT_KEY.
     */
    public static String PD_SDK_ZH_HANT_KEY = "zh-hant";

    /**
     * Returns the locale unchanged when it already has a country. Otherwise it builds a new Locale
     * from the same language and the country of Locale.getDefault: en with a default of zh_CN
     * becomes en_CN. The context is not used, and any exception returns the argument as passed.
     */
    public static Locale checkCountry(Context context, Locale locale) {
        try {
            if (TextUtils.isEmpty(locale.getCountry())) {
                locale = new Locale(locale.getLanguage(), Locale.getDefault().getCountry());
            }
        } catch (Exception ignored) {
        }
        return locale;
    }

    /**
     * sdk 设置的语言
     * @param context
     * @return
     */
    public static Locale getSDKLocale(Context context) {
        // An empty or missing stored code gives null, which UpdateLangue treats as nothing to
        // change.
        String sdklangue = getLangueSP(context);
        PDLog.d("获取的语言为 ：" + sdklangue);
        if (TextUtils.isEmpty(sdklangue)) {
            PDLog.d("还未设置语言");
            return null;
        }
        return SdkToSysLangue(sdklangue,context);
    }

    /**
     * 更变语言
     * @param context
     * @return
     */
    public static Context UpdateLangue(Context context) {
        // With no stored SDK language, the same context comes back untouched. Callers must use the
        // returned value, because on API 17 and later it is a new configuration context.
        Locale locale = getSDKLocale(context);
        if (locale != null) {
            // Changing the JVM default also changes what getSystermLangue and getSDKLangue read
            // afterwards.
            Locale.setDefault(locale);
            Resources res = context.getResources();
            // Change locale settings in the app.
            Configuration newConfig = new Configuration(res.getConfiguration());
            res.getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newConfig.setLocale(locale);
                context = context.createConfigurationContext(newConfig);
                // updateConfiguration on the shared Resources also moves the original context to
                // the new locale, not only the returned one.
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
            } else {
                newConfig.locale = locale;
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
            }
        }
        return context;
    }

    /**
     * 获取系统的语言
     * @param activity
     * @return
     */
    public static String getSystermLangue(Activity activity) {
        Locale locale = Locale.getDefault();
        // Lollipop and later give a BCP 47 tag such as zh-CN, older versions the underscore form
        // zh_CN; SysToSdkLangue accepts both separators.
        String strLangue = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? locale.toLanguageTag() : locale.toString();
        PDLog.d("获取当前的系统语言为：" + strLangue);
        strLangue = SysToSdkLangue(strLangue);
        PDLog.d("转化后的当前的系统语言为：" + strLangue);
        return strLangue;
    }

    /**
     * 获取SDK的语言。先从SP中取，如果没有则获取系统语言
     * @param activity
     * @return
     */
    public static String getSDKLangue(Activity activity) {
        Locale locale = Locale.getDefault();
        // A stored code is returned as it is and does not pass through SysToSdkLangue.
        String strLangue = getLangueSP(activity);
        // 如果sp 语言为空 则默认系统语言。如果不为空 获取的就是sp的语言
        if (TextUtils.isEmpty(strLangue)) {
            PDLog.d("从sp里面获取当前语言为空，使用默认系统语言");
            strLangue = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? locale.toLanguageTag() : locale.toString();
            strLangue = SysToSdkLangue(strLangue);
        }
        PDLog.d("当前sdk的语言为：" + strLangue);
        return strLangue;
    }


    /**
     * 获取系统的国家缩写
     * @param activity
     * @return
     */
    public static String getSysCountry(Activity activity) {
        Locale locale = Locale.getDefault();
        String  strCountry = locale.getCountry();
        PDLog.d("获取当前的系统国家为：" + strCountry);
        return  strCountry;
    }

    /**
     * SDK全平台统一转换本地语言
     * @param SdkLangue
     * @param context
     * @return
     */
    public static Locale SdkToSysLangue(String SdkLangue,Context context) {
        Locale locale = null;
        try {
            // A dashed code must split into exactly two parts, otherwise the method returns null.
            // zh-hans and zh-hant map to SIMPLIFIED_CHINESE and TRADITIONAL_CHINESE, any other zh
            // script falls back to simplified, and for example pt-br becomes new Locale("pt",
            // "br"). A code such as "zh-" splits into one part, so reading splits[1] throws and
            // the catch returns null.
            if (SdkLangue.contains("-")) {
                String[] splits = SdkLangue.split("-");
                if (splits.length <1 || splits.length >=3) {
                    PDLog.d("转换语言出错");
                    return locale;
                }
                if(splits[0].equalsIgnoreCase(ZH_TYPE_KEY)){
                    if (splits[1].equalsIgnoreCase(HANS_KEY)) {
                        locale = Locale.SIMPLIFIED_CHINESE;
                    }else if (splits[1].equalsIgnoreCase(HANT_KEY)){
                        locale = Locale.TRADITIONAL_CHINESE;
                    }else{
                        locale = Locale.SIMPLIFIED_CHINESE;
                    }
                }else{
                    locale = new Locale(splits[0], splits[1]);
                }
            } else {
                // A plain code such as en becomes a language-only Locale, whose country
                // checkCountry then fills in.
                locale = new Locale(SdkLangue);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            PDLog.e("无法转成当前设置的语言");
            return null;
        }
        return checkCountry(context, locale);
    }


    /**
     * 本地语言转化为SDK语言
     * sdk标准：en 、zh-hans、zh-hant
     * @param sysLangue
     * @return
     */
    public static String SysToSdkLangue(String sysLangue){
        // A null argument throws here, before the try. Lower-casing turns CN into cn, so the
        // CN_KEY and TW_KEY checks depend on equalsIgnoreCase.
        sysLangue = sysLangue.toLowerCase();
        PDLog.d("获取的语言为：" + sysLangue);
        //java的区域设置是RegionCode_LANDCODE的形式
        String strLangue = sysLangue;
        try {
            // Splits on - or _. Examples: zh-CN gives zh-hans, zh_TW gives zh-hant, zh-HK gives
            // zh-hk, zh-Hant-TW gives zh-hant because part two is hant, and en-US gives en. Input
            // with neither separator is returned lower-cased as it is.
            if (strLangue.matches("^.*(_|-).*")) {
                String[] langueSarray = strLangue.split("(-|_)");
                // A code such as en_ loses its trailing empty part in split, leaves one element
                // and yields an empty string.
                if (langueSarray.length < 2){
                    PDLog.e("转化当前系统语言失败SysLangue[" + sysLangue + "]");
                    return "";
                }
                if (langueSarray[0].equalsIgnoreCase(ZH_TYPE_KEY)) {
                    if (langueSarray[1].equalsIgnoreCase(CN_KEY)) {
                        strLangue = PD_SDK_ZH_HANS_KEY;
                    }else if (langueSarray[1].equalsIgnoreCase(TW_KEY)){
                        strLangue = PD_SDK_ZH_HANT_KEY;
                    }else{
                        strLangue = langueSarray[0] + "-" + langueSarray[1];
                    }
                }else{
                    strLangue = langueSarray[0];
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            PDLog.e("SysToSdkLangue finish error");
            return "";
        }
        PDLog.e("SysToSdkLangue finish ：" + strLangue);
        return strLangue;
    }


    // sp 从sp中读取之前设置的语言
    private static String getLangueSP(Context context) {
        // Any exception from SPUtils yields the empty string, which getSDKLocale and getSDKLangue
        // treat as not set; the context is not passed on.
        String langue = "";
        try {
            langue = SPUtils.getSdkLangue();
        } catch (Exception ignored) {
        }
        return langue;
    }


}

/*
 * Converts between the SDK's language codes (such as "zh-hans", "zh-hant", "en") and Java Locales,
 * keeps the chosen code in shared preferences under PD_LANGUE_TYPE_KEY, and applies it to the
 * app's resources. initLangue seeds the stored code from the system language on first use, or
 * applies the stored one on later runs. setSDKLangue validates a new code by converting it, stores
 * it, applies it through UpdateLangue and reports the result through PlatformCallbackHandle. The
 * static PD_SDK_DEFALUT_COUNTRY and PD_SDK_DEFALUT_LANGUAGE fields mirror the last country read
 * and the last language read or written.
 */
package com.obvanix.sdk.channel.platform.tools.LangueUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

import java.util.Locale;

/**
 * 多语言管理类 初始化方法
 */
public class LangueManager {

    //中文国家
    public static String CN_KEY = "CN";
    public static String TW_KEY = "TW";
    public static String HANS_KEY = "hans";
    public static String HANT_KEY = "hant";
    public static String ZH_TYPE_KEY = "zh";
    public static String PD_SDK_ZH_HANS_KEY = "zh-hans";
    public static String PD_SDK_ZH_HANT_KEY = "zh-hant";
    public static String DEFAULT_TYPE_KEY = "en";

    /**
     * Set by getSysCountry; PD_SDK_DEFALUT_LANGUAGE is overwritten by every setLangueSP and
     * getLangueSP call.
     */
    public static String PD_SDK_DEFALUT_COUNTRY = "";
    public static String PD_SDK_DEFALUT_LANGUAGE = "";

    // 语言设置SP 存储获取的国家
    public static String PD_COUNTRY_TYPE_KEY = "pd_country_type";

    // 语言设置SP 存储要设置的SDK语言
    public static String PD_LANGUE_TYPE_KEY = "pd_langue_type";
    

    /**
     * 设置SDK 语言
     *
     * @param activity
     * @param language
     */
    public static void setSDKLangue(Activity activity, String language) {
        if (SdkToSysLangue(language, activity) == null) {
            return;
        }
        // Must be stored before UpdateLangue, because UpdateLangue does not take the language as
        // an argument but reads it back from preferences through getSDKLocale.
        setLangueSP(activity, language);

        // 设置成功后更新APP 语言
        UpdateLangue(activity);
        // Success is reported only for values that convert; otherwise SdkToSysLangue has
        // already reported FAILED and nothing is stored.
        PlatformCallbackHandle.callBackChangeLangue(Result.SUCCESS, "切换语言成功");

    }

    /**
     * 检查当前国家代码
     *
     * @param context
     * @param aLocale
     * @return
     */
    public static Locale checkCountry(Context context, Locale aLocale) {

        try {
            // A locale without a region takes the default locale's country, e.g. "fr" with a
            // default of de_DE becomes fr_DE; if aLocale is null, the exception is caught and null
            // is returned.
            if (TextUtils.isEmpty(aLocale.getCountry())) {
                aLocale = new Locale(aLocale.getLanguage(), Locale.getDefault().getCountry());
            }
            return aLocale;
        } catch (Exception e) {
            return aLocale;
        }

    }

    /**
     * 获取SDK语言
     *
     * @param context
     * @return
     */
    public static Locale getSDKLocale(Context context) {
        Locale locale = null;

        // Returns null both when nothing is stored and when the stored code fails to convert; in
        // the second case SdkToSysLangue also sends a FAILED callback.
        String sdkLangue = getLangueSP(context);
        PlatformLog.d("获取的语言为 ：" + sdkLangue);
        if (TextUtils.isEmpty(sdkLangue)) {
            PlatformLog.d("还未设置语言");
            return null;
        } else {
            locale = SdkToSysLangue(sdkLangue, context);
        }

        return locale;
    }

    /**
     * 初始化SDK语言 1.获取系统国家代码 2.获取sp 中的语言 3.取出当前系统语言 结论: 查看是否有语言修改, 如果有,不改变.
     * 如果语言为空,默认设置为系统语言
     *
     * @param activity
     */
    public static void initLangue(Activity activity) {

        // Called for its side effect of recording the system country in PD_SDK_DEFALUT_COUNTRY.
        getSysCountry(activity);
        String sdkLangue = getLangueSP(activity);
        // On first use, the converted system language is stored but not applied to resources; if
        // that conversion returned "", the next call again sees no language.
        if (TextUtils.isEmpty(sdkLangue)) {
            String sysLangue = getSystermLangue(activity);
            setLangueSP(activity, sysLangue);
        } else {
            // The locale is only used as a check here, since UpdateLangue reads and converts the
            // stored code again; an invalid stored code sends a FAILED callback during init.
            Locale aLocale = SdkToSysLangue(sdkLangue, activity);
            if (aLocale != null) {
                UpdateLangue(activity);
            }
        }

    }

    // update sdk
    public static Context UpdateLangue(Context context) {
        // A null locale leaves everything untouched and returns the given context.
        Locale aLocale = getSDKLocale(context);
        if (aLocale != null) {
            // Changes the process-wide default, so later reads of Locale.getDefault() in
            // getSystermLangue, getSDKLangue, getSysCountry and isEuCountry see the SDK locale,
            // not the device setting.
            Locale.setDefault(aLocale);
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            resources.getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                configuration.setLocale(aLocale);
                // The returned context carries the new locale, and the existing resources are also
                // updated, which is what callers that ignore the return value (setSDKLangue,
                // initLangue) depend on.
                context = context.createConfigurationContext(configuration);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            } else {
                configuration.locale = aLocale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return context;
    }

    // 获取当前系统语言
    @SuppressWarnings("deprecation")
    public static String getSystermLangue(Context context) {

        Locale locale = Locale.getDefault();
        String language;
        // toLanguageTag joins parts with "-" (e.g. "zh-Hans-CN") and toString with "_" (e.g.
        // "zh_CN"); SysToSdkLangue accepts both, turning these into "zh-hans".
        if (Build.VERSION.SDK_INT >= 21) {
            // android5.0以上优先使用toLanguageTag获取
            language = locale.toLanguageTag();
        } else {
            language = locale.toString();
        }

        PlatformLog.d("获取当前的系统语言为：" + language);
        language = SysToSdkLangue(language);
        PlatformLog.d("转化后的当前的系统语言为：" + language);

        return language;

    }

    /**
     * 获取当前的SDK 语言
     *
     * @param activity
     * @return
     */
    public static String getSDKLangue(Activity activity) {
        // Falls back to the converted default locale without storing it, so this method never
        // writes preferences.
        Locale locale = Locale.getDefault();
        String language = getLangueSP(activity);

        if (TextUtils.isEmpty(language)) {
            PlatformLog.d("从sp里面获取当前语言为空，使用默认系统语言");
            if (Build.VERSION.SDK_INT >= 21) {
                language = locale.toLanguageTag();
            } else {
                language = locale.toString();
            }

            language = SysToSdkLangue(language);
        }

        PlatformLog.d("当前sdk的语言为：" + language);

        return language;
    }

    // get system country iso code
    public static String getSysCountry(Activity activity) {
        Locale locale = Locale.getDefault();
        String CountryId = locale.getCountry();
        PD_SDK_DEFALUT_COUNTRY = CountryId;
        PlatformLog.d("获取当前的系统国家为：" + CountryId);
        return CountryId;
    }

    /**
     * 是否为欧盟国家
     *
     * @param activity
     * @return
     */
    @SuppressWarnings("deprecation")
    public static Boolean isEuCountry(Activity activity) {

        Boolean isEu = false;
        final Locale locale = Locale.getDefault();
        String CountryId = locale.getCountry();
        PlatformLog.d("获取当前的系统国家为：" + CountryId);
        String[] RegionContry = LangueContants.EU_COUNTRY_LIST;
        // Matching is case-insensitive and the loop does not stop at a match, which gives the same
        // result.
        for (String contryCode : RegionContry) {
            if (contryCode.equalsIgnoreCase(CountryId)) {
                isEu = true;
            }
        }

        return isEu;
    }

    /**
     * Examples: "zh-hans" gives zh_CN, "zh-hant" gives zh_TW, any other "zh-x" gives zh_CN,
     * "pt-br" gives pt_BR, and "en" gives Locale("en"), which checkCountry then completes with the
     * default country.
     */
    public static Locale SdkToSysLangue(String SdkLangue, Context context) {
        Locale locale;
        try {
            if (SdkLangue.contains("-")) {
                String[] sysLangs = SdkLangue.split("-");
                // "-" alone splits to an empty array and "a-b-c" to three parts, and both are
                // rejected; "en-" splits to one part, passes this check, then fails on sysLangs[1]
                // and is reported through the catch below.
                if (sysLangs.length < 1 || sysLangs.length >= 3) {
                    PlatformLog.d("转换语言出错");
                    PlatformCallbackHandle.callBackChangeLangue(Result.FAILED, "转换语言失败");
                    return null;
                }

                // 如果是中文
                if (sysLangs[0].equalsIgnoreCase(ZH_TYPE_KEY)) {
                    if (sysLangs[1].equalsIgnoreCase(HANS_KEY)) {
                        locale = Locale.SIMPLIFIED_CHINESE;
                    } else if (sysLangs[1].equalsIgnoreCase(HANT_KEY)) {
                        locale = Locale.TRADITIONAL_CHINESE;
                    } else {
                        locale = Locale.SIMPLIFIED_CHINESE;
                    }
                } else {
                    locale = new Locale(sysLangs[0], sysLangs[1]);
                }
            } else {
                locale = new Locale(SdkLangue);
            }

        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("无法转成当前设置的语言");
            PlatformCallbackHandle.callBackChangeLangue(Result.FAILED, "转换语言失败");
            return null;
        }

        locale = checkCountry(context, locale);
        return locale;

    }

    /*
     * sdk 语言
     */
    public static String SysToSdkLangue(String SysLangue) {

        // Lowercased first, so "zh_CN" becomes "zh_cn"; the comparisons below ignore case anyway.
        SysLangue = SysLangue.toLowerCase();
        PlatformLog.d("获取的语言为：" + SysLangue);
        String sysLangue;
        try {
            if (SysLangue.matches("^.*(_|-).*")) {
                String[] sdkLangs = SysLangue.split("(-|_)");
                // Reached for input like "en_", which splits to a single part; the empty string
                // tells callers that conversion failed.
                if (sdkLangs.length < 2) {
                    PlatformLog.e("转化当前系统语言失败SysLangue[" + SysLangue + "]");
                    return "";
                } else if (sdkLangs[0].equalsIgnoreCase(ZH_TYPE_KEY)) {
                    if (sdkLangs[1].equalsIgnoreCase(CN_KEY)) {
                        sysLangue = PD_SDK_ZH_HANS_KEY;
                    } else if (sdkLangs[1].equalsIgnoreCase(TW_KEY)) {
                        sysLangue = PD_SDK_ZH_HANT_KEY;
                    } else {
                        // Other Chinese regions are kept, e.g. "zh-hk", while non-Chinese tags
                        // keep only the language, e.g. "pt-BR" gives "pt".
                        sysLangue = sdkLangs[0] + "-" + sdkLangs[1];
                    }
                } else {
                    sysLangue = sdkLangs[0];
                }
            } else {
                sysLangue = SysLangue;
            }

            PlatformLog.e("SysToSdkLangue finish ：" + sysLangue);
            return sysLangue;

        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("SysToSdkLangue finish error");
            return "";
        }

    }

    /**
     * Stores the code under PD_LANGUE_TYPE_KEY and mirrors it in the static field.
     */
    private static void setLangueSP(Activity activity, String aLangue) {
        PlatformPropertySP.SetValueFormSP(activity, PD_LANGUE_TYPE_KEY, aLangue);
        PD_SDK_DEFALUT_LANGUAGE = aLangue;
    }

    private static String getLangueSP(Context context) {
        String defaultValue = "";
        // Any exception, such as a stored value that is not a String, leaves "", which callers
        // treat as no language set.
        try {
            defaultValue = (String) PlatformPropertySP.GetValueFormSP(context, PD_LANGUE_TYPE_KEY, "");
        } catch (Exception e) {
        }

        PD_SDK_DEFALUT_LANGUAGE = defaultValue;
        return defaultValue;
    }

    /**
     * Stores under PD_COUNTRY_TYPE_KEY; getCountrySP reads it back and gives "" when it is missing
     * or the read fails.
     */
    private static void setCountrySP(Activity activity, String aCountry) {
        PlatformPropertySP.SetValueFormSP(activity, PD_COUNTRY_TYPE_KEY, aCountry);

    }

    private static String getCountrySP(Activity activity) {
        String defaultValue = "";
        try {
            defaultValue = (String) PlatformPropertySP.GetValueFormSP(activity, PD_COUNTRY_TYPE_KEY, "");
        } catch (Exception e) {
        }
        return defaultValue;
    }

}

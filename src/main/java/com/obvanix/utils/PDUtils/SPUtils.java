package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * SharedPreferences of the account centre: the logged-in user (token, userid, account_id,
 * nickname), the last login kept as a copy of the account database, and plain settings.
 */
public class SPUtils {
    private static final String USER_INFO_SP = "pdsdk_userinfo";
    private static final String LOGIN_INFO_SP = "pdsdk_logininfo";
    private static final String CONFIG_SP = "pdsdk_config";
    // written by LangueManager (sdk/channel/platform/tools/LangueUtils)
    private static final String PROPERTY_SP = "PlatformProperty";
    private static final String LANGUE_KEY = "pd_langue_type";

    private static Context mContext;

    public static void initSPUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    private static SharedPreferences getSP(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setUserInfoSP(String token, String userid, String account_id, String nickname) {
        getSP(USER_INFO_SP).edit()
                .putString("token", token)
                .putString("userid", userid)
                .putString("account_id", account_id)
                .putString("nickname", nickname)
                .apply();
    }

    /**
     * @param key token, userid, account_id or nickname
     */
    public static String getUserInfoSP(String key) {
        return getSP(USER_INFO_SP).getString(key, "");
    }

    public static void setLoginInfoSP(String token, String account, String userid, String tokenType,
                                      String accountType, String state) {
        getSP(LOGIN_INFO_SP).edit()
                .putString("pdsdk_logininfo_token", token)
                .putString("pdsdk_logininfo_account", account)
                .putString("pdsdk_logininfo_userid", userid)
                .putString("pdsdk_logininfo_token_type", tokenType)
                .putString("pdsdk_logininfo_accounttype", accountType)
                .putString("pdsdk_logininfo_state", state)
                .apply();
    }

    /**
     * @param key pdsdk_logininfo_{token,account,userid,token_type,accounttype,state}; an unset
     *            key reads null (with no login kept, PDDBManager's fallback then fails to parse the
     *            state, so getAcclist offers no account)
     */
    public static String getLoginInfoSP(String key) {
        return getSP(LOGIN_INFO_SP).getString(key, null);
    }

    public static void updateLoginInfoSP(String key, String value) {
        getSP(LOGIN_INFO_SP).edit().putString(key, value).apply();
    }

    public static void removeLoginInfoSPFile() {
        getSP(LOGIN_INFO_SP).edit().clear().apply();
    }

    public static void setConfigSP(String key, String value) {
        getSP(CONFIG_SP).edit().putString(key, value).apply();
    }

    public static String getConfigSP(String key) {
        return getSP(CONFIG_SP).getString(key, "");
    }

    /**
     * The language chosen in the SDK, "" when none.
     */
    public static String getSdkLangue() {
        String langue = "";
        try {
            langue = getSP(PROPERTY_SP).getString(LANGUE_KEY, "");
        } catch (Exception e) {
            PDLog.e(e);
        }
        return langue;
    }
}

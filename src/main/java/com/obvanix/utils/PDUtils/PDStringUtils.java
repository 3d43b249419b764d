package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks and the text of server codes.
 */
public class PDStringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{6,15}$");
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");
    private static final Pattern PHONE_CODE = Pattern.compile("^[0-9]{4,8}$");
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_.@+-]{4,50}$");

    /**
     * The text of string ServerCode_&lt;info&gt;, or the general error text with the code when
     * there is none.
     */
    public static String getServerReturnCode(int info, Context context) {
        int id = ResourcesUtil.getString("ServerCode_" + info);
        if (id != 0) {
            return context.getString(id);
        }
        return context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")) + "(" + info + ")";
    }

    private static boolean matches(Pattern pattern, String str) {
        return !TextUtils.isEmpty(str) && pattern.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return matches(EMAIL, str);
    }

    public static boolean isMobileNO(String str) {
        return matches(MOBILE, str);
    }

    public static boolean isPassword(String str) {
        return matches(PASSWORD, str);
    }

    public static boolean isPhoenCode(String str) {
        return matches(PHONE_CODE, str);
    }

    /**
     * A phone-number account (stored as cu_acc_type).
     */
    public static boolean isCustom(String str) {
        return isMobileNO(str);
    }

    /**
     * An e-mail or phone-number account.
     */
    public static boolean isTwAccount(String str) {
        return isEmail(str) || isMobileNO(str);
    }

    /**
     * An account name, e-mail or phone number.
     */
    public static boolean isOverseaAccount(String str) {
        return matches(ACCOUNT, str);
    }
}

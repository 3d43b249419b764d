/*
 * String keys for the shared web view pages, plus one helper that turns null or empty text into an
 * empty string.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.text.TextUtils;

/**
 * 通用webview字符常量类
 */
public class PDUCUnifiedWebContants {
    public static final String PRIVACY = "privacy";
    public static final String AGREEMENT = "agreement";
    public static final String SHINKESSAI = "shinkessai";
    public static final String TOKUTEI = "toKutei";

    /**
     * Returns content unchanged when it has at least one character. A null input and an empty
     * input both come back as an empty string, never null.
     */
    public static String checkEmpty(String content) {
        String str = "";
        if (!TextUtils.isEmpty(content))
            str = content;
        return str;
    }
}

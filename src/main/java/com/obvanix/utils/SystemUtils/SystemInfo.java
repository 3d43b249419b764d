/*
 * Holds one process-wide app key in an eagerly created instance reached through getInstance; the
 * key is null until setAppkey is called.
 */
package com.obvanix.utils.SystemUtils;

public class SystemInfo {
    private static SystemInfo ourInstance = new SystemInfo();
    private String Appkey;

    public static SystemInfo getInstance() {
        return ourInstance;
    }

    private SystemInfo() {
    }

    public String getAppkey() {
        return Appkey;
    }

    public void setAppkey(String appkey) {
        Appkey = appkey;
    }
}

/*
 * Formats MBI event lines and appends them to one file per event kind. Each public print method
 * picks a file name and type tag and hands its payload to printLog, which prefixes the time,
 * versions, app key, channel, device, Google ID and the shared Account, all joined by '|'.
 * printLog is static and synchronized, so its appends run one at a time, and it drops lines until
 * MBIServiceManager.init has stored a context.
 */
package com.obvanix.sdk.mbi.manager;

import android.app.Activity;
import android.content.Context;

import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.util.FileUtils;
import com.obvanix.sdk.mbi.util.SPUtils;
import com.obvanix.sdk.mbi.util.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes one line per MBI event to its log file (MBIConstant.LOGNAME) under
 * MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR. Its calls sit in front of login and pay results, so it
 * never throws: a line that cannot be written is logged and dropped.
 */
public class MBILogManager {
    private static final MBILog log = MBILog.getInstance();
    /**
     * Public and shared: whatever its setters last stored appears in every later line, so changing
     * it changes the account recorded for all later events.
     */
    public static final Account mAccount = new Account();

    public static void printGameEventLog(Context context, String eventId, String params) {
        // The event id and params are joined with '|' into the payload, so a '|' inside either one
        // shifts the fields of the line.
        printLog(context, MBIConstant.LOGNAME.GAMG_EVENT, MBIConstant.LOGTYPE.GAMG_EVENT, eventId + "|" + params);
    }

    public static void printLoginLog(Activity activity) {
        printLog(activity, MBIConstant.LOGNAME.LOGIN, MBIConstant.LOGTYPE.LOGIN, "");
    }

    /**
     * The device line sent with each role login.
     */
    public static void printGabrielLog(Activity activity) {
        // Starts empty so that, if any device query throws, the line is still written with an
        // empty payload.
        String data = "";
        try {
            data = SystemUtils.getModel() + "|" + SystemUtils.getProduct() + "|" + SystemUtils.getSystemVersion()
                    + "|" + SystemUtils.getSystemCountry() + "|" + SystemUtils.getScreenWidthSize(activity) + "*"
                    + SystemUtils.getScreenHeightSize(activity) + "|" + SystemUtils.getRootAhth();
        } catch (Throwable e) {
            log.e(e.toString());
        }
        printLog(activity, MBIConstant.LOGNAME.GABRIEL, MBIConstant.LOGTYPE.GABRIEL, data);
    }

    /**
     * Reads the operator name saved by MBIServiceManager.init; before init the context is null, so
     * this returns "".
     */
    public static String getOpreatorValueformSp() {
        return SPUtils.getString(MBIServiceManager.getContext(), MBIConstant.SP.SP_KEY_OPERATORS);
    }

    /**
     * @return the path of the log file named fileName
     */
    public static String getLogFilePath(String fileName) {
        return MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR + File.separator + fileName;
    }

    static synchronized void printLog(Context context, String fileName, String type, String data) {
        try {
            // Without a stored context, init has not run, so the line is dropped instead of being
            // written.
            if (context == null || MBIServiceManager.getContext() == null) {
                log.e("MBI is not initialised, " + type + " line dropped");
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            String line = type + "|" + time + "|" + MBIConstant.CMBI_VER + "|" + MBIConstant.OS + "|"
                    + MBIConstant.SDK_VER + "|" + SystemUtils.getAppVersionName(context) + "|"
                    + MBIServiceManager.getProperty(MBIConstant.Properties.CMBI_APP_KEY) + "|"
                    + MBIServiceManager.getProperty(MBIConstant.Properties.CHANNLE_ID) + "|"
                    + SystemUtils.getDeviceId(context) + "|" + SPUtils.getGoogleIDSP(context) + "|"
                    + mAccount + "|" + data;
            log.d(line);
            FileUtils.appendLine(getLogFilePath(fileName), line);
        } catch (Throwable e) {
            // Catches Throwable so that no failure in formatting or writing reaches the login or
            // pay flow that called it.
            log.e("printLog " + type + " failed: " + e);
        }
    }

    /**
     * The account and role the lines are written for (set at gameStarted).
     */
    public static class Account {
        private String accountid = "";
        private String roleid = "";
        private String userid = "";
        private String gamerealm = "";

        public void setAccountid(String accountid) {
            this.accountid = accountid;
        }

        public void setRoleid(String roleid) {
            this.roleid = roleid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setGamerealm(String gamerealm) {
            this.gamerealm = gamerealm;
        }

        @Override
        public String toString() {
            // The four fields print in a fixed order; while all are unset the defaults give "|||".
            return accountid + "|" + roleid + "|" + userid + "|" + gamerealm;
        }
    }
}

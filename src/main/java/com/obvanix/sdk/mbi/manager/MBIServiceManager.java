/*
 * Initialises the MBI module from the host activity. init stores the application context, log
 * folder name and SDK version, loads the asset properties, and lets a non-empty area code replace
 * the default "tw". It then saves the network operator name and writes an active line while the
 * stored flag is unset, then a start line on every run. All state is static, so the getters return
 * null or defaults until init has run.
 */
package com.obvanix.sdk.mbi.manager;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.util.SPUtils;
import com.obvanix.sdk.mbi.util.SystemUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * Starts the MBI statistics: keeps the application context, the log folder name and the domain area
 * (MBIConstant.DIR and TARGETURL are built from them), and writes the active and sdk start lines.
 */
public class MBIServiceManager {
    private static final MBIServiceManager instance = new MBIServiceManager();
    private static final MBILog log = MBILog.getInstance();
    private static Context mContext;
    private static String mLogDirName;
    private static String mDomainArea = "tw";
    /**
     * Stays empty if the asset fails to load, so getProperty then returns "" for every key.
     */
    private static Properties mProperties = new Properties();

    public static MBIServiceManager getInstance() {
        return instance;
    }

    /**
     * @return the application context, null before init
     */
    public static Context getContext() {
        return mContext;
    }

    public static String getLogDirName() {
        return mLogDirName;
    }

    public static String getDomainArea() {
        return mDomainArea;
    }

    /**
     * @return the value of key in assets/common.properties, "" when absent
     */
    public static String getProperty(String key) {
        return mProperties.getProperty(key, "");
    }

    public void init(Activity activity, String logDirName, boolean isDebug, String sdkVersion, MBICallBack callBack) {
        try {
            // The application context is kept rather than the activity, so this static reference
            // does not keep the activity alive.
            mContext = activity.getApplicationContext();
            mLogDirName = logDirName;
            MBIConstant.SDK_VER = sdkVersion;
            log.setDebug(isDebug);
            // A missing asset throws here, and the catch skips every later step, both log lines
            // included; the callback still runs.
            try (InputStream in = mContext.getAssets().open(MBIConstant.Properties.COMMON_PRO_NAME)) {
                mProperties.load(in);
            }
            if (!TextUtils.isEmpty(getProperty(MBIConstant.Properties.PD_AREA_CODE))) {
                mDomainArea = getProperty(MBIConstant.Properties.PD_AREA_CODE);
            }
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                SPUtils.setString(mContext, MBIConstant.SP.SP_KEY_OPERATORS, tm.getNetworkOperatorName());
            }
            SystemUtils.getGoolgeAdvertisingID(mContext);
            // The flag is set after printLog returns, and printLog never throws, so the active
            // line is tried once per preferences file even if its write failed.
            if (!MBIConstant.SP.SP_VALUE_SUCCEED.equals(SPUtils.getString(mContext, MBIConstant.SP.SP_KEY_ACTIVE))) {
                MBILogManager.printLog(mContext, MBIConstant.LOGNAME.ACTIVE, MBIConstant.LOGTYPE.ACTIVE, "");
                SPUtils.setString(mContext, MBIConstant.SP.SP_KEY_ACTIVE, MBIConstant.SP.SP_VALUE_SUCCEED);
            }
            MBILogManager.printLog(mContext, MBIConstant.LOGNAME.SDK_START, MBIConstant.LOGTYPE.SDK_START, "");
        } catch (Exception e) {
            log.e(e);
        }
        if (callBack != null) {
            callBack.onFinished();
        }
    }
}

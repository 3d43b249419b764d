/*
 * Gathers the fixed strings the statistics module uses: event ids, manifest metadata keys,
 * preference keys, log types with their file names, upload endpoints and property keys. Most are
 * compile-time constants. DIR, however, builds storage paths from MBIServiceManager and
 * SystemUtils when it is first used, and TARGETURL picks an upload address at call time from the
 * manager's domain area. DIR reads the manager's context and log directory name only once, so
 * values those calls return later never reach its paths.
 */
package com.obvanix.sdk.mbi.constant;

import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.SystemUtils.SDCardUtils;
import com.obvanix.sdk.mbi.util.SystemUtils;

import java.io.File;

/**
 * 存放CMBI统计的常量值
 *
 */
public class MBIConstant {

    /**
     * Ids are strings and are not declared in numeric order, so refer to them by constant name
     * rather than relying on value order.
     */
    public static class EVENTID {
        public final static String CMBI_SDK_INIT_SUCCESS_ID = "4";//init
        public final static String CMBI_SDK_LOGIN_START_ID = "5";//login start
        public final static String CMBI_SDK_LOGIN_SUCCESS_ID = "6";//login succeed
        public final static String CMBI_SDK_LOGIN_FAILED_ID = "8";//login failed
        public final static String CMBI_SDK_LOGIN_CANCEL_ID = "9";//login cancel
        public final static String CMBI_SDK_SENDTOKEN_ID = "7";//login send
        public final static String CMBI_SDK_TRACED_LOG_ID = "10";//traced log
        public final static String CMBI_SDK_QRCODE_START_CAPTURE_ID = "11";
        public final static String CMBI_SDK_QRCODE_CAPTURE_SUCCESS_ID = "12";
        public final static String CMBI_SDK_QRCODE_LOGIN_SUCCESS_ID = "13";

    }

    /**
     * These are key names rather than values; CMBI_CHANNEL_ID and CYMG_CHANNEL_ID are two separate
     * keys.
     */
    public static class METADATA {
        public final static String CMBI_APP_KEY = "CMBI_APP_KEY";
        public final static String CMBI_CHANNEL_ID = "CMBI_CHANNEL_ID";
        //增加CYMG_CHANNEL_ID的值
        public final static String CYMG_CHANNEL_ID = "CYMG_CHANNEL_ID";
    }

    /**
     * Holds key names and stored values for the single preferences file named by SP_FILENAME.
     * SP_VALUE_SUCCEED is a value to compare against, not a key.
     */
    public static class SP {

        public final static String SP_FILENAME = "mbi_sp";
        public final static String SP_KEY_ACTIVE = "active";
        public final static String SP_VALUE_SUCCEED = "succeed";
        public final static String SP_KEY_CREATEDIR = "create_dir";
        /**
         * 存储的是新的、serverID+UUID对
         */
        public final static String SP_KEY_UUID = "uuid";
        /**
         * 存储的是新的、Googleid+UUID对
         */
        public final static String SP_VALUE_GOOGLEID = "google_id";
        public final static String SP_KEY_OPERATORS = "operators";

        /*
         *存储的是应用退后台时间点
         */
        public final static String SP_KEY_BACKGROUNDTIME = "background_time";

    }

    /**
     * These fields are static and not final, so each is evaluated once when DIR is first used.
     * Later changes to the manager's context or log directory name do not update the derived
     * paths, and neither does reassigning MEMORY_DIR or SDCARD_DIR. For example, with SDCARD_DIR
     * "/sdcard" and log directory name "g1", SDCARD_CMBI_GAME_LOG_DIR becomes
     * "/sdcard/CMBI/g1/log". Each path exists in a memory-files form and an SD card form built the
     * same way. The two DEVICEID entries end in a file name, not a directory.
     */
    public static class DIR {
        //外部存储设备安装路径
        public static String MEMORY_DIR = SystemUtils.getMemoryFilesPath(MBIServiceManager.getContext());
        //SD卡路径 （系统自带）
        public static String SDCARD_DIR = SDCardUtils.getSDcardPath();
        //外部存储设备上CMBI的文件目录
        public static String MEMORY_CMBI_DIR = MEMORY_DIR + File.separator + "CMBI";
        //SD卡上CMBI的文件目录
        public static String SDCARD_CMBI_DIR = SDCARD_DIR + File.separator + "CMBI";
        //外部存储设备上CMBI/appName的文件目录
        public static String MEMORY_CMBI_GAME_DIR = MEMORY_CMBI_DIR + File.separator + MBIServiceManager.getLogDirName();
        //SD卡上CMBI/appName的文件目录
        public static String SDCARD_CMBI_GAME_DIR = SDCARD_CMBI_DIR + File.separator + MBIServiceManager.getLogDirName();
        //外部存储设备上CMBI/appName/log/的文件目录
        public static String MEMORY_CMBI_GAME_LOG_DIR = MEMORY_CMBI_GAME_DIR + File.separator + "log";
        //SD卡上CMBI/appName/log/的文件目录
        public static String SDCARD_CMBI_GAME_LOG_DIR = SDCARD_CMBI_GAME_DIR + File.separator + "log";
        //外部存储设备上CMBI/MBICACHE/的文件目录
        public static String MEMORY_CMBI_MBICACHE_DIR = MEMORY_CMBI_DIR + File.separator + "MBICACHE";
        //SD卡上CMBI/MBICACHE/的文件目录
        public static String SDCARD_CMBI_MBICACHE_DIR = SDCARD_CMBI_DIR + File.separator + "MBICACHE";
        //外部存储设备上CMBI/MBICACHE/DEVICEID.log的文件目录
        public static String MEMORY_CMBI_MBICACHE_DEVICEID_DIR = MEMORY_CMBI_MBICACHE_DIR + File.separator + "DEVICEID.log";
        //SD卡上CMBI/MBICACHE/DEVICEID.log的文件目录
        public static String SDCARD_CMBI_MBICACHE_DEVICEID_DIR = SDCARD_CMBI_MBICACHE_DIR + File.separator + "DEVICEID.log";
    }

    /**
     * Type tags for log records. Each one has a LOGNAME entry with the same text plus ".log",
     * except ADHttpLog, which has none.
     */
    public static class LOGTYPE {
        public final static String ACTIVE = "active";
        public final static String SDK_START = "sdkstart";
        public final static String START = "start";
        public final static String REGISTER = "register";
        public final static String LOGIN = "login";
        public final static String RECHANGEBUT = "rechargebut";
        public final static String REGISTERBUT = "registerbut";
        public final static String LOGINBUT = "loginbut";
        public final static String GABRIEL = "gabriel";
        public final static String ONLINE = "online";
        public final static String EVENT = "event";
        public final static String GAMG_EVENT = "gameevent";
        public final static String ADHttpLog = "adhttp";
    }

    /**
     * File names are the LOGTYPE values with LOG_FILE_ENDS appended; for example, ONLINE "online"
     * becomes "online.log".
     */
    public static class LOGNAME {
        public final static String ACTIVE = "active.log";
        public final static String SDK_START = "sdkstart.log";
        public final static String START = "start.log";
        public final static String REGISTER = "register.log";
        public final static String LOGIN = "login.log";
        public final static String RECHANGEBUT = "rechargebut.log";
        public final static String REGISTERBUT = "registerbut.log";
        public final static String LOGINBUT = "loginbut.log";
        public final static String GABRIEL = "gabriel.log";
        public final static String ONLINE = "online.log";
        public final static String EVENT = "event.log";
        public final static String GAMG_EVENT = "gameevent.log";

        public final static String ZIP_FILE_START = "MBI001"; //规定上传文件头
        public final static String ZIP_FILE_ENDS = ".zip"; //规定上传文件尾
        public final static String LOG_FILE_ENDS = ".log"; //规定上传文件尾
        public final static String LOG_PATH_FORZIP_DIR_ENDS = "ForZip";
    }

    /**
     * Holds the fixed upload and activation endpoints, plus a method that picks the log upload
     * endpoint by region.
     */
    public static class TARGETURL {
        public static final String TARGETURL_NEWMBI = "http://tw-sdkbi.example:9080/pd-bi-log-service/UploadHttpServlet";

        public static final String TARGETURL_AD_ACTIVE = "http://mobilemad.example/adapi/activate";
        public static final String TARGETURL_ACTIVE = "http://mobilemad.example:20104/adapi_cps/activate";

        //upload URL chosen by domain area
        public static String getHttpUploadDomain() {
            // Compares the lowercased domain area to each code in turn, calling getDomainArea
            // again for every test. An area of "KR" matches the second branch. Any unlisted code
            // falls through to the same endpoint as TARGETURL_NEWMBI.
            if ((MBIServiceManager.getDomainArea().toLowerCase()).equals("th"))
                return "http://sgp-sdkbi.example:9080/pd-bi-log-service/UploadHttpServlet";
            else if ((MBIServiceManager.getDomainArea().toLowerCase()).equals("kr"))
                return "http://kr-sdkbi.example:9080/pd-bi-log-service/UploadHttpServlet";
            else if ((MBIServiceManager.getDomainArea().toLowerCase()).equals("us"))
                return "http://us-sdkbi.example:9080/pd-bi-log-service/UploadHttpServlet";
            else if ((MBIServiceManager.getDomainArea().toLowerCase()).equals("as"))
                return "http://sea-sdkbi.example:9080/pd-bi-log-service/UploadHttpServlet";
            else if ((MBIServiceManager.getDomainArea().toLowerCase()).equals("jp"))
                return "http://jp-sdkbi.example:9080/pd-bi-log-service/UploadHttpServlet";
            else if ((MBIServiceManager.getDomainArea().toLowerCase()).equals("vn"))
                return "http://vn-sdkbi.example:9080/pd-bi-log-service/UploadHttpServlet";

            else
                return "http://tw-sdkbi.example:9080/pd-bi-log-service/UploadHttpServlet";
        }
    }

    /**
     * COMMON_PRO_NAME names a properties file; the remaining constants are only key names to look
     * up and hold no values themselves.
     */
    public static class Properties {
        public static final String COMMON_PRO_NAME = "common.properties";
        //PD's area
        public static final String PD_AREA_CODE = "PD_DOMAIN_AREA";
        // channelId
        public static final String CHANNLE_ID = "channel_id";
        //CPSServerID
        public static final String PD_CPS_ID = "pd_cps_id";
        // login/recharge
        public static final String APP_KEY = "app_key";
        public static final String APP_SECRET = "app_secret";
        public static final String QQ_APP_ID = "qq_app_id";
        public static final String WEIXIN_APP_ID = "weixin_app_id";
        public static final String WEIXIN_APP_KEY = "weixin_app_key";
        public static final String WEIXIN_APP_SECRET = "weixin_app_secret";
        public static final String SINA_APP_KEY = "sina_app_key";
        public static final String SINA_APP_SECRET = "sina_app_secret";
        // analysis
        public static final String CMBI_APP_KEY = "cmbi_app_key";
        public static final String CMBI_CHANNEL_ID = "cmbi_channel_id";
        /**
         * The key text differs from the constant name, so search by value when matching entries in
         * a properties file.
         */
        public static final String CMBI_EX_CHANNEL_ID = "ecid";
        public static final String SERVERID = "serverid";
    }

    /**
     * A shared fallback value of "0", kept as a string like the ids above.
     */
    public static final String DEFAULT = "0";

    /**
     * Mutable and empty at class load, so any read before a value is set gets the empty string.
     */
    public static String SDK_VER = "";
    public final static String OS = "android";
    public final static String CMBI_VER = "v1.4";//MBILog File Version
    public final static int REQUEST_TIMES = 1;


}

/*
 * Collects device, app, screen, memory, CPU and network facts for the SDK as static helpers that
 * read Android system services, Build fields and files under /proc and /sys, mostly returning an
 * empty string, zero, false or null when the context is null or a read fails. getDeviceId resolves
 * a persistent device identifier by checking shared preferences, an SD card copy and two legacy
 * cache files in turn, and otherwise builds a new one from the serial number and Android ID;
 * whatever it settles on is written back to preferences and the SD card. The advertising ID
 * helpers keep the Google advertising ID in preferences through SPUtils and start a background
 * AsyncTask fetch only when that cache is empty. CPU usage samples /proc/stat twice, one second
 * apart, so that call blocks its thread.
 */
package com.obvanix.sdk.mbi.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obvanix.sdk.mbi.callback.GoogleIdCallBack;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.utils.SystemUtils.SDCardUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 获取设备版本、CPU型号相关信息
 */
public class SystemUtils {
    /**
     * Single logger shared by every static helper in this class.
     */
    private static MBILog log = MBILog.getInstance();
    /**
     * Preferences file holding the stored device ID; getDeviceIdFromSystemSetting and
     * setDeviceIdToSystemSetting both pair it with SP_KEY_NAME, so renaming either one leaves an
     * already stored ID unread.
     */
    private static final String SP_FILE_NAME = "pd_deviceID";
    private static final String SP_KEY_NAME = "deviceID";


    /**
     * Reads versionName of this app's own package; a null context, a failed lookup or a null or
     * empty version name all yield "", so callers never receive null.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        if (context == null) {
            log.e("context is null");
            return versionName;
        }
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packInfo.versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
            return "";

        } catch (Exception e) {
            log.e(e);
        }
        return versionName;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getModel() {
        // Only the model falls back to "NAN" when null; getProduct and getSystemVersion return
        // their Build fields unchanged.
        return Build.MODEL == null ? "NAN" : Build.MODEL;
    }

    /**
     * 获取手机厂商
     *
     * @return 手机厂商
     */
    public static String getProduct() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取手机系统版本号
     *
     * @return
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机系统国家
     *
     * @return 系统国家
     */
    public static String getSystemCountry() {
        Locale locale;
        String country = "";
        // The region code comes from the JVM default locale, e.g. "US" for en_US; it stays "" when
        // the locale has no region or the lookup throws.
        try {
            locale = Locale.getDefault();
            country = locale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
            log.e("getSystemCountry error");
        }
        return country;
    }

    /**
     * 获取屏幕宽度像素
     *
     * @return width 宽
     */
    public static int getScreenWidthSize(Context context) {
        // Returns 0 for a null context; otherwise the display width is read first, and
        // DisplayMetrics is consulted only when that gives 0.
        int width = 0;
        if (context == null) {
            log.e("context is null");
            return width;
        }
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // getWidth reports the default display's width in pixels; a non-zero value is returned
        // directly without building DisplayMetrics.
        width = windowManager.getDefaultDisplay().getWidth();
        if (width != 0) {
            return width;
        }

        // 宽度为0时通过DisplayMetrics获取
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        return width;
    }

    /**
     * 获取屏幕高度像素
     *
     * @return height 高
     */
    public static int getScreenHeightSize(Context context) {
        // Same two-step lookup as getScreenWidthSize, applied to height.
        int height = 0;
        if (context == null) {
            log.e("context is null");
            return height;
        }
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        height = windowManager.getDefaultDisplay().getHeight();
        if (height != 0) {
            return height;
        }

        // 高度为0时通过DisplayMetrics获取
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;

        return height;
    }

    /**
     * 判断设备是否root
     *
     * @return 是否root  true  root ,false 没有root
     */
    public static boolean getRootAhth() {
        // Reports root when an su binary exists in either /system/bin or /system/xbin; an
        // exception thrown during the check yields false.
        boolean flag = false;
        try {
            if ((!new File("/system/bin/su").exists())
                    && (!new File("/system/xbin/su").exists())) {
                return flag;
            }
            flag = true;
            return flag;
        } catch (Exception e) {
        }
        return flag;
    }


    /**
     * Path of the app's private internal files directory, or "" when context is null.
     */
    public static String getMemoryFilesPath(Context context) {
        String memoryfilesPath = "";
        if (context == null) {
            log.e("context is null");
            return memoryfilesPath;
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 检查应用程序如果不是系统自带,则是用户安装，添加到packageinfo中
     */
    public static List<PackageInfo> getAllApps(Context context) {
        // A null context gives null rather than an empty list, so callers must check for null
        // before iterating.
        if (context == null) {
            log.e("context is null");
            return null;
        }

        List<PackageInfo> packageinfo = new ArrayList<PackageInfo>();
        PackageManager pckMan = context.getPackageManager();

        List<PackageInfo> packageInfos = pckMan.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {

            PackageInfo pakageinfo = packageInfos.get(i);
            // FLAG_SYSTEM is a single positive bit, so the masked value is either 0 or that bit;
            // the <= 0 test therefore keeps exactly the packages without the flag, i.e.
            // user-installed apps.
            if ((pakageinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                packageinfo.add(pakageinfo);
            }
        }
        return packageinfo;
    }

    /**
     * 获取当前应用的PackageInfo
     *
     * @param context
     * @return PackageInfo，获取失败时为null
     */
    public static PackageInfo getPackageInfo(Context context) {
        // Same lookup as getAppVersionName but returns the whole PackageInfo; null when context is
        // null or the package name is not found.
        if (context == null) {
            log.e("context is null");
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 检查应用程序是处于前台或者在后台
     *
     * @return true 前台   false 后台
     */
    public static boolean isAppOnForeground(Context context) {
        if (context == null) {
            log.e("context is null");
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case is treated as background.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process whose name equals the package name exactly and whose importance is
            // IMPORTANCE_FOREGROUND counts; processes of this app with other names are not
            // matched.
            if (appProcess.processName.equals(context.getPackageName()) && appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * 获取CPU的当前的使用率，需要隔一段时间才能获取
     *
     * @return cup 当前使用的百分比
     */
    public static String getTotalCpuUsage() {
        // Usage is 100 × (total delta − idle delta) / total delta. Example: total rises from 10000
        // to 10400 jiffies and idle from 8000 to 8300, giving 100 × (400 − 300) / 400 = 25,
        // returned as "25.00%". If sampling throws, cupUsage stays 0.
        float cupUsage = 0;
        try {
            float totalCpuTime1 = getTotalCpuTime();
            float totalUsedCpuTime1 = getIdleCpuTime();

            // The one-second sleep is the sampling window; the calling thread blocks for its full
            // length.
            Thread.sleep(1000);

            float totalCpuTime2 = getTotalCpuTime();
            float totalUsedCpuTime2 = getIdleCpuTime();

            cupUsage = 100 * ((totalCpuTime2 - totalCpuTime1) - (totalUsedCpuTime2 - totalUsedCpuTime1))
                    / (totalCpuTime2 - totalCpuTime1);

        } catch (Exception e) {
            log.e(e);
        }
        // "#.00" always prints two decimals but no leading zero, so 0.5 becomes ".50%" and the
        // fallback 0 becomes ".00%".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");//构造方法的字符格式这里如果小数不足2位,会以0补足
        String cup = decimalFormat.format(cupUsage) + "%";//返回保留两位小数的百分比,不足的用0补齐
        return cup;
    }

    /**
     * 操作系统启动起到现在CPU使用时间综合
     *
     * @return long
     */
    private static long getTotalCpuTime() {
        String[] cpuInfos = null;
        try {
            // Only the first line of /proc/stat is read, the aggregate "cpu" line. It begins "cpu"
            // plus two spaces, so splitting on a single space leaves an empty string at index 1
            // and the counters start at index 2.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Indexes 2 to 8 are user, nice, system, idle, iowait, irq and softirq in jiffies; any
        // later columns are left out of the total.
        return Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3])
                + Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[6])
                + Long.parseLong(cpuInfos[5]) + Long.parseLong(cpuInfos[7])
                + Long.parseLong(cpuInfos[8]);
    }

    /**
     * 操作系统启动到现在CPU空闲时间区段
     *
     * @return long
     */
    private static long getIdleCpuTime() {
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Index 5 is the idle column alone, so iowait time counts as busy in getTotalCpuUsage.
        return Long.parseLong(cpuInfos[5]);
    }

    /**
     * 获取CPU频率
     *
     * @return int
     */
    public static int getCurCpuFreq() {
        // Reads the current scaling frequency of cpu0 only, in the kernel's kHz units. A missing
        // or unreadable file gives 0; a NumberFormatException from a non-numeric line is not among
        // the caught types and reaches the caller.
        FileReader fr = null;
        BufferedReader br = null;
        int result = 0;
        try {
            fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            br = new BufferedReader(fr);
            String text = br.readLine();
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            log.e(e);
        } catch (IOException e) {
            log.e(e);
        } finally {
            // Both readers are closed in finally, each in its own try, so a failure closing one
            // does not skip the other.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获得总内存容量，单位为M
     *
     * @return 总内存容量
     */
    public static long getMemoryTotalMB(Context context) {
        // Integer division truncates, e.g. 3906240 kB / 1024 = 3814 MB.
        long totalMb = getTotalMemoryKB() / 1024;
        return totalMb;
    }

    /**
     * 获得总内存容量，单位为KB
     *
     * @return initial_memory 总内存容量
     */
    private static long getTotalMemoryKB() {
        long initial_memory = 0;
        try {
            FileReader reader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(
                    reader, 8192);
            // The first line of /proc/meminfo is "MemTotal:", the value, then "kB"; splitting on
            // runs of whitespace puts the number at index 1. An IOException leaves the result at
            // 0.
            String[] fields = bufferedReader.readLine().split("\\s+");
            initial_memory = Long.valueOf(fields[1]).longValue();// 获得系统总内存，单位是KB
            bufferedReader.close();
        } catch (IOException e) {
            log.e(e);
        }
        return initial_memory;
    }

    /**
     * 获取已用内存单位为M
     *
     * @return usedMem 已用内存容量
     */
    public static long getMemoryUsageMB(Context context) {
        // Total comes from /proc/meminfo and available from ActivityManager, both in kB. Example:
        // 3906240 − 1500000 = 2406240 kB, which divides to 2349 MB. The context must be non-null
        // because getAvailMemoryKB dereferences it.
        long UsedMem = getTotalMemoryKB() - getAvailMemoryKB(context);
        long M = UsedMem / 1024;
        return M;
    }

    /**
     * 获取系统未使用内存单位为KB
     *
     * @param context
     * @return available 未使用内存容量
     */
    private static long getAvailMemoryKB(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes; dividing by 1024 gives kB to match getTotalMemoryKB.
        long available = mi.availMem / 1024;// 将获取的内存大小规格化，单位是KB
        return available;
    }


    /**
     * 获取MBI唯一设备标识符
     * 从文件系统存储中获取设备DeviceId，
     * 超过130位的旧设备标识会被重新生成
     *
     * @param context 上下文
     * @return deviceID 设备ID
     */
    public static String getDeviceId(Context context) {
        // A value from preferences, or from the SD copy that getDeviceIdFromSystemSetting falls
        // back to, is returned at once. Otherwise the legacy SD cache file is tried and then the
        // internal one when the SD card is available, or only the internal one when it is not. A
        // legacy value is reused unless it is too long; with none, a new ID is built. The outcome
        // is always persisted through setDeviceIdToSystemSetting.
        String string = getDeviceIdFromSystemSetting(context);
        if (!TextUtils.isEmpty(string)) {
            return string;
        } else {
            String deviceId = "";
            if (SDCardUtils.isAvailable()) {
                String sdDeviceId = getDeviceIdFromSDCard();
                if (TextUtils.isEmpty(sdDeviceId)) {
                    sdDeviceId = getDeviceIdFromMemory();
                }
                if (!TextUtils.isEmpty(sdDeviceId)) {
                    File deviceID = null;
                    File openSdCard = null;
                    // Once a legacy value has been read, both legacy files are deleted, so later
                    // calls depend only on preferences and the SD copy.
                    deviceID = new File(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR);
                    openSdCard = new File(MBIConstant.DIR.SDCARD_CMBI_MBICACHE_DEVICEID_DIR);
                    if (deviceID.exists()) {
                        deviceID.delete();
                    }
                    if (openSdCard.exists()) {
                        openSdCard.delete();
                    }
                    // A legacy value over 130 characters is replaced by a freshly built ID; for
                    // example, 140 characters triggers regeneration while 40 characters is kept.
                    if (sdDeviceId.length() > 130) {
                        deviceId = getDeviceIdSB(context);
                    } else {
                        deviceId = sdDeviceId;
                    }

                    setDeviceIdToSystemSetting(context, deviceId);

                } else {
                    deviceId = getDeviceIdSB(context);
                    setDeviceIdToSystemSetting(context, deviceId);
                }
                return deviceId;
            } else {
                // Without an SD card only the internal legacy file is consulted, followed by the
                // same cleanup, length rule and persistence as above.
                String memoryfiledeviceString = getDeviceIdFromMemory();
                if (!TextUtils.isEmpty(memoryfiledeviceString)) {
                        File deviceID = null;
                        File openSdCard = null;
                        deviceID = new File(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR);
                        openSdCard = new File(MBIConstant.DIR.SDCARD_CMBI_MBICACHE_DEVICEID_DIR);
                        if (deviceID.exists()) {
                            deviceID.delete();
                        }
                        if (openSdCard.exists()) {
                            openSdCard.delete();
                        }
                        if (memoryfiledeviceString.length() > 130) {
                            deviceId = getDeviceIdSB(context);
                        } else {
                            deviceId = memoryfiledeviceString;
                        }
                        setDeviceIdToSystemSetting(context, deviceId);
                } else {
                        deviceId = getDeviceIdSB(context);
                        setDeviceIdToSystemSetting(context, deviceId);
                }
                return deviceId;
            }

        }

    }

    /**
     * 获取wlan0的mac地址，未取到时读取eth0的mac地址
     *
     * @param context 上下文
     * @return String
     */

    public static String get6MacAddress(Context context) {

        // Runs cat on wlan0's sysfs address file in a child process and keeps its first non-null
        // line, trimmed; the process is destroyed in finally whether or not reading succeeded.
        String strMacAddr = "";
        Process pp = null;
        // 先取wlan0的mac地址
        try {
            String stringBuilder = "cat /sys/class/net/wlan0/address ";
            pp = Runtime.getRuntime().exec(stringBuilder);
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            for (String str = ""; str != null; ) {
                str = input.readLine();
                if (str != null) {
                    strMacAddr = str.trim();
                    break;
                }
            }
            input.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (pp != null) {
                pp.destroy();
            }
        }

        // 若未取到wlan0的mac地址，则再取eth0的mac地址

            if (strMacAddr == null || "".equals(strMacAddr)) {
            // Reached only when wlan0 gave nothing. The eth0 file is read whole and upper-cased,
            // and substring(0, 17) keeps the six colon-separated byte pairs while dropping the
            // trailing newline; a shorter file throws and leaves the result "".
            try {
                strMacAddr = loadFileAsString(
                        "/sys/class/net/eth0/address").toUpperCase()
                        .substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return strMacAddr;
    }
    /**
     * Reads the entire file through loadReaderAsString and closes the reader afterwards.
     */
    public static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;

    }
    /**
     * Appends 4096-character chunks until read returns -1; the reader is left open for the caller
     * to close.
     */
    public static String loadReaderAsString(Reader reader) throws Exception {

        StringBuilder builder = new StringBuilder();

        char[] buffer = new char[4096];

        int readLength = reader.read(buffer);

        while (readLength >= 0) {

            builder.append(buffer, 0, readLength);

            readLength = reader.read(buffer);

        }

        return builder.toString();

    }


    /**
     * 符号集
     */
    private static final char SEPARATOR = 2;
    /**
     * SEPARATOR and BASE_SEPARATOR are the control characters with codes 2 and 1. getDeviceIdSB
     * joins fields with SEPARATOR and removes BASE_SEPARATOR, so SEPARATOR characters remain in
     * the built ID.
     */
    private static final char BASE_SEPARATOR = 1;


    /**
     * 获得wifi mac地址
     * @param context
     * @return
     */

    private static String getWifiMAc(Context context) {
        // Uses the address from WifiManager unless it is empty or equals 02:00:00:00:00:00; that
        // fixed value triggers the sysfs fallback in get6MacAddress. Any exception gives "".
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String wifimac = info.getMacAddress();
            if (!TextUtils.isEmpty(wifimac)) {
                // On a match the fallback result is kept only when non-empty, so mac can still end
                // up "".
                if (wifimac.equals("02:00:00:00:00:00")) {
                    String macaddress = get6MacAddress(context);
                    if (!TextUtils.isEmpty(macaddress)) {
                        mac = macaddress;
                    }
                } else {
                    mac = wifimac;
                    return mac;
                }
            }
        } catch (Exception e) {
        }
        return mac;
    }



    /**
     * 获得Sn
     * @param context
     * @return
     */

    private static String getSn(Context context){
        return  Build.SERIAL;
    }

    /**
     * 获得androidid
     * @param context
     * @return
     */

    private static String getAndroid(Context context){
        String androididString = "";
        try {
            // Android ID from Settings.Secure; "" when it is empty or the lookup throws.
            String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidid)) {
                androididString = androidid;
            }else {
                return androididString;
            }

        }catch (Exception e){
        }
        return androididString;
    }

    /**
     * Joins imei, macDfw, serial and Android ID with SEPARATOR. imei and macDfw are fixed empty
     * strings here, so the result starts with two SEPARATOR characters. Example: serial "ABC" and
     * Android ID "f00d" give SEPARATOR, SEPARATOR, "ABC", SEPARATOR, "f00d", 10 characters in all.
     */
    private static String getDeviceIdSB(Context context) {
        String deviceID = "";
        try {
            StringBuilder sb = new StringBuilder();
            String imei = "";
            String macDfw = "";
            String sn  = getSn(context);
            String androidId = getAndroid(context);
            sb.append(imei).append(SEPARATOR);
            sb.append(macDfw).append(SEPARATOR);
            sb.append(sn).append(SEPARATOR);
            sb.append(androidId);
            // The character class holds only BASE_SEPARATOR, so just that character is stripped;
            // SEPARATOR characters are unaffected.
            deviceID = sb.toString().replaceAll("[" + BASE_SEPARATOR + "]", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  deviceID;
    }

    /**
     * Writes only when preferences hold no ID yet, so an ID already stored there is never
     * overwritten by this method. Mode 0 is private mode.
     */
    @TargetApi(9)
    private static void setDeviceIdToSystemSetting(Context context, String deviceID) {
        if (context != null && deviceID != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, 0);
            if (TextUtils.isEmpty(sharedPreferences.getString(SP_KEY_NAME, null))) {
                sharedPreferences.edit().putString(SP_KEY_NAME, deviceID).apply();

                //同时保存到sd卡
                SDCardUtils sd = new SDCardUtils("pd_deviceid");
                // When the SD copy is absent it is created and written. When present but different
                // it is overwritten, leaving the SD card matching the value just stored in
                // preferences.
                if (!sd.isFileExist()) {
                    try {
                        sd.createSDFile();
                        sd.writeFile(deviceID);
                    } catch (Exception e) {
                        log.d(e);
                    }

                }else {
                    String sdDeviceID = sd.readFile();
                    if (TextUtils.equals(sdDeviceID, deviceID)) {
                        log.d("sd deviceID do not changed");
                    }else {
                        log.e("sd deviceID  changed! sd["+sdDeviceID+"] newdevice ["+deviceID+"]");
                        sd.writeFile(deviceID);
                    }
                }

            }
        } else {
            log.e("setDeviceIdToSystemSetting context ,deviceID is null");
        }

    }

    /**
     * Returns the preference value when set. Otherwise it reads the SD copy and writes that back
     * into preferences, so later calls find it there. Returns null, not "", when neither source
     * holds an ID; getDeviceId treats both as empty.
     */
    @TargetApi(9)
    private static String getDeviceIdFromSystemSetting(Context context) {
        String deviceID = null;
        if (context == null) {
            log.e("getDeviceIdFromSystemSetting context ,deviceID is null");
            return deviceID;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, 0);//pd_deviceID
        deviceID = sharedPreferences.getString(SP_KEY_NAME, null);
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = getDeviceIdFromSD();
            if (!TextUtils.isEmpty(deviceID)) {
                try {
                    sharedPreferences.edit().putString(SP_KEY_NAME, deviceID).apply();
                } catch (Exception e) {
                    log.e(e);
                }

                return deviceID;
            }

            return null;
        }
        return deviceID;

    }

    /**
     * 获取设备IDSD卡
     * @return
     */
    private static String getDeviceIdFromSD() {
        // Null when the SD card is unavailable, the file is missing or its content is empty.
        if (!SDCardUtils.isAvailable()) {
            log.d("SD card can't use");
            return null;
        }
        SDCardUtils sd = new SDCardUtils("pd_deviceid");

        if (sd.isFileExist()) {
            String deviceID = sd.readFile();
            if(!TextUtils.isEmpty(deviceID)){
                return deviceID;
            }
        }
        return null;
    }

    private static String getDeviceIdFromMemory() {
        // Reads the legacy internal cache file named in MBIConstant; "" when it does not exist.
        File file = new File(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR);
        String result = "";
        if (file.exists()) {
            result = FileUtils.read(MBIConstant.DIR.MEMORY_CMBI_MBICACHE_DEVICEID_DIR);
        }
        return result;
    }

    private static String getDeviceIdFromSDCard() {
        // Same as getDeviceIdFromMemory, for the legacy SD card cache file.
        File file = new File(MBIConstant.DIR.SDCARD_CMBI_MBICACHE_DEVICEID_DIR);
        String result = "";
        if (file.exists()) {
            result = FileUtils.read(MBIConstant.DIR.SDCARD_CMBI_MBICACHE_DEVICEID_DIR);
        }
        return result;
    }



    /**
     * 获得FWLUtil 里面的方法
     * @param key
     * @return
     */
    public static String getActivityInfo(String key) {
        try {
            // Finds FWLUtil.getActivityInfo(String) by reflection and invokes it statically with a
            // null receiver. A missing class or method, a thrown invocation or a null result all
            // give null; a non-String result would raise ClassCastException, which is not caught.
            Class<?> msdkClass = Class.forName("com.obvanix.sdk.channel.platform.tools.FWLUtil");
            Method method = null;
            method = msdkClass.getDeclaredMethod("getActivityInfo", String.class);
            Object r = method.invoke(null, key);
            if (r != null) {
                return (String) r;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 获取 googleid
     * @param context
     * @return
     */
    public static String getGoolgeAdvertisingID(final Context context) {
        // Returns the cached ID synchronously. When the cache is empty, a background fetch is
        // started but this call still returns the empty cached value, and only calls made after
        // onPostExecute has stored the ID receive it.
        AsyncTask<Void, Void, String> getId = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (idInfo == null) {
                        return "";
                    }
                    return idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread and re-reads preferences, so an ID stored
                // by another fetch in the meantime is kept. An empty fetch result is stored as is,
                // and because it reads as empty the next call fetches again.
                log.d("Access googleid retrieved:" + result);
                String googleid = SPUtils.getGoogleIDSP(context);
                if (TextUtils.isEmpty(googleid)) {
                    log.d("googleid  in sp is null");
                    SPUtils.setGoogleIDSP(context,result);

                }else {
                    log.d("googleid   already in sp is: " + result);
                }

            }
        };
        String  googleid = SPUtils.getGoogleIDSP(context);
        if (TextUtils.isEmpty(googleid)) {
            getId.execute();
        }
        log.d(" get googleid:" + googleid);
        return googleid;
    }


    /**
     * 获取 googleid
     * @param context
     * @return
     */
    public static void getGoolgeAdvertisingIDWithCallBack(final Context context, final GoogleIdCallBack googleIdCallBack) {
        // The callback fires once per call: immediately with the cached ID, or from onPostExecute
        // after a background fetch when the cache is empty.
        AsyncTask<Void, Void, String> getId = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The advertising ID lookup runs in doInBackground off the main thread; a null
                    // info or any exception becomes "", which still reaches the callback.
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (idInfo == null) {
                        return "";
                    }
                    return idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                log.d("Access token retrieved:" + result);
                String  googleid = SPUtils.getGoogleIDSP(context);
                // The callback receives the fetched id when this fetch stores it. If another call
                // stored one first, the stored id is delivered instead.
                if (TextUtils.isEmpty(googleid)) {
                    log.d("googleid  in sp is null");
                    SPUtils.setGoogleIDSP(context,result);
                    googleIdCallBack.postGoogleID(result);
                }else {
                    log.d("googleid   already in sp is: " + result);
                    googleIdCallBack.postGoogleID(googleid);
                }
            }
        };
        String  googleid = SPUtils.getGoogleIDSP(context);
        if (TextUtils.isEmpty(googleid)) {
            getId.execute();
        }else {
            // With a cached ID the callback runs on the caller's thread; after a fetch it runs on
            // the main thread through onPostExecute.
            googleIdCallBack.postGoogleID(googleid);
        }
    }
}

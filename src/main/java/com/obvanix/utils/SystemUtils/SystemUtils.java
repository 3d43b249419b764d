/*
 * Produces a persistent device id and offers a few related device and file helpers. getDeviceId
 * first checks the app's SharedPreferences, then the pd_deviceid backup file on external storage,
 * and copies the id into whichever store lacks it. Only when both stores are empty does it build a
 * new id from the build serial and Android id and save it to both. The class also keeps an
 * appended text file of guest account records through SDCardUtils. The remaining methods read
 * common.properties from assets, read MAC addresses from /sys files and format timestamps.
 */
package com.obvanix.utils.SystemUtils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;

import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class SystemUtils {
    private final static String SP_FILE_NAME = "pd_deviceID";
    private final static String SP_KEY_NAME = "deviceID";
    /**
     * The character with code 2, placed between the parts of an id in getDeviceIdSB.
     */
    private static final char SEPARATOR = 2;

    private static final String KEY = "cymgdeviceid";

    public static String getDeviceId(Context context) {
        return getNewDeviceId(context);
    }

    public static String getCommPro(Context mContext, String key) {
        Properties properties = new Properties();
        try {
            // Loads common.properties from assets on every call. A read error, a missing key or an
            // empty value all return null.
            InputStream inputStream = mContext.getAssets().open("common.properties");
            if (inputStream == null) {
                return null;
            }
            properties.load(inputStream);
            inputStream.close();
            String value = properties.getProperty(key);
            if (TextUtils.isEmpty(value))
                return null;
            return value;
        } catch (Exception ignored) {
        }
        return null;
    }

    // 第一步：强规则：读取SystemSetting中存储的ID，
    // 第二步：如果有，直接返回，如果没有在第三步生成
    // 第三步：生成用于唯一确定设备本体的ID，并存储到SystemSetting中
    private static String getNewDeviceId(Context context) {
        // setDeviceIdToSystemSetting writes only while the preference is still empty, so an id
        // stored in the meantime is kept.
        String deviceId = getDeviceIdFromSystemSetting(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdSB(context);
            setDeviceIdToSystemSetting(context, deviceId);
        }
        return deviceId;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getDeviceIdFromSystemSetting(Context context) {
        if (context == null) {
            PDLog.e("getDeviceIdFromSystemSetting context ,deviceID is null");
            return null;
        }
        String deviceId = null;
        // Returns null only when both the preference and the SD backup are empty, which is what
        // makes getNewDeviceId build a new id.
        SharedPreferences pref = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        deviceId = pref.getString(SP_KEY_NAME, null);

        // With the preference empty, the id is restored from the SD backup, so it returns as long
        // as the external file remains.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceIdFromSD();
            if (TextUtils.isEmpty(deviceId))
                return null;
            try {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(SP_KEY_NAME, deviceId).apply();
            } catch (Exception ignored) {
                PDLog.e(ignored);
            }
            return deviceId;
        } else {
            // SD卡上没有备份时，把SP中的设备id写回SD卡
            final String sdDeviceId = getDeviceIdFromSD();
            // The backup is written only when the file is absent, so an existing but empty file is
            // left as it is. createSDFile does not make the pdsdk folder, so the write fails and
            // is logged if that folder does not exist yet.
            if (TextUtils.isEmpty(sdDeviceId)) {
                SDCardUtils sdcard = new SDCardUtils(SDCardUtils.SD_DEVICEID_FILE_NAME);
                if (!sdcard.isFileExist()) {
                    try {
                        sdcard.createSDFile();
                        sdcard.writeFile(deviceId);
                    } catch (Exception e) {
                        PDLog.d(e);
                    }
                }
            }
        }
        return deviceId;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void setDeviceIdToSystemSetting(Context context, String deviceId) {
        if (context == null || deviceId == null) {
            PDLog.e("setDeviceIdToSystemSetting context ,deviceID is null");
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // Acts only when no id is stored yet, so a stored id is never replaced, while the SD file
        // is rewritten whenever its content differs from the new id.
        if (TextUtils.isEmpty(pref.getString(SP_KEY_NAME, null))) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(SP_KEY_NAME, deviceId).apply();
            SDCardUtils sdcard = new SDCardUtils(SDCardUtils.SD_DEVICEID_FILE_NAME);
            if (!sdcard.isFileExist()) {
                try {
                    sdcard.createSDFile();
                    sdcard.writeFile(deviceId);
                } catch (Exception e) {
                    PDLog.d(e);
                }
            } else {
                String sdDeviceId = sdcard.readFile();
                if (TextUtils.equals(sdDeviceId, deviceId)) {
                    PDLog.d("sd deviceID do not changed");
                } else {
                    PDLog.e("sd deviceID  changed! sd[" + sdDeviceId + "] newdevice [" + deviceId + "]");
                    sdcard.writeFile(deviceId);
                }
            }
        }
    }

    private static String getDeviceIdFromSD() {
        // Gives null when storage is not mounted and also when the file is absent or empty.
        if (!SDCardUtils.isAvailable()) {
            PDLog.d("SD card can't use");
            return null;
        }
        String sdDeviceId = null;
        SDCardUtils sdcard = new SDCardUtils(SDCardUtils.SD_DEVICEID_FILE_NAME);
        try {
            if (sdcard.isFileExist()) {
                sdDeviceId = sdcard.readFile();
                if (!TextUtils.isEmpty(sdDeviceId))
                    return sdDeviceId;
            }
        } catch (Exception e) {
            PDLog.e("getDeviceIdFromSD readFile error ! ");
            e.printStackTrace();
        }
        return null;
    }

    public static String get6MacAddress(Context context) {
        String macAddress = "";
        try {
            // Runs cat in a child process and takes the first output line, trimmed; the context is
            // not used.
            Process p = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
            input.close();
            p.destroy();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // wlan0 读取不到时改读 eth0
        if (macAddress == null || "".equals(macAddress)) {
            // The eth0 file is read directly and upper-cased. The first 17 characters hold six
            // colon-separated pairs (6 × 2 + 5). A shorter file makes substring throw, which
            // leaves the empty string.
            try {
                macAddress = loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    /**
     * 读取文件内容为字符串
     *
     * @param filePath
     * @return
     * @throws Exception
     */
    public static String loadFileAsString(String filePath) throws Exception {
        FileReader reader = new FileReader(filePath);
        String fileContents = loadReaderAsString(reader);
        reader.close();
        return fileContents;
    }

    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        // read returns -1 at the end of the stream, which ends the loop; data arrives in chunks of
        // up to 4096 chars, and the reader is not closed here.
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    //wifi的mac地址
    @SuppressLint("HardwareIds")
    private static String getWifiMAc(Context context) {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // The WifiManager address is used unless it is empty or equals the fixed value
            // 02:00:00:00:00:00, in which case get6MacAddress reads the /sys files instead; any
            // exception leaves the empty string.
            String macAddr = info.getMacAddress();
            if (!TextUtils.isEmpty(macAddr)) {
                if (macAddr.equals("02:00:00:00:00:00")) {
                    String rs = get6MacAddress(context);
                    if (!TextUtils.isEmpty(rs)) {
                        mac = rs;
                    }
                } else {
                    mac = macAddr;
                }
            }
        } catch (Exception ignored) {
        }
        return mac;
    }

    private static String getSn(Context context) {
        String serialnum = "";
        // The context is not used.
        String serial = Build.SERIAL;
        serialnum = serial;
        return serialnum;
    }

    // Method to get Android Id of application
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private static String getAndroid(Context context) {
        String mAndroid = "";
        try {
            // A missing value or a failed lookup gives the empty string, so this part of the id is
            // empty rather than null.
            String android_id = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(android_id)) {
                mAndroid = android_id;
            }
        } catch (Exception ignored) {
        }
        return mAndroid;
    }

    private static String getDeviceIdSB(Context context) {
        // The result has the form "" + SEP + "" + SEP + serial + SEP + androidId. For serial ABC
        // and Android id f00 that is two separators, then ABC, a separator and f00. Because the
        // separators are always present, the result is never empty, even when both values are
        // empty.
        StringBuilder sb = new StringBuilder();
        try {
            String handle64;
            sb.append("");
            sb.append(SEPARATOR);

            sb.append("");
            sb.append(SEPARATOR);

            handle64 = getSn(context);
            sb.append(handle64);
            sb.append(SEPARATOR);

            handle64 = getAndroid(context);
            sb.append(handle64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static void writeGuestInfoToSd(String username, String guestid, String password, String timeStamp, String errorCode) {
        // Each call adds one record: the whole file is read, \r\n and the new record are appended,
        // and the file is written back.
        SDCardUtils sdcard = new SDCardUtils(SDCardUtils.SD_GUEST_TEMP_FILE_NAME);
        if (!SDCardUtils.isAvailable()) {
            PDLog.e("无法写入sd卡数据");
            return;
        }
        // This overload creates the pdsdk folder before the file.
        if (!sdcard.isFileExist(SDCardUtils.SD_GUEST_TEMP_FILE_NAME)) {
            try {
                sdcard.createSDFile(SDCardUtils.SD_GUEST_TEMP_FILE_NAME);
            } catch (Exception e) {
                PDLog.d(e);
            }
        }
        String content = sdcard.readFile();
        //k1||k2||k3||k4||k5||k6

        String newContent = String.format("%s||%s||%s||%s||%s||%s", PDAppInfoUtils.getInstance().getPDAppKey(), username, guestid, password, timeStamp2Date(timeStamp, ""), errorCode);
        // Fields are joined with ||. timeStamp goes through timeStamp2Date, so a non-numeric value
        // throws NumberFormatException out of this method.
        if (TextUtils.isEmpty(content)) {
            sdcard.writeFile(newContent);
        } else {
            content = content + "\r\n" + newContent;
            sdcard.writeFile(content);
        }
    }

    // 时间戳转换为日期字符串
    public static String timeStamp2Date(String timestampString, String formats) {
        // An empty value, null or the text "null" gives an empty string. Otherwise the value is
        // parsed as epoch milliseconds and formatted in the default time zone: "0" in UTC gives
        // 1970-01-01 00:00:00.
        if (timestampString == null || timestampString.isEmpty() || timestampString.equals("null"))
            return "";
        String formatString;
        formatString = (formats == null || formats.isEmpty()) ? "yyyy-MM-dd HH:mm:ss" : formats;
        Long timestamp = Long.valueOf(timestampString);

        SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
        return dateFormat.format(new Date(timestamp));
    }

    public static String readGuestInfoToSd() {
        SDCardUtils sdcard = new SDCardUtils(SDCardUtils.SD_GUEST_TEMP_FILE_NAME);
        // Returns "" when storage is not mounted, and null from readFile when the file is missing.
        if (!SDCardUtils.isAvailable()) {
            PDLog.e("无法写入sd卡数据");
            return "";
        }
        return sdcard.readFile();
    }


}

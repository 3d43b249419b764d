/*
 * Gathers device, app, screen and network facts and derives a persistent device id. The id is kept
 * in two places: a private preferences file and a file handled by SDCardUtils. Each read copies an
 * id found in one place into the other when that place lacks it. Only when neither yields a value
 * is a new id built from the build serial and the Android id. The screen helpers cast the Context
 * to an Activity, and the getScaleWHByJson overloads combine them with sizes parsed from a JSON
 * string to fit a box into 90% of the screen.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obvanix.utils.SystemUtils.SDCardUtils;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SystemUtils {

	/**
	 * Returns "" instead of null when the package has no version name, and also when the lookup
	 * throws, after logging.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			PlatformLog.e(e);
		}
		return versionName;
	}

	public static String getModel() {
		return Build.MODEL == null ? "NAN" : Build.MODEL;
	}

	/**
	 * Returns the manufacturer string, not Build.PRODUCT.
	 */
	public static String getProduct() {
		return Build.MANUFACTURER;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Precondition: context must be an Activity; any other Context makes the cast throw
	 * ClassCastException.
	 */
	public static float getScreenDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	/**
	 * Same Activity precondition. Uses the display's reported width first and reads
	 * DisplayMetrics.widthPixels only when that reports 0.
	 */
	public static int getScreenWidthSize(Context context) {
		Activity activity = (Activity) context;
		int screenWitdh = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		if (screenWitdh != 0) {
			return screenWitdh;
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWitdh = dm.widthPixels;
			return screenWitdh;
		}
	}

	/**
	 * Height counterpart of getScreenWidthSize, with the same Activity cast and the same fallback
	 * to DisplayMetrics when the display reports 0.
	 */
	public static int getScreenHeightSize(Context context) {
		Activity activity = (Activity) context;
		int screenHeight = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		if (screenHeight != 0) {
			return screenHeight;
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenHeight = dm.heightPixels;
			return screenHeight;
		}
	}

	/**
	 * Reports true when an su binary exists at either of the two fixed paths; any exception while
	 * checking leaves the result false.
	 */
	public static boolean getRootAhth() {
		boolean root = false;
		try {
			if ((!new File("/system/bin/su").exists())
					&& (!new File("/system/xbin/su").exists())) {
				root = false;
			} else {
				root = true;
			}
		} catch (Exception e) {
		}
		return root;
	}

	public static String getDeviceId(Context context) {
		return getNewDeviceId(context);
	}
	
	/**
	 * Reuses a stored id when either store has one, otherwise builds and persists a new one, so
	 * repeat calls return the same string while a store keeps it.
	 */
	private static String getNewDeviceId(Context context) {
		String newDeviceId = getDeviceIdFromSystemSetting(context);
		if (TextUtils.isEmpty(newDeviceId)) {
			newDeviceId = getDeviceIdSB(context);
			// setDeviceIdToSystemSetting skips this write when context is null, so the new id is
			// returned without being stored.
			setDeviceIdToSystemSetting(context, newDeviceId);
		}
		return newDeviceId;
	}
	
	private static void setDeviceIdToSystemSetting(Context context, String deviceID) {
		if (context == null || deviceID == null) {
			PlatformLog.e("setDeviceIdToSystemSetting context ,deviceID is null");
			return;
		}
		
		SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		String priIDinSP = sp.getString(SP_KEY_NAME, null);
		
		// Writes only when preferences hold no id, so a stored id is never replaced. The SD file
		// is then created, or overwritten if its contents differ from the new id.
		if (TextUtils.isEmpty(priIDinSP)) {
			sp.edit().putString(SP_KEY_NAME, deviceID).apply();
			SDCardUtils deviceIDSDCard = new SDCardUtils("pd_deviceid");
			if (!deviceIDSDCard.isFileExist()) {
				try {
					deviceIDSDCard.createSDFile();
					deviceIDSDCard.writeFile(deviceID);
				} catch (Exception e) {
					PlatformLog.d(e.toString());
				}
			} else {
				String priIDinSDCard;
				priIDinSDCard = deviceIDSDCard.readFile();
				if (TextUtils.equals(priIDinSDCard, deviceID)) {
					PlatformLog.d("sd deviceID do not changed");
				} else {
					PlatformLog.e("sd deviceID  changed! sd["+priIDinSDCard+"] newdevice ["+deviceID+"]");
					deviceIDSDCard.writeFile(deviceID);
				}
			}
		}
	}
	
	/**
	 * Preferences win over the SD file. When preferences are empty, a non-empty SD id is copied
	 * into them. When preferences have an id and the SD read is empty, the file is created and
	 * written only if it does not exist, so an existing empty file stays empty.
	 */
	private static String getDeviceIdFromSystemSetting(Context context) {
		String deviceId = null;
		if (context == null) {
			PlatformLog.e("getDeviceIdFromSystemSetting context ,deviceID is null");
			return deviceId;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
		deviceId = sp.getString(SP_KEY_NAME, null);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getDeviceIdFromSD();
			if (!TextUtils.isEmpty(deviceId)) {
				try {
					sp.edit().putString(SP_KEY_NAME, deviceId).apply();
				} catch (Exception e) {
					PlatformLog.e(e);
				}
			}
		} else {
			if (TextUtils.isEmpty(getDeviceIdFromSD())) {
				SDCardUtils deviceIDSDCard = new SDCardUtils("pd_deviceid");
				if (!deviceIDSDCard.isFileExist()) {
					try {
						deviceIDSDCard.createSDFile();
						deviceIDSDCard.writeFile(deviceId);
					} catch (Exception e) {
						PlatformLog.d(e.toString());
					}
				}
			}
		}
		return deviceId;
	}

	/**
	 * Preferences file and key holding the device id; the SD copy uses the separate file name
	 * passed to SDCardUtils.
	 */
	private final static String SP_FILE_NAME = "pd_deviceID";
	private final static String SP_KEY_NAME = "deviceID";
	private final static String KEY = "cymgdeviceid";
	// Delimiter between the parts of the generated device id
	private final static char SEPARATOR = '\002';
	
	/**
	 * Returns null when storage is unavailable, the file is missing, its contents are empty or
	 * reading throws; only a non-empty string is returned.
	 */
	private static String getDeviceIdFromSD() {
		if (!SDCardUtils.isAvailable()) {
			PlatformLog.d("SD card can't use");
			return null;
		}

		SDCardUtils deviceIDSDCard = new SDCardUtils("pd_deviceid");
		String data = null;
		try {
			if (!deviceIDSDCard.isFileExist())
				return null;
			data = deviceIDSDCard.readFile();
			if (!TextUtils.isEmpty(data))
				return data;
		} catch (Exception e) {
			PlatformLog.e("getDeviceIdFromSD readFile error ! ");
			e.printStackTrace();
		}
		data = null;
		return data;
	}
	
	/**
	 * Takes the first line of the wlan0 address file, read through a cat child process and
	 * trimmed; the process is destroyed in finally. If that yields nothing, the eth0 file is read,
	 * upper-cased and cut to 17 characters. A missing or shorter file makes the read or substring
	 * throw, and "" is returned.
	 */
	public static String get6MacAddress(Context context) {
		String macSerial = "";
		Process pp = null;
		try {
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line = "";

			// The body always breaks on its first pass, so at most one line is read.
			while ((line != null)) {
				line = input.readLine();

				if (line == null)
					break;
				else {
					macSerial = line.trim();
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
		// Fall back to the ethernet interface when wlan0 gave nothing
		if (macSerial == null || "".equals(macSerial)) {
			try {
				return loadFileAsString("/sys/class/net/eth0/address")
						.toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return macSerial;
	}

	public static String loadFileAsString(String fileName) throws Exception {
		FileReader reader = new FileReader(fileName);

		String text = loadReaderAsString(reader);
		reader.close();

		return text;
	}

	/**
	 * Reads in 4096-char chunks until read returns -1; an empty reader gives "". The reader is not
	 * closed here; loadFileAsString closes it afterwards.
	 */
	public static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int len = reader.read(buffer);
		while (len >= 0) {
			builder.append(buffer, 0, len);
			len = reader.read(buffer);
		}
		return builder.toString();
	}


	/**
	 * Uses the MAC reported by WifiManager unless it is empty or equals the fixed value checked
	 * below; for that value it falls back to get6MacAddress. Any exception, such as a null
	 * service, leaves "".
	 */
	private static String getWifiMAc(Context context) {
		String macSerial = "";
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String macAddress = wifiInfo.getMacAddress();

			if (!TextUtils.isEmpty(macAddress)) {
				if (macAddress.equals("02:00:00:00:00:00")) {
					String macStr = get6MacAddress(context);
					if (!TextUtils.isEmpty(macStr)) {
						macSerial = macStr;
					}
				} else {
					macSerial = macAddress;
				}
			}
		} catch (Exception e) {
		}
		return macSerial;
	}
	
	private static String getSn(Context context) {
		// Returns Build.SERIAL; the context parameter is ignored.
		return android.os.Build.SERIAL;
	}

	private static String getAndroid(Context context) {
		String androidId = "";
		try {
			String id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// A null or empty id and any exception both leave the result as "".
			if (!TextUtils.isEmpty(id)) {
				androidId = id;
			}
		} catch (Exception e) {
		}
		return androidId;
	}

	/**
	 * Builds four fields joined by SEPARATOR: two empty fields, the build serial and the Android
	 * id, so the string always starts with two separators. For serial "S1" and Android id "A9" the
	 * result is SEPARATOR, SEPARATOR, "S1", SEPARATOR, "A9". A null serial is appended as the text
	 * "null".
	 */
	private static String getDeviceIdSB(Context context) {
		StringBuilder locDeviceId = new StringBuilder();
		try {
			locDeviceId.append("" );
			locDeviceId.append(SEPARATOR);
			locDeviceId.append("" );
			locDeviceId.append(SEPARATOR);
			locDeviceId.append(getSn(context));
			locDeviceId.append(SEPARATOR);
			locDeviceId.append(getAndroid(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locDeviceId.toString();
	}

	/**
	 * Writes to file "DeviceId_SP" under key "DeviceId", which differ from SP_FILE_NAME and
	 * SP_KEY_NAME, so getDeviceId does not read this value. commit() writes synchronously, unlike
	 * the apply() calls above.
	 */
	public static void updateDeviceId(String deviceId, Context context) {
		SharedPreferences DeivceID_SP = context.getSharedPreferences(
				"DeviceId_SP", 0);
		SharedPreferences.Editor edit = DeivceID_SP.edit();
		edit.putString("DeviceId", deviceId);
		edit.commit();
	}
	
	public static String getMemoryFilesPath(Context mContext){
		String dir = mContext.getFilesDir().getAbsolutePath();
		return dir;
	}

	/**
	 * Keeps each installed package whose FLAG_SYSTEM bit is clear; masking the int flags yields 0
	 * for those packages and a positive value for system ones.
	 */
	public static List<PackageInfo> getAllApps(Context context) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = (PackageInfo) paklist.get(i);
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				apps.add(pak);
			}
		}
		return apps;
	}
	
    /**
     * Returns null, after logging, when the package manager cannot find this package.
     */
    public static PackageInfo getPackageInfo(Context context) {  
    	PackageInfo pi=null;  
    	PackageManager pm = context.getPackageManager();  
    	try {
    		pi = pm.getPackageInfo(context.getPackageName(), 0);  
    	} catch (PackageManager.NameNotFoundException e) {
			PlatformLog.e(e);
		}
    
        return pi;  
    }  

	/**
	 * Considers only a process whose name equals the package name. Returns false when the process
	 * list is null or no matching process is in the foreground.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
		if (tasks == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : tasks) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Hides the keyboard only when the activity has a focused view with a window token; with no
	 * focus it does nothing, and with no token it logs.
	 */
	public static void dissmisSoftInput(Activity activity) {  
	    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    View v = activity.getCurrentFocus();
	    if (v != null) {
	        IBinder binder = v.getWindowToken();  
	        if (binder != null){
	        	imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
	        }else
	        	PlatformLog.d("hideSoftInputFromWindow,view.getWindowToken is null");
	    }  
	}  
	
	/**
	 * A null EditText is ignored; SHOW_IMPLICIT asks for the keyboard without forcing it.
	 */
	public static void showSoftInput(Activity act,EditText et) {  
	    InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);  
	    if(et != null)
	    	inputMethodManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);  
	}  
	
	// Polls the running processes until the current pid shows up
	public final static String getProcessName(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
	    String processNameim = null;
	    // Sleeps 100 ms between scans and returns only once a process with this pid is found, so
	    // the calling thread blocks until then. An interrupt is printed and polling continues.
	    while(TextUtils.isEmpty(processNameim)){
		    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
		    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		         if (appProcess.pid == android.os.Process.myPid()) {
		        	 processNameim = appProcess.processName;
		        	 break;
		         }
		    }
		    if(TextUtils.isEmpty(processNameim))
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    }
	    return processNameim;
	}

	public static final String WIFI = "wifi";
	public static final String MOBILE = "mobile";
	public static final String NONENET = "nonenet";

	/**
	 * Any connected active network other than Wi-Fi yields MOBILE, not just cellular. A null
	 * manager, no active network or a disconnected one yields NONENET.
	 */
	public static String getNetState(Context context) {

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			NetworkInfo mNetworkinfo = connManager.getActiveNetworkInfo();
			if (mNetworkinfo != null && mNetworkinfo.isConnected()) {
				return mNetworkinfo.getType() == ConnectivityManager.TYPE_WIFI ? WIFI
						: MOBILE;
			}else{
				return NONENET;
			}
		}else{
			return NONENET;
		}
	}
	
	/**
	 * Whole seconds since the epoch as a decimal string; integer division drops the milliseconds,
	 * e.g. 12345 ms gives "12".
	 */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}


	// Fits the requested size into 90% of the screen, keeping its aspect ratio
	public static int[] getScaleWHByJson(Context context, String jsonStr, int offsetDp) {
		int[] wh = new int[2];
		int targetWidth = parseJsonGetWidth(context, jsonStr);
		int targetHeight = parseJsonGetHeight(context, jsonStr);
		int srcWidth = SystemUtils.getScreenWidthSize(context);
		int srcHeight = SystemUtils.getScreenHeightSize(context);
		// Landscape or square: the height starts at 90% of the screen height minus offsetDp in
		// pixels, and the width follows the target ratio. E.g. a 1920x1080 screen at density 2,
		// offsetDp 10 and target 800x600 gives height 972-20=952 and width 952*800/600=1269. That
		// is under 1728, so the result is {1269, 952}.
		if (srcWidth >= srcHeight) {
			wh[1] = (int) (srcHeight * 0.9f - offsetDp * SystemUtils.getScreenDensity(context));
			int maxHeight = wh[1];
	
			wh[0] = (int) (wh[1] * 1.0f * targetWidth / targetHeight);
			// When the width reaches 90% of the screen width, it is clamped there and the height
			// rederived. E.g. target 1000x300 on the same screen first gives width 3173, then
			// width 1728 and height 518.
			if (wh[0] >= srcWidth * 0.9f) {
				wh[0] = (int) (srcWidth * 0.9f);
				wh[1] = (int) (wh[0] * 1.0f * targetHeight / targetWidth);
				// If the rederived height still reaches the offset limit, it is scaled back to
				// maxHeight and the width rederived from it.
				if (wh[1] >= maxHeight) {
					float scaleY = 1.0f * wh[1] / maxHeight;
					wh[1] = (int) (wh[1] / scaleY);
					wh[0] = (int) (wh[1] * 1.0f * targetWidth / targetHeight);
				}
			}
		} else {
			// Portrait: the width starts at 90% of the screen width and the height follows the
			// ratio. The height limit subtracts the same offset, and a width that then exceeds
			// maxWidth is scaled back to it.
			wh[0] = (int) (srcWidth * 0.9f);
			int maxWidth = wh[0];
			wh[1] = (int) (wh[0] * 1.0f * targetHeight / targetWidth);
			if (wh[1] >= srcHeight * 0.9f - offsetDp * SystemUtils.getScreenDensity(context)) {
				wh[1] = (int) (srcHeight * 0.9f - offsetDp * SystemUtils.getScreenDensity(context));
				wh[0] = (int) (wh[1] * 1.0f * targetWidth / targetHeight);
				if (wh[0] >= maxWidth) {
					float scaleX = 1.0f * wh[0] / maxWidth;
					wh[0] = (int) (wh[0] / scaleX);
					wh[1] = (int) (wh[0] * 1.0f * targetHeight / targetWidth);
				}
			}
		}

		return wh;
	}

	/**
	 * Same fitting without an offset; the result is {width, height}. E.g. a 1080x1920 screen and
	 * target 600x800 give width 972 and height 972*800/600=1296. That is under 1728, so the result
	 * is {972, 1296}.
	 */
	public static int[] getScaleWHByJson(Context context, String jsonStr) {
		int[] wh = new int[2];
		int targetWidth = parseJsonGetWidth(context, jsonStr);
		int targetHeight = parseJsonGetHeight(context, jsonStr);
		int srcWidth = SystemUtils.getScreenWidthSize(context);
		int srcHeight = SystemUtils.getScreenHeightSize(context);
		if (srcWidth >= srcHeight) {
			wh[1] = (int) (srcHeight * 0.9f);
			wh[0] = (int) (wh[1] * 1.0f * targetWidth / targetHeight);
			if (wh[0] >= srcWidth * 0.9f) {
				wh[0] = (int) (srcWidth * 0.9f);
				wh[1] = (int) (wh[0] * 1.0f * targetHeight / targetWidth);
			}
		} else {
			wh[0] = (int) (srcWidth * 0.9f);
			wh[1] = (int) (wh[0] * 1.0f * targetHeight / targetWidth);
			if (wh[1] >= srcHeight * 0.9f) {
				wh[1] = (int) (srcHeight * 0.9f);
				wh[0] = (int) (wh[1] * 1.0f * targetWidth / targetHeight);
			}
		}
		return wh;
	}

	/**
	 * Reads "width" as a string and parses it as an int, so 500 or "500" gives 500. A missing key,
	 * an unparsable value such as "500.5", invalid JSON or an explicit -1 falls back to the
	 * pd_sdk_platform_webview_notice_w dimension in pixels.
	 */
	public static int parseJsonGetWidth(Context context, String jsonStr) {
		int width = -1;
		try {
			JSONObject jo = new JSONObject(jsonStr);
			width = Integer.parseInt(jo.optString("width", "-1"));
		} catch (Exception e) {
			PlatformLog.d("parse customparams jsonStr error ");
		}
		if (width == -1) {
			width = context
					.getResources()
					.getDimensionPixelSize(
							ResourcesUtil
									.getDimen("pd_sdk_platform_webview_notice_w"));
		}
		return width;
	}

	/**
	 * Height counterpart of parseJsonGetWidth: reads "height" and falls back to the
	 * pd_sdk_platform_webview_notice_h dimension under the same conditions.
	 */
	public static int parseJsonGetHeight(Context context, String jsonStr) {
		int height = -1;
		try {
			JSONObject jo = new JSONObject(jsonStr);
			height = Integer.parseInt(jo.optString("height", "-1"));
		} catch (Exception e) {
			PlatformLog.d("parse customparams jsonStr error ");
		}
		if (height == -1) {
			height = context
					.getResources()
					.getDimensionPixelSize(
							ResourcesUtil
									.getDimen("pd_sdk_platform_webview_notice_h"));
		}
		return height;
	}
}

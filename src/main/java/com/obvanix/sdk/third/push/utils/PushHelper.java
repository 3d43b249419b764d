/*
 * Static helpers for the push code, with no state shared between them. They convert between date
 * parts or epoch milliseconds and strings in the device's default time zone, building a new
 * SimpleDateFormat on each call. Others fetch the app's icon as a bitmap or a drawable id, scale a
 * bitmap to a given size, and check whether the app's process has background importance.
 */
package com.obvanix.sdk.third.push.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushHelper {
    public static Long StringTimeToLocalTime(String date, String hour, String minute) {
        // The parts are joined as date + " " + hour + ":" + minute, so hour "9" and minute "05"
        // give a string ending in "9:05", which is parsed in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
        String fullTime = date + " " + hour + ":" + minute;
        try {
            Date dt = simpleDateFormat.parse(fullTime);
            return dt.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a parse failure the result is 0, the epoch start, not null.
        return 0l;

    }

    public static synchronized Bitmap getApplicationIcon(Context context) {
        Bitmap result = null;
        ApplicationInfo appInfo = null;
        PackageManager pm = null;
        try {
            Context appContext = context.getApplicationContext();
            pm = appContext.getPackageManager();
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        result = ((BitmapDrawable) pm.getApplicationIcon(appInfo)).getBitmap();
        return result;
    }

    public static synchronized int getApplicationIconId(Context application) {
        // getIdentifier returns 0 when the app's resources hold no drawable named pd_push_icon,
        // and that case falls back to the manifest icon.
        int id = application.getResources().getIdentifier("pd_push_icon", "drawable", application.getPackageName());
        if (id == 0) {
            PlatformLog.d("can't find  pd_push_icon.png!use default icon");
            id = application.getApplicationInfo().icon;
        } else {
            PlatformLog.d("find  pd_push_icon.png!use it");

        }

        return id;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled separately: 200x100 to 100x100 gives factors 0.5 and 1.0, so the
        // aspect ratio is not kept. The last argument to createBitmap turns on filtering.
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named after the package is checked, and the loop returns at the
            // first match. Only IMPORTANCE_BACKGROUND counts as background, and finding no
            // matching process also yields false.
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public static String getTimeToString(Long ms) {
        Date date = new Date(ms);
        // Formats to the second in the default time zone; the services use it in their log lines.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
}

/*
 * Looks up resource ids by name and type in the application's own package through
 * Resources.getIdentifier. The application Resources and package name are cached in static fields
 * on first use. Each name lookup calls isInit first, so the cache is filled lazily from the first
 * context passed in, and later contexts do not change it. getStyleableArray instead reflects on
 * the nested classes of the package's R class to fetch an int[] field. GetBitmapByName decodes a
 * raw resource by id.
 */
package com.obvanix.utils.SystemUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class PDResloadUtil {
    /**
     * Taken from the application context rather than the caller's, so the cached object does not
     * hold on to an activity.
     */
    private static Resources mResources;
    private static String mPackageName;

    //标识是否初始化过
    private static boolean isInited;

    /**
     * Unlike isInit, this always overwrites the cached package and resources.
     */
    public static void init(Context context) {
        mPackageName = context.getApplicationContext().getPackageName();
        mResources = context.getApplicationContext().getResources();
        isInited = true;
    }

    /**
     * Returns nothing despite its name; it only makes sure the cache is filled, and uses the given
     * context only on the first call.
     */
    public static void isInit(Context context) {
        if (!isInited) {
            init(context);
        }
    }

    public static int getLayout(Context context, String resName) {
        isInit(context);
        // getIdentifier returns 0 when no resource of that name and type exists, and each getter
        // here passes that 0 through unchanged.
        return mResources.getIdentifier(resName, "layout", mPackageName);
    }

    public static int getDrawable(Context context, String resName) {
        isInit(context);
        return mResources.getIdentifier(resName, "drawable", mPackageName);
    }

    public static int getString(Context context, String resName) {
        isInit(context);
        return mResources.getIdentifier(resName, "string", mPackageName);
    }

    public static int getId(Context context, String resName) {
        isInit(context);
        return mResources.getIdentifier(resName, "id", mPackageName);
    }

    public static int getStyle(Context context, String resName) {
        isInit(context);
        return mResources.getIdentifier(resName, "style", mPackageName);
    }

    public static int getArray(Context context, String resName) {
        isInit(context);
        return mResources.getIdentifier(resName, "array", mPackageName);
    }

    public static int getColor(Context context, String resName) {
        isInit(context);
        return mResources.getIdentifier(resName, "color", mPackageName);
    }

    public static int getDimen(Context context, String resName) {
        isInit(context);
        return mResources.getIdentifier(resName, "dimen", mPackageName);
    }

    public static int getAnim(Context context, String resName) {
        isInit(context);
        return mResources.getIdentifier(resName, "anim", mPackageName);
    }

    /**
     * 从raw资源加载图片
     *
     * @param id
     * @return
     */
    public static Bitmap GetBitmapByName(Context context, int id) {
        // Takes an id, not a name, and opens it through the caller's context resources rather than
        // the cached ones. RGB_565 stores 2 bytes per pixel instead of 4 and keeps no alpha. The
        // stream is closed in finally even if decoding throws, and a failed close is only logged.
        isInit(context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 默认是Bitmap.Config.ARGB_8888
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = (context).getResources().openRawResource(id);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                PDLog.e(e);
            }
        }
    }

    public static int getRaw(Context context, String resName) {
        isInit(context);
        return mResources.getIdentifier(resName, "raw", mPackageName);
    }

    public static int getStyleable(Context context, String resName) {
        isInit(context);
        return mResources.getIdentifier(resName, "styleable", mPackageName);
    }

    /**
     * Returns the whole attribute array of an R.styleable entry, which getIdentifier cannot
     * supply, or null when it is not found.
     */
    public static int[] getStyleableArray(Context context, String resName) {
        isInit(context);
        return getResourceIDsByName(context, resName, "styleable", mPackageName);
    }


    /**
     * @return int[] or null
     */
    private static int[] getResourceIDsByName(Context context, String name, String type, String packageName) {
        isInit(context);
        int[] ids = null;
        try {
            Class[] declareClz = Class.forName(packageName + ".R").getClasses();
            Class clz = null;
            for (int idx = 0; idx < declareClz.length; idx++) {
                // Binary names of nested classes look like package.R$styleable, so the part after
                // $ is matched against the type; names without a $ part are skipped.
                String[] nameGroup = declareClz[idx].getName().split("\\$");
                if (nameGroup.length < 2) {
                    continue;
                }
                if (nameGroup[1].equals(type)) {
                    clz = declareClz[idx];
                    break;
                }
            }

            if (clz != null) {
                // field.get on a static field ignores its argument. A missing field, or one that
                // is not an int[], throws, and the catch logs it and returns null.
                Field field = clz.getField(name);
                ids = (int[]) (int[]) field.get(name);
            }
        } catch (Exception e) {
            PDLog.e(e);
            ids = null;
        }
        return ids;
    }

}

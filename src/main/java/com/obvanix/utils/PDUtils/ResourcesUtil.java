/*
 * Resolves resource ids at runtime from a name and type through Resources.getIdentifier, against
 * the app's own package. This lets code find strings, layouts, drawables and so on without
 * compile-time R references. init caches the package name and Resources in static fields that
 * every lookup shares, and only getLayout can fill them from a passed context. The class also
 * decodes bitmaps from raw resources and reads styleable int arrays from the generated R class by
 * reflection.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.IOException;
import java.io.InputStream;

/*
 *此类主要是处理资源文件类
 */
public class ResourcesUtil {
    /**
     * Both caches are set together, by init or by getLayout.
     */
    private static String mPackageName;
    private static Resources mResources;

    /**
     * Uses the application context so the cached Resources is not tied to one activity. A null
     * context leaves earlier values unchanged.
     */
    public static void init(Context context) {
        if (context != null) {
            mPackageName = context.getApplicationContext().getPackageName();
            mResources = context.getApplicationContext().getResources();
        } else {
            PDLog.e("ResourcesUtil init context is null");
        }
    }

    /**
     * Falls back to the given context when init has not run yet.
     */
    public static int getLayout(String name, Context context) {

        if (mResources == null || mPackageName == null) {
            PDLog.e("mResources or mPackageName is null");

            if (context != null) {
                mResources = context.getApplicationContext().getResources();
                mPackageName = context.getApplicationContext().getPackageName();
            } else {
                PDLog.e("set mResources or mPackageName error context is null!");
            }
        }

        return mResources.getIdentifier(name, "layout", mPackageName);
    }

    public static int getDrawable(String name) {
        return (int) (mResources.getIdentifier(name, "drawable", mPackageName));
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so a missing name
     * gives 0. The permission dialogs use this for their titles and button texts.
     */
    public static int getString(String name) {
        return (int) (mResources.getIdentifier(name, "string", mPackageName));
    }

    public static int getId(String name) {
        return (int) (mResources.getIdentifier(name, "id", mPackageName));
    }

    public static int getStyle(String name) {
        return (int) (mResources.getIdentifier(name, "style", mPackageName));
    }

    public static int getArray(String name) {
        return (int) (mResources.getIdentifier(name, "array", mPackageName));
    }

    public static int getColor(String name) {
        return (int) mResources.getIdentifier(name, "color", mPackageName);
    }

    public static int getDimen(String name) {
        return (int) mResources.getIdentifier(name, "dimen", mPackageName);
    }

    public static int getAnim(String name) {
        return mResources.getIdentifier(name, "anim", mPackageName);
    }

    /**
     * Takes a resource id, not a name. Decodes as RGB_565 (two bytes per pixel, no alpha). The
     * finally block closes the stream even if decoding throws. Returns null when the data can't be
     * decoded.
     */
    public static Bitmap GetBitmapByName(Context c, int id) {
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = c.getResources().openRawResource(id);
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                PDLog.e(e);
            }
        }
        return bitmap;
    }

    public static int getRaw(String strAudioFileName) {
        return mResources.getIdentifier(strAudioFileName, "raw", mPackageName);
    }

    public static int getStyleable(String name) {
        return mResources.getIdentifier(name, "styleable", mPackageName);
    }

    /**
     * Styleable arrays are int[] fields of R.styleable that getIdentifier cannot return, so they
     * are read by reflection.
     */
    public static int[] getStyleableArray(String str) {
        return getResourceIDsByName("styleable", str, mPackageName);
    }

    /**
     * name is the nested R class's simple name and ResName the field inside it. Any failure
     * (class, field or cast) is logged and gives null.
     */
    private static int[] getResourceIDsByName(String name, String ResName, String pkgName) {
        int[] ids = null;
        try {
            //取得resource id
            Class<?>[] classes = Class.forName(pkgName + ".R").getClasses();
            Class<?> desireClass = null;

            for (int i = 0; i < classes.length; i++) {
                // Nested class names look like "pkg.R$styleable", so splitting on "$" gives
                // "pkg.R" and "styleable", and s[1] is compared with name.
                String[] s = classes[i].getName().split("\\$");
                    /*找到正确R类 R.style  R.string*/ if (s.length >= 2) {
                    if (s[1].equals(name)) {
                        desireClass = classes[i];
                        break;
                    }
                }
            }

            // For a static field, get ignores its argument. A field that is not an int[] fails the
            // cast, which the catch handles.
            if (desireClass != null)
                ids = (int[]) desireClass.getField(ResName).get(ResName); //int-->quality drawable  int[] -> ids styleablr
        } catch (Exception e) {
            PDLog.e(e);
        }
        return ids;
    }
}

/*
 * Draws the guest id and its code onto a bundled drawable with Code.createBitmap. It writes the
 * result as a JPEG under pdsdk on external storage and registers that file with the gallery. Any
 * exception is logged and swallowed, so the caller gets no sign of whether the image was saved.
 */
package com.obvanix.utils.PDUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the guest id and its code on an image in the gallery, so the player can log in again.
 */
public class PDGuestImageUtils {

    public static void onSaveGuestInfoToImage(Activity activity, String guestId, String recode) {
        try {
            Bitmap bitmap = ResourcesUtil.GetBitmapByName(activity, ResourcesUtil.getDrawable("pd_sdk_save_image"));
            // Without the base drawable nothing is drawn or saved.
            if (bitmap == null) {
                return;
            }
            String app_name = activity.getString(ResourcesUtil.getString("app_name"));
            String tip = TextUtils.isEmpty(app_name) ? activity.getString(ResourcesUtil.getString("pd_sdk_obvanix_game")) : app_name;
            Bitmap bmp = new Code().createBitmap(guestId, bitmap, recode, tip);
            // The source bitmap is recycled once the composite has been made from it.
            bitmap.recycle();

            File dir = new File(Environment.getExternalStorageDirectory(), "pdsdk");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A millisecond timestamp name means each save writes a new file rather than replacing
            // an earlier one.
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(dir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // insertImage adds a copy to the gallery. The file under pdsdk stays as well.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (Exception e) {
            PDLog.e(e);
        }
    }
}

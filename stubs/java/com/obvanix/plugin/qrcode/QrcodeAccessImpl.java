// Stand-in for the optional QR-code reader module (a camera scanner) that ChannelAccessImpl finds by
// class name. The "camera" sees the image named by the setting qrcode_image_path (a file path, or
// an asset name) and reads its QR code with zxing. Read: onSuccess(text, 0). No QR code in view:
// the user gives up, onCancel(.., 2). No camera image (setting empty, image missing or unreadable):
// onFailed(.., 1). The answer comes on the main thread after the call returns, as from a camera screen.
package com.obvanix.plugin.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvanix.sdk.channel.platform.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class QrcodeAccessImpl {

    public static final String QRCODE_IMAGE_SETTING = "qrcode_image_path";

    public static void callQrcodeReader(final Activity activity, final QrcodeCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                scan(activity, callback);
            }
        });
    }

    private static void scan(Activity activity, QrcodeCallback callback) {
        String image = PropertiesUtil.getCommPro(activity, QRCODE_IMAGE_SETTING);
        if (TextUtils.isEmpty(image)) {
            PlatformLog.e("qrcode reader: no camera image (" + QRCODE_IMAGE_SETTING + " not set)");
            callback.onFailed("no camera image", 1);
            return;
        }
        Bitmap bitmap;
        try {
            InputStream in = new File(image).isAbsolute() ? new FileInputStream(image) : activity.getAssets().open(image);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            PlatformLog.e(e);
            bitmap = null;
        }
        if (bitmap == null) {
            PlatformLog.e("qrcode reader: cannot read camera image " + image);
            callback.onFailed("cannot read camera image", 1);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        String text = decode(binaryBitmap, DecodeHintType.TRY_HARDER);
        if (text == null) {
            // a clean rendering of a code (e.g. a screenshot) is read as a pure barcode
            text = decode(binaryBitmap, DecodeHintType.PURE_BARCODE);
        }
        if (text == null) {
            PlatformLog.d("qrcode reader: no QR code in view, closed by the user");
            callback.onCancel("no qrcode found", 2);
            return;
        }
        PlatformLog.d("qrcode reader: read " + text);
        callback.onSuccess(text, 0);
    }

    private static String decode(BinaryBitmap binaryBitmap, DecodeHintType hint) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(hint, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}

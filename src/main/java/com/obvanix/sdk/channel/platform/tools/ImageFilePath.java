/*
 * Lets the game pick an image from the gallery and get its file path, and copies an image file
 * into the shared Pictures folder. Picking takes two steps: ShowFileChoose launches the system
 * picker under a fixed request code, and the host Activity must then forward its onActivityResult
 * here. The returned Uri is resolved to a path by getPath, with getDataColumn querying content
 * providers. Both flows report back only through PlatformCallbackHandle, sending a failed result
 * (with an empty path for picking) when anything goes wrong.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具：从相册选图并取得文件路径，保存图片到相册
 */
public class ImageFilePath {
    /**
     * 选图的 requestCode
     */
    public static final int PLATFORM_IMAGE_PICK_REQUEST_CODE = 101408;

    /**
     * 打开相册选图；结果在 onActivityResult 中通过 callBackImagePath 交给游戏
     */
    public static void ShowFileChoose(Activity activity, int outputX, int outputY) {
        // outputX and outputY are only logged; the picker intent asks for no crop or size.
        PlatformLog.d("ShowFileChoose outputX=" + outputX + " outputY=" + outputY);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            // Launching throws when no app handles ACTION_PICK. That case reports failure at once,
            // because no activity result will ever arrive.
            activity.startActivityForResult(intent, PLATFORM_IMAGE_PICK_REQUEST_CODE);
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformCallbackHandle.callBackImagePath(Result.FAILED, "");
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the host can forward every result here.
        if (requestCode != PLATFORM_IMAGE_PICK_REQUEST_CODE) {
            return;
        }
        String path = null;
        // A cancelled pick, or one without a Uri, leaves path null and is reported as failure.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            path = getPath(activity, data.getData());
        }
        PlatformLog.d("image path: " + path);
        if (TextUtils.isEmpty(path)) {
            PlatformCallbackHandle.callBackImagePath(Result.FAILED, "");
        } else {
            PlatformCallbackHandle.callBackImagePath(Result.SUCCESS, path);
        }
    }

    /**
     * 把图片复制到系统相册目录并通知媒体库
     */
    public static void doSaveImageToPhotoLibrary(Activity activity, String imagePath) {
        // A null, empty or non-file path (a directory included) fails before storage is touched.
        File source = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (source == null || !source.isFile()) {
            PlatformLog.e("doSaveImageToPhotoLibrary: no file " + imagePath);
            PlatformCallbackHandle.callBackDoSaveImageToPhotoLibrary(Result.FAILED);
            return;
        }
        // The copy keeps the source file's name, so an existing picture of that name in Pictures
        // is overwritten.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File target = new File(dir, source.getName());
        try {
            // If the folder cannot be made, opening the target below throws and the catch reports
            // failure.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // When the image already sits at the target path, opening it for writing would
            // truncate the very file being read, so it is only rescanned.
            if (target.getCanonicalPath().equals(source.getCanonicalPath())) {
                MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, null, null);
                PlatformCallbackHandle.callBackDoSaveImageToPhotoLibrary(Result.SUCCESS);
                return;
            }
            // Copies in 8 KB chunks until read returns -1 at end of file.
            InputStream in = new FileInputStream(source);
            OutputStream out = null;
            try {
                out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            // Asks the media scanner to index the new file so gallery apps list it. The callback
            // is null, so success is reported without waiting for the scan.
            MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, null, null);
            PlatformCallbackHandle.callBackDoSaveImageToPhotoLibrary(Result.SUCCESS);
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformCallbackHandle.callBackDoSaveImageToPhotoLibrary(Result.FAILED);
        }
    }

    /**
     * Uri 对应的文件路径，取不到时返回 null
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        // Tries, in order, document Uris by provider, then plain content Uris, then file Uris;
        // everything else yields null.
        if (uri == null) {
            return null;
        }
        // Document Uris (API 19+) carry an id of the form type:value, e.g. primary:DCIM/a.jpg or
        // image:42, which is split on ':' and decoded by provider authority.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume maps to a path, e.g. primary:Pictures/a.png becomes the
                // external storage root plus /Pictures/a.png. Other volumes fall through to null.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // Non-numeric ids of the form raw:/path already hold the file path, which is
                    // returned as is; any other form gives null.
                    return split.length > 1 && "raw".equals(split[0]) ? split[1] : null;
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                // The type prefix chooses the media table and the part after ':' is matched as the
                // row _id. Any type other than video or audio is looked up among images.
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        // Other content Uris are queried directly for their data column.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already holds the path.
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Asks only for the DATA column, which holds the file path. The selection, when given,
            // narrows the query to one row by id.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            // Only the first row is read. A null cursor or an empty result gives null, and a
            // missing column throws into the catch, which also gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        } finally {
            // The cursor is closed on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

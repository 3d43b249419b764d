/*
 * doInsShare parses the share JSON and, for platform 8, sends type 2 to shareImage and type 6 to
 * shareVideo. Both of these build a send intent in createInstagramIntent with the matching MIME
 * type. A Result goes to PlatformCallbackHandle on every path except a platform other than 8,
 * which reports nothing.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;

import java.io.File;

import org.json.JSONObject;

/**
 * Eager singleton that hands a local image or video file to the system chooser, as a content URI
 * from the app's file provider on Android 7 and later.
 */
public class InsShareUtils {

    private static final InsShareUtils ourInstance = new InsShareUtils();

    public static InsShareUtils getInstance() {
        return ourInstance;
    }

    private InsShareUtils() {
    }

    /**
     * Overwritten on each doInsShare call and only read within that call.
     */
    private PDShareInfo myPdShareInfo;

    /**
     * From API 24 a file URI cannot be handed to another app, so the URI comes from the
     * FileProvider whose authority is the package name plus ".ZLfileProvider". That authority must
     * match a provider in the manifest, or getUriForFile throws and doInsShare reports FAILED. The
     * read-grant flag lets the receiving app open the file. SUCCESS is reported once the chooser
     * starts, not when the user finishes sharing.
     */
    private void createInstagramIntent(Activity mActivity, String type, String mediaPath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        File media = new File(mediaPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".ZLfileProvider", media);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(media);
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);
        mActivity.startActivity(Intent.createChooser(share, "Share to"));
        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
    }

    private void shareImage(Activity mActivity, String imagePath) {
        String type = "image/*";
        createInstagramIntent(mActivity, type, imagePath);
    }

    private void shareVideo(Activity mActivity, String videoPath) {
        String type = "video/*";
        createInstagramIntent(mActivity, type, videoPath);
    }

    /**
     * All six JSON keys are required; a missing key or a failure while building or starting the
     * chooser is caught and reports FAILED.
     */
    public void doInsShare(Activity mActivity, String pdShareJson) {
        PlatformLog.d("开始执行ins分享");
        myPdShareInfo = new PDShareInfo();
        try {
            JSONObject pdShareInfo = new JSONObject(pdShareJson);
            myPdShareInfo.setText(pdShareInfo.getString("Text"));
            myPdShareInfo.setTitle(pdShareInfo.getString("Title"));
            myPdShareInfo.setUrl(pdShareInfo.getString("Url"));
            myPdShareInfo.setImagePath(pdShareInfo.getString("ImagePath"));
            myPdShareInfo.setShareType(pdShareInfo.getInt("shareType"));
            myPdShareInfo.setSharePlatform(pdShareInfo.getInt("sharePlatform"));

            // 8: instagram
            if (myPdShareInfo.getSharePlatform() == 8) {
                // 分享一个本地图片
                if (myPdShareInfo.getShareType() == 2) {
                    shareImage(mActivity, myPdShareInfo.getImagePath());
                } else if (myPdShareInfo.getShareType() == 6) {
                    // the video path is carried in the Url field
                    shareVideo(mActivity, myPdShareInfo.getUrl());
                } else {
                    PlatformLog.e("ins 不支持的分享type：" + myPdShareInfo.getShareType());
                    PlatformCallbackHandle.callBackShare(Result.FAILED);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("解析分享json失败,分享失败");
            PlatformCallbackHandle.callBackShare(Result.FAILED);

        }
    }
}

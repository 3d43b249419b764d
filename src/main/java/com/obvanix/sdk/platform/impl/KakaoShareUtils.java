/*
 * Shares text or an image through the system chooser, based on a share JSON, and reports SUCCESS
 * once the chooser starts. Parsed values go into FaceBookShareUtils.myPdShareInfo, so this call
 * and a Facebook share overwrite each other's data. sharePlatform is parsed but never checked
 * here.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;

import org.json.JSONObject;

public class KakaoShareUtils {

    private static final KakaoShareUtils ourInstance = new KakaoShareUtils();

    public static KakaoShareUtils getInstance() {
        return ourInstance;
    }

    private KakaoShareUtils() {}

    /**
     * Type 1 sends Text as plain text. Type 2 sends ImagePath parsed directly as a URI, with no
     * file provider involved. Other types return after reporting FAILED. A missing JSON key or a
     * chooser failure is caught and also reports FAILED.
     */
    public void doKakaoShare(Activity mActivity, String pdShareJson) {
        PlatformLog.d("开始执行ins分享");
        FaceBookShareUtils.myPdShareInfo = new PDShareInfo();
        try {
            JSONObject pdShareInfo = new JSONObject(pdShareJson);
            FaceBookShareUtils.myPdShareInfo.setText(pdShareInfo.getString("Text"));
            FaceBookShareUtils.myPdShareInfo.setTitle(pdShareInfo.getString("Title"));
            FaceBookShareUtils.myPdShareInfo.setUrl(pdShareInfo.getString("Url"));
            FaceBookShareUtils.myPdShareInfo.setImagePath(pdShareInfo.getString("ImagePath"));
            FaceBookShareUtils.myPdShareInfo.setShareType(pdShareInfo.getInt("shareType"));
            FaceBookShareUtils.myPdShareInfo.setSharePlatform(pdShareInfo.getInt("sharePlatform"));

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (FaceBookShareUtils.myPdShareInfo.getShareType() == 1) {
                PlatformLog.d("分享类型为文字分享");
                shareIntent.putExtra(Intent.EXTRA_TEXT, FaceBookShareUtils.myPdShareInfo.getText());
                shareIntent.setType("text/plain");
            } else if (FaceBookShareUtils.myPdShareInfo.getShareType() == 2) {
                PlatformLog.d("分享类型为图片分享");
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(FaceBookShareUtils.myPdShareInfo.getImagePath()));
            } else {
                PlatformLog.d("不支持的kakao分享类型");
                // Unsupported types report a failure to PlatformCallbackHandle.
                PlatformCallbackHandle.callBackShare(Result.FAILED);
                return;
            }
            mActivity.startActivity(Intent.createChooser(shareIntent,
                    "Share to"));
            PlatformCallbackHandle.callBackShare(Result.SUCCESS);

        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("解析分享json失败,分享失败");
            PlatformCallbackHandle.callBackShare(Result.FAILED);

        }
    }
}

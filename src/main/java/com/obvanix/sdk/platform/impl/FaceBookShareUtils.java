/*
 * Starts sharing to the Facebook app through the Facebook SDK share dialog and turns the SDK's
 * result into a share Result for PlatformCallbackHandle. setActivity must run first: it builds the
 * CallbackManager and ShareDialog for the current activity. The host must also pass its
 * onActivityResult through so the registered callback fires. doShare parses the share JSON into
 * the static myPdShareInfo and picks an image or link share. The dialog's outcome then goes
 * through facebookShareCallback to the static mPdShareCallback, which is this singleton, and its
 * onComplete, onError and onCancel each report one Result.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces.PDShareCallBack;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.SystemUtils.PDResloadUtil;

import java.io.File;

import org.json.JSONObject;

public class FaceBookShareUtils implements PDShareCallBack {

    /**
     * Recreated on every activity change; onActivityResult feeds it so that the dialog's
     * registered callback is invoked.
     */
    private CallbackManager mCallBackManager;
    private ShareDialog shareDialog;
    private ShareLinkContent.Builder shareLinkContentBuilder;
    private SharePhoto.Builder sharePhotoContentBuilder;
    /**
     * Static and only ever set to the singleton itself while still null, so every SDK outcome ends
     * in this class's onComplete, onError or onCancel.
     */
    private static PDShareCallBack mPdShareCallback;

    private Activity mActivity;

    public static FaceBookShareUtils getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Does nothing when the same activity is passed again; a new activity gets a fresh
     * CallbackManager and a ShareDialog bound to it, registered with facebookShareCallback under
     * SHARE_REQUEST_CODE.
     */
    public void setActivity(Activity mActivity) {
        if (this.mActivity != mActivity) {
            if (mPdShareCallback == null) {
                mPdShareCallback = this;
            }
            this.mActivity = mActivity;
            if (mCallBackManager != null) {
                mCallBackManager = null;
            }
            mCallBackManager = CallbackManager.Factory.create();
            PDLog.e("callbackManage :" + mCallBackManager);

            if (shareDialog != null) {
                shareDialog = null;
            }
            shareDialog = new ShareDialog(mActivity);
            shareDialog.registerCallback(mCallBackManager, facebookShareCallback, SHARE_REQUEST_CODE);
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; without it the CallbackManager
     * never delivers onSuccess, onCancel or onError, and no Result is reported for a dialog share.
     */
    public void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
        if (mCallBackManager != null) {
            mCallBackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static final int SHARE_REQUEST_CODE = 1298;
    /**
     * Static and public: KakaoShareUtils also writes into it, so each doShare or doKakaoShare call
     * replaces the previous request's data.
     */
    public static PDShareInfo myPdShareInfo;

    /**
     * The int codes passed on (0 success, 1 error, 2 cancel) are ignored by this class's handlers,
     * which only map the outcome to a Result.
     */
    private FacebookCallback facebookShareCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {
            if (mPdShareCallback != null) {
                mPdShareCallback.onComplete(0, "share success");
            }
            PDLog.e("facebook share success");
        }

        @Override
        public void onCancel() {
            if (mPdShareCallback != null) {
                mPdShareCallback.onCancel(2, "share success");
            }
            PDLog.d("facebook share cancel");
        }

        @Override
        public void onError(FacebookException e) {
            // Reads mActivity, so it relies on setActivity having run; the notice text is looked
            // up by resource name and shown before the error is reported.
            String facebook_notice_msg = mActivity.getString(PDResloadUtil.getString(mActivity, "pd_sdk_share_facebook_not_intall_msg"));
            PDPopMsg.showMsg(mActivity, facebook_notice_msg);
            if (mPdShareCallback != null) {
                mPdShareCallback.onError(1, "share error");
            }
            PDLog.e("facebook share error:" + e);
        }
    };

    private static String facebookPkgName = "com.facebook.katana";

    /**
     * Returns false for a null or empty name or when the package manager has no record of the
     * package; GET_UNINSTALLED_PACKAGES also counts apps uninstalled with their data kept.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkFacebookExist(Context context) {
        return checkApkExist(context, facebookPkgName);
    }

    /**
     * getString and getInt throw when a key is missing, so all six keys are required even when the
     * chosen type does not use them. Any such failure, or an exception from the share calls, lands
     * in the catch and reports an error. A sharePlatform other than 4 returns without any
     * callback. For example, shareType 3 with sharePlatform 4 goes to doShareWithURL, while
     * shareType 1 reports an error.
     */
    public void doShare(String pdShareJson){
        FaceBookShareUtils.myPdShareInfo = new PDShareInfo();
        try {
            if (mPdShareCallback == null) {
                mPdShareCallback = this;
            }
            JSONObject pdShareInfo = new JSONObject(pdShareJson);
            FaceBookShareUtils.myPdShareInfo.setText(pdShareInfo.getString("Text"));
            FaceBookShareUtils.myPdShareInfo.setTitle(pdShareInfo.getString("Title"));
            FaceBookShareUtils.myPdShareInfo.setUrl(pdShareInfo.getString("Url"));
            FaceBookShareUtils.myPdShareInfo.setImagePath(pdShareInfo.getString("ImagePath"));
            FaceBookShareUtils.myPdShareInfo.setShareType(pdShareInfo.getInt("shareType"));
            FaceBookShareUtils.myPdShareInfo.setSharePlatform(pdShareInfo.getInt("sharePlatform"));

            // 4: facebook
            if(FaceBookShareUtils.myPdShareInfo.getSharePlatform() == 4){
                //做分享
                if(FaceBookShareUtils.myPdShareInfo.getShareType() == 2){
                    //分享一个本地图片
                    doShareWithImage(FaceBookShareUtils.myPdShareInfo.getImagePath(),FaceBookShareUtils.myPdShareInfo.getText());
                }else if(FaceBookShareUtils.myPdShareInfo.getShareType() == 3){
                    doShareWithURL(FaceBookShareUtils.myPdShareInfo.getTitle(),FaceBookShareUtils.myPdShareInfo.getImagePath(),FaceBookShareUtils.myPdShareInfo.getUrl(),FaceBookShareUtils.myPdShareInfo.getText());
                }else{
                    if (mPdShareCallback != null) {
                        mPdShareCallback.onError(1, "解析分享json失败,分享失败");
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            if (mPdShareCallback != null) {
                mPdShareCallback.onError(1, "解析分享json失败,分享失败");
            }
            PlatformLog.e("解析分享json失败,分享失败");
        }
    }

    private void doShareWithText(String text){
        //不支持

    }

    /**
     * Checks the file first so that a missing image reports an error at once. Otherwise the bitmap
     * is decoded and shown in NATIVE mode, and the outcome arrives later through
     * facebookShareCallback. A null shareDialog, when setActivity has not run, throws into
     * doShare's catch.
     */
    private void doShareWithImage(String imagePath,String text){
        //分享本地画个图片到facebook
        File imageFile = new File(imagePath);
        if(!imageFile.exists()){
            PDLog.e("找不到图片，不能进行分享");
            if (mPdShareCallback != null) {
                mPdShareCallback.onError(1, "找不到图片，不能进行分享");
            }
            return;
        }
        sharePhotoContentBuilder = new SharePhoto.Builder();
        sharePhotoContentBuilder.setBitmap(BitmapFactory.decodeFile(imagePath));
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhotoContentBuilder.build()).build();
        shareDialog.show(sharePhotoContent, ShareDialog.Mode.NATIVE);
    }

    /**
     * Builds the link content from the URL alone and asks the dialog whether it can show it in
     * AUTOMATIC mode before showing.
     */
    private void doShareWithURL(String title,String imagePath,String url,String content) {
        //用URL分享到facebook
        shareLinkContentBuilder = new ShareLinkContent.Builder();
        shareLinkContentBuilder.setContentUrl(Uri.parse(url));
        ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();

        // When the dialog cannot show, this logs and reports an error for this request.
        if(shareDialog.canShow(shareLinkContent, ShareDialog.Mode.AUTOMATIC)){
            shareDialog.show(shareLinkContent);
        }else{
            Log.e("ShareDebug","不能执行分享URL");
            if (mPdShareCallback != null) {
                mPdShareCallback.onError(1, "不能执行分享URL");
            }
        }


    }

    /**
     * Reached from facebookShareCallback.onSuccess; the code and message are not used, and only
     * the Result is passed on.
     */
    @Override
    public void onComplete(int callbackCode, String message) {

        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
    }

    @Override
    public void onError(int callbackCode, String message) {

        PlatformCallbackHandle.callBackShare(Result.FAILED);
    }

    @Override
    public void onCancel(int callbackCode, String message) {

        PlatformCallbackHandle.callBackShare(Result.CANCEL);
    }


    /**
     * Holder class loaded only on the first getInstance call, so the single instance is created
     * lazily under the JVM's class-initialization guarantees.
     */
    private static class SingletonHolder {
        private static FaceBookShareUtils instance = new FaceBookShareUtils();
    }

}

// Stand-in for the Facebook Android SDK (share): ShareDialog. show() starts FacebookActivity for a
// result under the registered request code; the host forwards that result to the CallbackManager,
// which answers the registered callback (cancel on RESULT_CANCELED, error when the screen reports
// one, else the post id). NATIVE mode, and photos in any mode, need the Facebook app
// (com.facebook.katana) on the device; content that cannot be shown is answered with an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC, NATIVE
    }

    private static final int DEFAULT_REQUEST_CODE = 0xface + 1;

    private final Activity activity;
    private int requestCode = DEFAULT_REQUEST_CODE;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.requestCode = requestCode;
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra(FacebookActivity.RESULT_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.RESULT_ERROR)));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(FacebookActivity.RESULT_POST_ID)));
                }
                return true;
            }
        });
    }

    public boolean canShow(ShareContent content, Mode mode) {
        boolean appInstalled = isFacebookAppInstalled();
        if (mode == Mode.NATIVE || content instanceof SharePhotoContent) {
            return appInstalled;
        }
        return content instanceof ShareLinkContent;
    }

    public void show(ShareContent content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(ShareContent content, Mode mode) {
        if (!canShow(content, mode)) {
            if (callback != null) {
                callback.onError(new FacebookException("Unable to show the provided content in mode " + mode));
            }
            return;
        }
        FacebookSdk.sdkInitialize(activity);
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
        intent.putExtra(FacebookActivity.EXTRA_APP_ID, FacebookSdk.getApplicationId());
        intent.putExtra(FacebookActivity.EXTRA_CONTENT, content.describe());
        activity.startActivityForResult(intent, requestCode);
    }

    private boolean isFacebookAppInstalled() {
        try {
            activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

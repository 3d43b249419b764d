/*
 * Connects a host login-plugin interface to the Twitter Kit SDK for sign-in and tweet sharing.
 * init must run first: it reads the app key and secret from a serialized config in the bundle,
 * initializes Twitter, and creates the one TwitterAuthClient that doLogin and doshare use.
 * Authorization results reach that client only when the host forwards activity or fragment results
 * through onActivityResult or onFragmentResult. doshare copies the chosen image into a temporary
 * cache file, logs in first when there is no active session, and then opens the tweet composer
 * with that image and text.
 */
package com.obvanix.sdk.plugin.twitter.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDShareInfo;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.io.File;
import java.io.FileOutputStream;

public class LoginAccessImpl implements LoginPluginInterface {

  private  PDLoginPluginConfig mLoginCofig;
  private TwitterCore twitterCore;
  private TwitterAuthClient mTwitterAuthClient;
  private Activity mActvity;
  /**
   * Holds the callback of the latest doLogin, and the anonymous authorize callback reads it
   * through the outer instance, so a newer doLogin also changes who receives an earlier pending
   * result.
   */
  private ThirdLoginCallback mThirdCallback;

  @Override public void init(Context context, boolean debugSwitch, Bundle bundle) {
    //bundle 设置  key ,
    mLoginCofig = (PDLoginPluginConfig) bundle.getSerializable("pdloginpluginconfig");
    String key = mLoginCofig.getPDLoginPluginAppKey();
    String secret = mLoginCofig.getPDLoginPluginAppSecret();
     TwitterAuthConfig authConfig = new TwitterAuthConfig(key , secret);
    TwitterConfig config = new TwitterConfig.Builder(context.getApplicationContext())
        .twitterAuthConfig(authConfig)
        .debug(debugSwitch)
        .build();
    Twitter.initialize(config);
    // Created after Twitter.initialize because the client depends on the initialized SDK; doLogin
    // and onFragmentResult use it without a null check, so init must come before them.
    mTwitterAuthClient = new TwitterAuthClient();
  }

  @Override public void initThirdOnFragment(DialogFragment fragment) {
  }

  @Override public void onStart(Activity activity) {

  }

  @Override public void onPause(Activity activity) {

  }

  @Override public void onStop(Activity activity) {

  }

  @Override public void onDestroy(Activity activity) {

  }

  @Override public void onResume(Activity activity) {

  }

  @Override public void onRestart(Activity activity) {

  }

  @Override public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
    // Forwards the result so that the pending authorize callback in doLogin fires; without this
    // call, neither success nor failure is delivered.
    mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void doLogin(DialogFragment fragment, Bundle extras ,ThirdLoginCallback mThirdCallback) {
    this.mThirdCallback = mThirdCallback;
    mTwitterAuthClient.authorize(fragment.getActivity(), new Callback<TwitterSession>() {
      @Override public void success(Result<TwitterSession> result) {
        TwitterSession twitSession = result.data;
        String userName = twitSession.getUserName();
        // Token and secret are read from the session manager's active session, which the SDK sets
        // on successful authorization, and not from result.data.
        TwitterAuthToken authToken = ((TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession()).getAuthToken();
        String token = authToken.token;
        String secret = authToken.secret;
        PDThirdUserInfo pdThirdUserInfo = new PDThirdUserInfo();
        pdThirdUserInfo.setOpenName(userName);
        pdThirdUserInfo.setToken(token);
        // The token secret is stored in the open-id field of the user info.
        pdThirdUserInfo.setOpenId(secret);
        // Reports code 0 on success, while failure below reports code 1 with an empty user info.
        LoginAccessImpl.this.mThirdCallback.onSuccess(0 ,pdThirdUserInfo);
      }

      @Override public void failure(TwitterException exception) {
        exception.printStackTrace();
        LoginAccessImpl.this.mThirdCallback.onFailed(1 , new PDThirdUserInfo());
      }
    });
  }

  @Override
  public void doLogout(Activity activity) {

  }


  /**
   * 在与activity的activityresult中需要调用相关第三方api的处理函数
   *
   * @param activity    fragment的销毁时的activity
   * @param requestCode 同上
   * @param resultCode  同上
   * @param data        同上
   */
  @Override public void onActivityResult(Activity activity, int requestCode, int resultCode,
      Intent data) {
    try {
      // This is null until init runs, so results that arrive before init are ignored; any
      // exception from the SDK is logged and swallowed.
      if (mTwitterAuthClient != null) {
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
      }
    } catch (Exception e) {
      PDLog.e("twitter的回调失败");
      e.printStackTrace();
    }
  }

  /**
   * Set by doshare before it authorizes and read later inside the login callback, so the composer
   * shows the image from the latest doshare call.
   */
  private Uri imageUri;

  /**
   * twitter 分享
   */
  public void doshare(final Activity activity, final PDShareInfo info ,final OnShareCallback mCallback) {
    // The callback is stored statically before the checks, so it is set even when this call fails
    // early.
    MyResultReceiver.mCallback = mCallback;
    if (mTwitterAuthClient == null) {
      mCallback.onFailed(1,"没有初始化twitter");
      return;
    }
    if(activity == null){
      mCallback.onFailed(1,"activity null ");
      return;
    }
    String imagePath = info.getImagePath();
    // Reset so that a failed image copy below gives the composer no image, instead of the image
    // from the previous share.
    imageUri = null;
    try {
      // Removes temporary images left by earlier shares. getExternalCacheDir can return null; the
      // exception is then caught and the share goes on without an image.
      for (File f : activity.getExternalCacheDir().listFiles()) {
        if (f.getName().contains("PDtempImge")){
          f.delete();
        }
      }
      //创建临时文件
      String filePath = activity.getExternalCacheDir().getAbsolutePath()+"/PDtempImge"+System.currentTimeMillis();
          File f = new File(filePath);
          if(!f.exists()){
            f.createNewFile();
          }
        FileOutputStream out = new FileOutputStream(f);
        try {
          // decodeFile returns null for a missing or undecodable path, and compress then throws
          // into the outer catch.
          Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
          bitmap.compress(Bitmap.CompressFormat.JPEG ,100 ,out );
          out.flush();
        } finally {
          out.close();
        }
          imageUri = Uri.fromFile(f);
    } catch (Exception e) {
      // A failure is only logged; the composer still opens, without an image.
      e.printStackTrace();
    }

    final TwitterSession session =
        (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
    // The composer needs a session, so when none exists authorization runs first and the composer
    // opens from its success callback.
    if (session == null) {
      // 先登录，登录成功后弹框分享
      mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
        @Override public void success(Result<TwitterSession> result) {

          TwitterSession twitterSession =
              ((TwitterSession) TwitterCore.getInstance()
                  .getSessionManager()
                  .getActiveSession());
          // If the session manager has no active session even after a successful authorization,
          // the share reports "session null" and the composer is not opened.
          if(twitterSession ==  null){
            PDLog.e("session 为空");
            mCallback.onFailed(1, "session null");
            return;
          }
          Intent intent = new ComposerActivity.Builder(activity).session(twitterSession)
              .image(imageUri)
              .text(info.getText())
              .createIntent();
          activity.startActivity(intent);
        }

        @Override public void failure(TwitterException exception) {
          // Cancels the pending authorization before reporting the failure.
          mTwitterAuthClient.cancelAuthorize();
          mCallback.onFailed(1, "login failed");
        }
      });
    } else {

      Intent intent = new ComposerActivity.Builder(activity).session(session)
          .image(imageUri)
          .text(info.getText())
          .createIntent();
      activity.startActivity(intent);

    }
  }
}

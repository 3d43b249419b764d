package com.obvanix.sdk.plugin.twitter.Impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.tweetcomposer.TweetUploadService;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * Receives the tweet composer's broadcasts and hands the share result to the callback that
 * LoginAccessImpl.doshare stored: code 0 on success, 1 on failure and 2 on cancel.
 */
public class MyResultReceiver extends BroadcastReceiver {

    public static OnShareCallback mCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PDLog.d("twitter share result: " + action);
        if (mCallback == null) {
            return;
        }
        if (TweetUploadService.UPLOAD_SUCCESS.equals(action)) {
            mCallback.onSuccess(0, "twitter share success");
        } else if (TweetUploadService.UPLOAD_FAILURE.equals(action)) {
            mCallback.onFailed(1, "twitter share failed");
        } else if (TweetUploadService.TWEET_COMPOSE_CANCEL.equals(action)) {
            mCallback.onCancel(2, "twitter share cancel");
        }
    }
}

/*
 * Static facade that maps SDK lifecycle calls to Firebase Cloud Messaging and the local push
 * store. PDPushInit fetches the token and starts local push once per process behind a static flag,
 * login starts the push service, and the add and clear calls delegate to PDPushWithFCM. The token
 * fetch is asynchronous: the callback stores the token with a "#GPDP#" prefix in a static field.
 * PDPushGetPushToken therefore returns an empty string until a fetch has succeeded, so callers
 * must ask again later. The lifecycle hooks at the end have empty bodies.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.third.push.utils.PushLog;

/**
 * 主要功能：
 * FCM推送接入实现类
 */

public class PushAccessImpl {

    /**
     * The flag is set only after PDPushWithFCM.init returns, so if init throws, a later call tries
     * again.
     */
    public static void PDPushInit(Context context, int i) {
        if (isPsuhInited) {
            PlatformLog.d("fcm 推送已经初始化,不用再初始化了");
            return;
        }
        // Starts the async token request before local setup; the result arrives later through the
        // listener.
        getFirebaseToken();
        PushLog.e("init local service start!");
        PDPushWithFCM.init(context);
        isPsuhInited = true;
    }

    /**
     * Static, so it lasts for the process; nothing here resets it.
     */
    private static boolean isPsuhInited = false;

    public static void PDPushGameStarted(Activity activity, ChannelGameInfo channelGameInfo) {
        PlatformLog.d("PDPushGameStarted 获取推送token start");
        // Only refreshes the cached token; activity and channelGameInfo are not read.
        getFirebaseToken();
        PlatformLog.d("PDPushGameStarted 获取推送token end");
    }

    public static void PDPushLogin(Activity activity, boolean isSDKShieldGuest) {
        PlatformLog.d("initPDPushServerOnlogin ->start");
        // Starts PDPushService on every login, with no once-only guard.
        PDPushWithFCM.initPushServer(activity);
        PlatformLog.d("initPDPushServerOnlogin->finish");
    }

    public static void PDPushAddLocalNotification(Activity activity, Bundle bundle) {
        try {
            // Expected keys are Title, Content, Hour, Min and Date. Any exception below is
            // caught and logged, so a bad bundle adds nothing.
            String title = bundle.getString("Title");
            String content = bundle.getString("Content");
            String hour = bundle.getString("Hour");
            String min = bundle.getString("Min");
            String date = bundle.getString("Date");
            //通过对当前时间和时间戳的判断保证时间的有效性
            PDPushWithFCM.doAddLocalPush(activity, title, content,date, hour, min);
        } catch (Exception e) {
            PlatformLog.e("PDPushAddLocalNotification failed: " + e);
        }
    }

    public static void PDPushClearLocalNotifications(Activity activity) {
        PDPushWithFCM.cancelAllAlarmTimer(activity);
    }

    /**
     * Stays empty until the first successful callback; later successes overwrite it.
     */
    private static String mFcmPushToken = "";

    public static String PDPushGetPushToken(Activity activity) {
        // The first call starts a fetch and returns "" at once because the listener runs later;
        // e.g. first call "", then after the callback "#GPDP#" plus the token.
        if (TextUtils.isEmpty(mFcmPushToken)) {
            getFirebaseToken();
            return "";
        }
        return mFcmPushToken;
    }

    /**
     * 获取fcm推送token
     */
    public static void getFirebaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        try {
                            PlatformLog.d("fcm onComplete!");
                            // On failure the cached token is left unchanged.
                            if (!task.isSuccessful()) {
                                PlatformLog.e("getFirebaseToken fcm is not isSuccessful");
                                return;
                            }
                            PlatformLog.e("fcm 获取token成功!");
                            // If getResult or getToken throws, the catch below logs it and the
                            // cache keeps its old value.
                            String fcmToken = task.getResult().getToken();
                            PlatformLog.e("fcm token ：" + fcmToken);
                            // The "#GPDP#" prefix is part of the value handed to callers of
                            // PDPushGetPushToken.
                            mFcmPushToken = "#GPDP#" + fcmToken;
                            PlatformLog.e("fcm token(pd_pushserver) ：" + mFcmPushToken);
                        } catch (Exception e) {
                            PlatformLog.e("fcm token is null");
                        }
                    }
                });
    }

    public static void PDPushActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    public static void PDPushDestroy(Activity activity) {
    }

    public static void PDPushExit(Activity activity) {
    }

    public static void PDPushLogout(Activity activity) {
    }

    public static void PDPushPause(Activity activity) {

    }


    public static void PDPushRestart(Activity activity) {

    }

    public static void PDPushResume(Activity activity) {

    }

    public static void PDPushStop(Activity activity) {

    }
}

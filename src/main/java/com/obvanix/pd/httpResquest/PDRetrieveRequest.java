/*
 * Builds and sends the password-recovery requests: sending a code to an email, getting a code for
 * an email or phone account, and resetting the password with that code. Each method checks
 * connectivity, fills a string map and posts it through the inherited PDDoPost, passing the
 * caller's listener, to an endpoint taken from PDHttpContants.getAccountDomain. PDRetrieveGetCode
 * first decides the account kind and signs the request with a timestamp-based token, storing the
 * token and signature in static fields. Each method wraps the post in a try and shows a network
 * message if it throws.
 */
package com.obvanix.pd.httpResquest;

import android.app.Activity;
import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.DesUtil;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.LangueManager;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码的请求类
 */
public class PDRetrieveRequest extends PDHttpBase{
    /**
     * These are overwritten by each PDRetrieveGetCode call and read back when its form is filled,
     * so they hold the latest call's ciphers, token and signature.
     */
    private static DesUtil desUtil1;
    private static DesUtil desUtil2;
    private static String pdseq;
    private static String pdSign;


    /**
     * 邮箱账号找回密码第一步 发送邮箱验证码流程
     */
    public static void PDRetrieveByEmailAndSendEmail(Context context, String email, final OnRequestListener<HttpMoudleBase> onRequestListener) {
        //检查网络连接
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("email", email);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            // This return shows a message but does not call the listener, unlike the connectivity
            // failure above.
            return;
        }
        // An exception thrown while posting shows the network error message, and the listener is
        // not told.
        try {
            PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETIEVE_EMAIL_SENDEMAIl_URL), map, onRequestListener);
        } catch (Exception e) {
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }

    /**
     * 邮箱或手机号找回密码第二步
     */
    public static void PDRetrieve(Context context, String account, String code, String password, final OnRequestListener<HttpMoudleBase> onRequestListener) {
        //检查网络连接
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            // The account may be an email or a phone number. This step does not tell them apart
            // and sends no device id or signature.
            map.put("account", account);
            map.put("code", code);
            // The new password goes out as getMd5Digest's result, the same digest the registration
            // requests send.
            map.put("password", PDEncryptionUtils.getMd5Digest(password));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return;
        }
        try {
            PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETIEVE_RESET_URL), map, onRequestListener);
        } catch (Exception e) {
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
        }
    }

    /**
     * 找回密码第一步 获取验证码流程
     */
    public static void PDRetrieveGetCode(Context context, String account, final OnRequestListener<HttpMoudleBase> onRequestListener) {
        //检查网络连接
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        // The device id is part of both the form and the signature, so an empty id ends the call
        // before the account kind is checked.
        String device = SystemUtils.getDeviceId(context);
        if (device.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }



        //按账号类型生成请求序列号与签名
        try {
            // The email test runs first, so an account passing both tests is signed as an email.
            // An account passing neither is refused with the account error message and onFailed.
            if (PDStringUtils.isEmail(account)) {
                // Uses the same two-pass token as phone registration, but with EMAILKEY1 and an
                // email-specific second key. The time in milliseconds is encrypted, |a1 is
                // appended, and the result is encrypted again.
                desUtil1 = new DesUtil(PDHttpContants.EMAILKEY1);
                String data = "" + System.currentTimeMillis();
                String str = desUtil1.encrypt(data);
                str  += "|"+"a1";
                desUtil2 = new DesUtil("EMAIL_DES_KEY_PLACEHOLDER");
                pdseq = desUtil2.encrypt(str);

                String md5pdseq = PDEncryptionUtils.getMd5Digest(PDHttpContants.EMAILKEY1+pdseq);
                // The signature is the digest of the account, the second key, the device id and
                // the digest of EMAILKEY1 followed by pdseq, joined in that order.
                pdSign = PDEncryptionUtils.getMd5Digest(account+"EMAIL_DES_KEY_PLACEHOLDER"+device+md5pdseq);
            }else if (PDStringUtils.isMobileNO(account)){
                // The phone branch mirrors the email one, using PHONEKEY1 and the phone second key
                // in every position where the email branch uses its own keys.
                desUtil1 = new DesUtil(PDHttpContants.PHONEKEY1);
                String data = "" + System.currentTimeMillis();
                String str = desUtil1.encrypt(data);
                str  += "|"+"a1";
                desUtil2 = new DesUtil("PHONE_DES_KEY_PLACEHOLDER");
                pdseq = desUtil2.encrypt(str);

                String md5pdseq = PDEncryptionUtils.getMd5Digest(PDHttpContants.PHONEKEY1+pdseq);
                pdSign = PDEncryptionUtils.getMd5Digest(account+"PHONE_DES_KEY_PLACEHOLDER"+device+md5pdseq);
            }else {
                PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_account")));
                onRequestListener.onFailed(404, "", null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            onRequestListener.onFailed(404, "", null);
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("account", account);
            map.put("pdseq",pdseq);
            map.put("pdsign",pdSign);
            map.put("device",device);
            // The cast needs an Activity. Any other Context throws here, and the catch below ends
            // the call with onFailed.
            map.put("lang", LangueManager.getSDKLangue((Activity) context));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        try {
            // Unlike the other two methods, a throw while posting here also reports onFailed to
            // the listener.
            PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETIEVE_SEND_MSG_URL), map, onRequestListener);
        } catch (Exception e) {
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_net")));
            onRequestListener.onFailed(404, "", null);
        }
    }

}

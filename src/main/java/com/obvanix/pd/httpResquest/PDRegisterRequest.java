/*
 * Builds and sends the account-registration requests: device-based registration and creation,
 * email registration, and the two-step phone registration (request a code, then register with it).
 * Each method follows the same path: it checks connectivity, reads the device id where needed,
 * fills a string map with the form fields, then hands the map, the caller's listener and an
 * endpoint resolved through PDHttpContants.getAccountDomain to the inherited PDDoPost. Any local
 * failure before posting ends the call with onFailed(404, "", null), and most such paths also show
 * a localized message, so the 404 here marks a stop on the client, not a server reply. The
 * phone-code step also derives a sequence token and a signature, which it keeps in the static
 * fields.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.DesUtil;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册相关的请求类
 */
public class PDRegisterRequest extends PDHttpBase{
    /**
     * Cipher helpers and the last computed sequence token and signature. PDGetRegistByPhoneCode
     * overwrites all four on every call and reads pdseq and pdSign back when it fills the form, so
     * they hold only the most recent call's values.
     */
    private static DesUtil desUtil1;
    private static DesUtil desUtil2;
    private static String pdSign;
    private static String pdseq;

    /**
     * Registers using only the device id and the app key held by PDManager. Any failure stops the
     * call before posting and is reported through onFailed.
     */
    public static void RegistByDevice(Context context, final OnRequestListener<HttpMoudleBase> onRequestListener){
        //检查网络连接
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        // An empty device id cannot identify the device, so the request is abandoned here rather
        // than sent without it.
        String device = SystemUtils.getDeviceId(context);
        if (device.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", device);
            // The app key is read through PDManager's singleton chain. Any exception while reading
            // it lands in the catch below and ends the call with onFailed.
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception:");
            PDLog.e(e);
            onRequestListener.onFailed(404, "", null);
            return;
        }
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_DEVICE_URL), map, onRequestListener);
    }


    /**
     * Runs the same checks and sends the same two form fields as the device registration, but
     * posts to the create-device endpoint instead.
     */
    public static void CreateByDevice(Context context, final OnRequestListener<HttpMoudleBase> onRequestListener){
        //检查网络连接
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        String device = SystemUtils.getDeviceId(context);
        if (device.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", device);
            map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception:");
            PDLog.e(e);
            onRequestListener.onFailed(404, "", null);
            return;
        }
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_CREATE_DEVICE_URL), map, onRequestListener);
    }



    /**
     * Device registration that also sends identity fields. It posts to the same register-device
     * endpoint as the two-argument overload, so the only difference the server sees is the extra
     * idno, idtype and name keys in the form.
     */
    public static void RegistByDevice(Context context,String idNo,String idType,String name, final OnRequestListener<HttpMoudleBase> onRequestListener){
        //检查网络连接
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        String device = SystemUtils.getDeviceId(context);
        if (device.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("device", device);
            map.put("idno",idNo);
            map.put("idtype",idType);
            map.put("name",name);
            map.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception:");
            PDLog.e(e);
            onRequestListener.onFailed(404, "", null);
            return;
        }
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_DEVICE_URL), map, onRequestListener);
    }

    /**
     *
     * 邮箱账号注册（自动发送邮箱验证码到此邮箱）
     */

    public static void PDRegistByEmailAndSendEmail(Context context, String email, String password, final OnRequestListener<HttpMoudleBase> onRequestListener) {
        //检查网络连接
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            onRequestListener.onFailed(404, "", null);
            return;}
        // Email registration reads no device id, and the form carries only the email and the
        // password.
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("email", email);
            // The map receives getMd5Digest's result rather than the raw password. An exception
            // from it is caught below and shown as the generic error message.
            map.put("password", PDEncryptionUtils.getMd5Digest(password));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_URL), map, onRequestListener);
    }

    /**
     * 手机身份一键注册流程      1 获取验证码
     */
    public static void PDGetRegistByPhoneCode(Context context, String phone, final OnRequestListener<HttpMoudleBase> onRequestListener) {
        //检查网络连接
        if(!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            onRequestListener.onFailed(404, "", null);
            return;}
        // The device id is needed both as a form field and as part of the signature, so an empty
        // id stops the request before any token is built.
        String device = SystemUtils.getDeviceId(context);
        if (device.isEmpty()) {
            PDLog.e("获取手机信息失败");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }


        //生成请求序列号与签名
        try {
            // Builds pdseq in two passes. The current time in milliseconds, as a decimal string,
            // is encrypted with PHONEKEY1, the suffix |a1 is appended, and that string is
            // encrypted again with a second fixed key. The fresh timestamp makes each call's token
            // differ.
            desUtil1 = new DesUtil(PDHttpContants.PHONEKEY1);
            String data = "" + System.currentTimeMillis();
            String str = desUtil1.encrypt(data);
            str  += "|"+"a1";
            desUtil2 = new DesUtil("PHONE_DES_KEY_PLACEHOLDER");
            pdseq = desUtil2.encrypt(str);

            // The signature chains two digests. The first is of PHONEKEY1 followed by pdseq; the
            // second is of the phone, the second key, the device id and that first digest, joined
            // in exactly this order. Changing the order or any part changes pdsign.
            String md5pdseq = PDEncryptionUtils.getMd5Digest(PDHttpContants.PHONEKEY1+pdseq);
            pdSign = PDEncryptionUtils.getMd5Digest(phone+"PHONE_DES_KEY_PLACEHOLDER"+device+md5pdseq);
        } catch (Exception e) {
            // A cipher or digest failure only prints the stack trace, with no PDLog entry or
            // on-screen message, before reporting onFailed.
            e.printStackTrace();
            onRequestListener.onFailed(404, "", null);
            return;
        }


        Map<String, String> map = new HashMap<String, String>();
        try {
            // The server receives the phone number together with the token, its signature and the
            // same device id that went into the signature.
            map.put("mobile", phone);
            map.put("pdseq",pdseq);
            map.put("pdsign",pdSign);
            map.put("device",device);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_SEND_PHONEMSG_URL), map, onRequestListener);
    }

    /**
     * 手机身份一键注册流程  2 注册
     */
    public static void PDRegistByPhone(Context context, String phone, String code, String password, final OnRequestListener<HttpMoudleBase> onRequestListener) {
        //检查网络连接
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        // In the second phone step no device id or signature is sent, only the number, the code
        // received in step one and the password digest.
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("mobile", phone);
            map.put("code", code);
            map.put("password", PDEncryptionUtils.getMd5Digest(password));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            onRequestListener.onFailed(404, "", null);
            return;
        }
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGIST_PHONE_URL), map, onRequestListener);
    }
}

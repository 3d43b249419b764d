/*
 * Builds and sends the account-service requests for the SDK's login flows: account and password
 * login, token-based automatic login, each with an optional real-name variant, guest reuse, and
 * third-party login, plus profile lookups against QQ and WeChat. Each login method follows the
 * same sequence: check connectivity, read the device ID, fill a parameter map that carries the
 * device ID and the app key from the PDManager singleton, map the URL through getAccountDomain,
 * then hand off to PDHttpBase.PDDoPost with the caller's listener. Failures before the post are
 * reported locally by a log line, a toast, and either a Handler message or listener.onFailed with
 * code 404. The two profile lookups instead return a boolean and post through PDDoNormalPost.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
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

import org.json.JSONObject;

/**
 * 账号系统相关http请求
 * 
 */
public class PDLoginRequest extends PDHttpBase {

    /**
     * PD普通账号登陆
     * 
     * @param handler
     * @param context
     * @param account
     * @param password
     * @param listener
     */
    public static void
            PDLogin(final Handler handler, Context context, String account, String password,
                    final OnRequestListener<HttpMoudleBase> listener) {
        /*网络判断*/
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // When offline, the toast is shown first. If a Handler was supplied, the failure goes
            // to it as message 3 and the listener is not called; otherwise listener.onFailed(404,
            // "", null) is used. Callers that pass a Handler must watch for what == 3.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
            else {
                listener.onFailed(404, "", null);
            }

            return;
        }

        // The device ID goes into every login request, so an empty ID ends the call here. Unlike
        // the offline branch, this failure goes to the listener even when a Handler was given.
        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        String url = PDHttpContants.PD_LOGIN_URL;

        // Parameters are assembled inside a try because the app-key lookup goes through the
        // PDManager singleton and the MD5 helper. Any exception there becomes a toast plus
        // onFailed(404) instead of propagating to the caller.
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("account", account);
            // The password is put in the map only as its MD5 digest, so the plain text never
            // enters the request body.
            params.put("password", PDEncryptionUtils.getMd5Digest(password));
        }
        catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));// 其它错误
            listener.onFailed(404, "", null);
            return;
        }
        // getAccountDomain runs after the map is built and maps the PD_LOGIN_URL constant onto the
        // account domain. The returned value, not the constant, is what gets posted to.
        url = PDHttpContants.getAccountDomain(url);

        // From here on, results reach the caller only through the listener. The Handler is used
        // only for the offline case above.
        PDHttpBase.PDDoPost(context, url, params, listener);
    }

    /**
     * PD手机自动认证登陆
     * 
     * @param handler
     * @param context
     * @param token
     * @param userid
     * @param listener
     */
    public static void PDAutoLogin(final Handler handler, Context context, String token, String userid,
            final OnRequestListener<HttpMoudleBase> listener) {
        /*网络判断*/
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // Same offline handling as the account login, except the Handler receives message 2. A
            // shared Handler can therefore tell an automatic-login failure (2) from an
            // account-login failure (3).
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
            else {
                listener.onFailed(404, "", null);
            }

            return;
        }

        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        String url = PDHttpContants.PD_AUTO_LOGIN_URL;

        // Automatic login identifies the user by token and user id instead of account and
        // password. Neither value is hashed or null-checked before being sent.
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("token", token);
            params.put("userid", userid);
        }
        catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listener.onFailed(404, "", null);
            return;
        }
        url = PDHttpContants.getAccountDomain(url);

        PDHttpBase.PDDoPost(context, url, params, listener);
    }

    /**
     * PD普通账号实名认证登陆
     * 
     * @param handler
     * @param context
     * @param account
     * @param password
     * @param idno
     * @param idtype
     * @param name
     * @param listener
     */
    public static void PDLogin(final Handler handler, Context context, String account, String password, String idno,
            String idtype, String name, final OnRequestListener<HttpMoudleBase> listener) {
        /*网络判断*/
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // Offline path identical to the four-argument account login, including message 3 to
            // the Handler.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
            else {
                listener.onFailed(404, "", null);
            }

            return;
        }

        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        String url = PDHttpContants.PD_LOGIN_URL;

        // Same request as the plain account login, posted to the same PD_LOGIN_URL. The only
        // difference in the body is the three real-name keys idno, idtype and name.
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("account", account);
            params.put("idno", idno);
            params.put("idtype", idtype);
            params.put("name", name);
            params.put("password", PDEncryptionUtils.getMd5Digest(password));
        }
        catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listener.onFailed(404, "", null);
            return;
        }
        url = PDHttpContants.getAccountDomain(url);

        PDHttpBase.PDDoPost(context, url, params, listener);
    }

    /**
     * PD手机自动实名认证登陆
     * 
     * @param handler
     * @param context
     * @param token
     * @param userid
     * @param idno
     * @param idtype
     * @param name
     * @param tag 登录渠道
     * @param way
     * @param listener
     */
    public static void PDAutoLogin(final Handler handler, Context context, String token, String userid, String idno,
            String idtype, String name, String tag, String way, final OnRequestListener<HttpMoudleBase> listener) {
        /*网络判断*/
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // Offline failure sends message 2, as in the other automatic login.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
            else {
                listener.onFailed(404, "", null);
            }
            return;
        }

        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();

        String url = PDHttpContants.PD_AUTO_LOGIN_URL;

        // Adds the real-name fields plus tag (login channel) and way to the token login. All nine
        // values go into one map posted to PD_AUTO_LOGIN_URL.
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("token", token);
            params.put("userid", userid);
            params.put("idno", idno);
            params.put("idtype", idtype);
            params.put("name", name);
            params.put("tag", tag);// 登录渠道
            params.put("way", way);
        }
        catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));// 其它错误
            listener.onFailed(404, "", null);
            return;
        }
        url = PDHttpContants.getAccountDomain(url);
        PDHttpBase.PDDoPost(context, url, params, listener);
    }

    /**
     * PD游客复用登陆
     * 
     * @param context
     * @param uuid
     * @param token
     * @param listener
     */
    public static void PDRecodeLogin(Context context, String uuid, String token,
            final OnRequestListener<HttpMoudleBase> listener) {
        /*网络判断*/
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // Guest reuse takes no Handler, so each early failure goes straight to
            // listener.onFailed(404, "", null).
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listener.onFailed(404, "", null);
            return;
        }

        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        String url = PDHttpContants.PD_GUEST_RECODE_URL;

        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            // The uuid argument is sent under the key "id" and the token under "code". The request
            // names differ from the parameter names.
            params.put("id", uuid);
            params.put("code", token);

        }
        catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listener.onFailed(404, "", null);
            return;
        }
        url = PDHttpContants.getAccountDomain(url);

        PDHttpBase.PDDoPost(context, url, params, listener);
    }

    /**
     * 第三方登录
     * 
     * @param context
     * @param openName 第三方平台名称
     * @param openID 第三方唯一标识
     * @param listener
     */
    public static void PDOpenLogin(Context context, String openName, String openID,
            final OnRequestListener<HttpMoudleBase> listener) {
        /*网络判断*/
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // Unlike the other login methods, third-party login reports these pre-request failures
            // with the log text as the message and a new Object as the data, instead of "" and
            // null. Listeners should not assume the data argument is null on failure.
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listener.onFailed(404, "网络未连接，请检查网络连接", new Object());
            return;
        }

        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "获取设备信息错误，设备不能获取", new Object());

            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        String url = PDHttpContants.PD_OPEN_LOGIN_URL;

        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            // openname carries the third-party platform name and openID the platform's unique
            // identifier, as the method's parameter docs state.
            params.put("openname", openName);
            params.put("openID", openID);
        }
        catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listener.onFailed(404, "", null);
            return;
        }
        url = PDHttpContants.getAccountDomain(url);

        PDHttpBase.PDDoPost(context, url, params, listener);

    }

    /**
     * Third-party login with real-name fields. It runs the same checks and failure reporting as
     * the four-argument form and adds idno, idtype and name to the same PD_OPEN_LOGIN_URL post.
     */
    public static void PDOpenLogin(Context context, String openName, String openID, String idno, String idtype,
            String name, final OnRequestListener<HttpMoudleBase> listener) {
        /*网络判断*/
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listener.onFailed(404, "网络未连接，请检查网络连接", new Object());
            return;
        }

        String device = SystemUtils.getDeviceId(context);

        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listener.onFailed(404, "获取设备信息错误，设备不能获取", new Object());
            return;
        }
        Map<String, String> params = new HashMap<String, String>();

        String url = PDHttpContants.PD_OPEN_LOGIN_URL;

        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("openname", openName);
            params.put("idno", idno);
            params.put("idtype", idtype);
            params.put("name", name);
            params.put("openID", openID);
        }
        catch (Exception e) {
            // The assembly-failure path still uses the empty-message, null-data form, unlike the
            // two checks above.
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listener.onFailed(404, "", null);
            return;
        }
        url = PDHttpContants.getAccountDomain(url);

        PDHttpBase.PDDoPost(context, url, params, listener);
    }

    /**
     * 获取QQ平台昵称、头像等信息
     * 
     * @param context
     * @param openID
     * @param opentoken
     * @param listener
     * @return 是否已发起请求
     */
    public static boolean RequestQqNick(Context context, String openID, String opentoken,
            final OnRequestListener<JSONObject> listener) {
        // A missing openID or opentoken returns false before anything is shown or sent, and the
        // listener is never called. The caller has to act on the false result itself.
        if ((openID == null) || (opentoken == null)) {
            PDLog.e("openid opentoken is null ,check");
            return false;
        }

        // Offline also returns false, with only a toast. No device ID is read because this request
        // goes to QQ's user-info service, not the account service.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return false;
        }

        Map<String, String> params = new HashMap<String, String>();
        String url = "https://graph.qq.com/user/get_user_info";// QQ用户信息
        try {
            params.put("access_token", opentoken);
            // The consumer key is the app's QQ key from the PDManager singleton, not the app key
            // used by the account requests.
            params.put("oauth_consumer_key", PDManager.getInstance().getPdInfo().getQqKey());
            params.put("openid", openID);
        }
        catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return false;
        }
        // Posted through PDDoNormalPost with a JSONObject listener and no domain mapping, because
        // the URL is already complete. A true result means only that the request was handed off,
        // not that it succeeded.
        PDHttpBase.PDDoNormalPost(context, url, params, listener);
        return true;

    }

    /**
     * 获取微信平台昵称、头像等信息
     * 
     * @param context
     * @param openID
     * @param opentoken
     * @param listener
     * @return 是否已发起请求
     */
    public static boolean
            RequestWeixinNick(Context context, String openID, String opentoken,
                    final OnRequestListener<JSONObject> listener) {
        // Same contract as RequestQqNick: it returns false for null identifiers or no network,
        // with no listener callback.
        if ((openID == null) || (opentoken == null)) {
            PDLog.e("openid opentoken is null ,check");
            return false;
        }

        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return false;
        }

        Map<String, String> params = new HashMap<String, String>();
        String url = "https://FacebookApi.weixin.qq.com/sns/userinfo";// 微信用户信息
        try {
            params.put("access_token", opentoken);
            // The lang value is fixed to zh_CN, so the profile is requested in that locale
            // regardless of device settings.
            params.put("lang", "zh_CN");
            params.put("openid", openID);
        }
        catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            return false;
        }
        // The response is delivered as a JSONObject through the listener. Nothing here stores the
        // nickname or avatar.
        PDHttpBase.PDDoNormalPost(context, url, params, listener);
        return true;

    }
}

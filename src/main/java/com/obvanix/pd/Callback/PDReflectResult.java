/*
 * Turns SDK outcomes into result strings and hands each one to a single registered handler. Each
 * callBack method maps its ResultCode to a numeric code through PDMessage. It then has
 * PDResultHandle build a string from that code, the code's message content and extra data, and
 * sends it through callBackResult. The handler lives in one static field that every method shares,
 * so setHandleCallback must run before any result arrives. A successful login also stores session
 * info in PDManager, refreshes the float windows and saves user data through SPUtils.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDMessage;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.SPUtils;

public class PDReflectResult {

    /**
     * Stays null until setHandleCallback runs, and callBackResult uses it without a check, so a
     * result that arrives earlier throws NullPointerException.
     */
    private static OnPDHandleCallback mHandleCallback;

    /**
     * Also registers the same handler with PDPayCallback, so pay results reach the same listener.
     * Calling this again replaces the handler in both places.
     */
    public static void setHandleCallback(OnPDHandleCallback handleCallback) {
        PDPayCallback.setHandleCallback(handleCallback);
        mHandleCallback = handleCallback;
    }

    /**
     * Every public method ends here, so each result is logged once before it reaches the handler.
     */
    private static void callBackResult(String res) {
        PDLog.d("callBackResult = " + res);
        mHandleCallback.onCommonResult(res);
    }

    public static void callBackInit(ResultCode resultCode) {
        int code = PDMessage.getInitCode(resultCode);
        String result = PDResultHandle.getCommonResult(code,
                PDMessage.getContentByCode(code), "");
        callBackResult(result);
    }

    /**
     * On success the bundle is read directly, so it must be non-null. A missing nickname key falls
     * back to the literal "nickname", while other missing keys give null. Game info is set before
     * the float window check, so the window sees the new login.
     */
    public static void callBackLogin(ResultCode resultCode, Bundle bundle) {
        if (resultCode == ResultCode.RESULT_CODE_SUCCESS) {
            String userid = bundle.getString("userid");
            String zToken = bundle.getString("token");
            String account_id = bundle.getString("account_id");
            String nickname = bundle.getString("nickname","nickname");
            String channelId = PDManager.getInstance().getPdInfo().getChannelId();
            PDGanmeInfo pdGanmeInfo = new PDGanmeInfo(userid, zToken, channelId);
            PDManager.getInstance().setPdGameInfo(pdGanmeInfo);
            //改变用户中心状态
            PDFloatWindowsManger.CheckPopWinows();
            SPUtils.setUserInfoSP(zToken, userid, account_id,nickname);
        }

        // Runs for every outcome, so failures also reach the handler, with the same bundle passed
        // through.
        int code = PDMessage.getLoginCode(resultCode);
        String result = PDResultHandle.getLoginResult(code,
                PDMessage.getContentByCode(code), bundle);
        callBackResult(result);

    }

    /**
     * Here and in the methods below, the bundle's toString() becomes the extra data, so a null
     * bundle throws before anything is reported.
     */
    public static void callBackLogout(ResultCode resultCode, Bundle bundle) {
        int code = PDMessage.getLogoutCode(resultCode);
        String result = PDResultHandle.getCommonResult(code,
                PDMessage.getContentByCode(code), bundle.toString());
        callBackResult(result);
    }

    public static void callBackUserCenter(ResultCode resultCode, Bundle bundle) {
        int code = PDMessage.getUsercenterCode(resultCode);
        String result = PDResultHandle.getCommonResult(code,
                PDMessage.getContentByCode(code), bundle.toString());
        callBackResult(result);
    }


    public static void callBackUserInitCenter(ResultCode resultCode, Bundle bundle) {
        int code = PDMessage.getUsercenterInitCode(resultCode);
        String result = PDResultHandle.getCommonResult(code,
                PDMessage.getContentByCode(code), bundle.toString());
        callBackResult(result);
    }

    public static void callBackFAQ(ResultCode resultCode, Bundle bundle) {
        int code = PDMessage.getFAQCode(resultCode);
        String result = PDResultHandle.getCommonResult(code,
                PDMessage.getContentByCode(code), bundle.toString());
        callBackResult(result);
    }

    public static void callBackQrCodeLogin(ResultCode resultCode, Bundle bundle) {
        int code = PDMessage.getQrcodeLogin(resultCode);
        String result = PDResultHandle.getCommonResult(code,
                PDMessage.getContentByCode(code), bundle.toString());
        callBackResult(result);
    }

    public static void callBackBindGuest(ResultCode resultCode, Bundle bundle) {
        int code = PDMessage.getBindGUest(resultCode);
        String result = PDResultHandle.getCommonResult(code,
                PDMessage.getContentByCode(code), bundle.toString());
        callBackResult(result);
    }

    public static void callBackUnbindGuest(ResultCode resultCode, Bundle bundle) {
        int code = PDMessage.getUnbindGUest(resultCode);
        String result = PDResultHandle.getCommonResult(code,
                PDMessage.getContentByCode(code), bundle.toString());
        callBackResult(result);

    }
    /**
     * The bundle is ignored. The handler always gets the fixed autologin-empty code with empty
     * data.
     */
    public static void callBackAutoLogin(Bundle bundle) {
        int code = PDMessage.Code.PD_MSG_AUTOLOGIN_EMPTY;
        String result = PDResultHandle.getCommonResult(code,
                PDMessage.getContentByCode(code), "");
        callBackResult(result);
    }

    /**
     * The code does not depend on the input. The given string is passed through unchanged as the
     * extra data.
     */
    public static void callBackOoapCallback(String ooapCallback) {
        int code = PDMessage.getPayOOapCallbackCode();
        String result = PDResultHandle.getCommonResult(code,
                PDMessage.getContentByCode(code), ooapCallback);
        callBackResult(result);
    }
}

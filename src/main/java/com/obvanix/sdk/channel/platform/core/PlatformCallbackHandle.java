/*
 * Turns the outcome of each SDK operation into a JSON string and hands it to the single registered
 * OnHandleCallback. Almost every public method takes the same path: a PlatformMessage getter maps
 * the Result to a state code, getContentByCode turns that code into message text, a ResultHandle
 * builder assembles the JSON, and callBackResult logs it and forwards it. setCallback must run
 * before any of them. Init, login and switch-user also record an analytics event on success, and
 * login and pay notify the third-plugin manager.
 */
package com.obvanix.sdk.channel.platform.core;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.core.result.ResultHandle;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * callback Handle
 */

public class PlatformCallbackHandle {

    /**
     * The one listener for every result; a later setCallback replaces it. It starts as null, so
     * any callBack method used before setCallback fails with a NullPointerException inside
     * callBackResult.
     */
    private static OnHandleCallback callback;

    public static void setCallback(OnHandleCallback callback) {
        PlatformCallbackHandle.callback = callback;
    }

    /**
     * 返回JSON格式的数据，innerTag为多语言消息
     */
    private static void callBackResult(String data, String innerTag) {
        // The log tag is the message text from getContentByCode, or a fixed name for product data,
        // host and voice results; the full payload is logged before delivery.
        PlatformLog.d("[" + innerTag + "] callBackResult = " + data);
        callback.onCommonResult(data);
    }


    /**
     * 回调init结果
     *
     * @param result 结果
     */
    public static void callBackInit(Result result) {
        int initCode = PlatformMessage.getInitCode(result);
        String innerTag = PlatformMessage.getContentByCode(initCode);
        // Init carries no payload, so the content is the empty string.
        String data= ResultHandle.getCommonResult(initCode, innerTag, "");
        // The analytics event is printed only on SUCCESS and before the result reaches the
        // callback; other results are delivered with no event.
        if (result == Result.SUCCESS) {
            //埋点处理
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "4", "");
        }
        callBackResult(data, innerTag);
    }

    /**
     * Builds its JSON here instead of through ResultHandle, with keys data, state_code and
     * message; data is stored as a string value, so JSON text in it arrives quoted and escaped.
     */
    public static void callBackProductData(Result result, String data) {
        int productDataCode = PlatformMessage.getGoodsDataCode(result);
        JSONObject jo;
        String json = "";
        try {
            jo = new JSONObject();
            jo.put("data", data);
            jo.put("state_code", productDataCode);
            jo.put("message", PlatformMessage.getContentByCode(productDataCode));
            json = jo.toString();
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        callBackResult(json, "ProductData");
    }

    /**
     * 返回登录数据的JSON字符串
     */
    public static void callBackLogin(Result result, Bundle content) {
        int loginCode = PlatformMessage.getLoginCode(result);
        String innerTag = PlatformMessage.getContentByCode(loginCode);
        // The Bundle is folded into the JSON by getLoginResult, the same builder used for
        // switch-user.
        String loginResult = ResultHandle.getLoginResult(loginCode, innerTag, content);
        // On success login is reported twice: analytics event "7" and a third-plugin analysis
        // callback with no goods item.
        if (result == Result.SUCCESS) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "7", "");
            PDThirdPluginManager.getInstance().onCallBackThirdPulgin(PDThirdPluginManager.ANALYSIS_TYPE, PDThirdPluginManager.LOGIN_PAYCALLBACK_CODE, null);
        }
        callBackResult(loginResult, innerTag);

    }

    /**
     * 返回切换账号数据的JSON字符串
     */
    public static void callBackSwitchUser(Result result,
                                          Bundle content) {
        int switchUserCode = PlatformMessage.getSwitchUserCode(result);
        String innerTag = PlatformMessage.getContentByCode(switchUserCode);
        // Switch-user reuses the login builder and event "7", but unlike login it does not notify
        // the third-plugin manager.
        String switchUserResult = ResultHandle.getLoginResult(switchUserCode, innerTag, content);
        if (result == Result.SUCCESS) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "7", "");
        }
        callBackResult(switchUserResult, innerTag);
    }


    /**
     * 返回退出数据的JSON字符串
     */
    public static void callBackExit(Result result) {

        int exitCode = PlatformMessage.getExitCode(result);
        String innerTag = PlatformMessage.getContentByCode(exitCode);
        // Exit, like question, share, QR code, guest binding and unbinding, image saving and
        // logout, sends an empty content string.
        String exitResult = ResultHandle.getCommonResult(exitCode, innerTag, "");
        callBackResult(exitResult, innerTag);
    }

    public static void callBackQuestion(Result result) {
        int questionCode = PlatformMessage.getQuestionCode(result);
        String innerTag = PlatformMessage.getContentByCode(questionCode);
        String questionResult = ResultHandle.getCommonResult(questionCode, innerTag, "");
        callBackResult(questionResult, innerTag);

    }

    /**
     * 返回基本webview的JSON字符串
     */
    public static void callBackBaseWebview(Result result, String content) {
        int baseWebviewCode = PlatformMessage.getBaseWebviewCode(result);
        String baseWebviewInnerTag = PlatformMessage.getContentByCode(baseWebviewCode);
        // The content string is passed through unchanged as the payload.
        String baseWebviewResult = ResultHandle.getCommonResult(baseWebviewCode, baseWebviewInnerTag, content);
        callBackResult(baseWebviewResult, baseWebviewInnerTag);
    }

    /**
     * 返回切换语言的JSON字符串
     */
    public static void callBackChangeLangue(Result result, String content) {
        // Uses the language-change code mapping with the same common builder as the webview
        // callback.
        int baseWebviewCode = PlatformMessage.getChangeLangueCode(result);
        String baseWebviewInnerTag = PlatformMessage.getContentByCode(baseWebviewCode);
        String baseWebviewResult = ResultHandle.getCommonResult(baseWebviewCode, baseWebviewInnerTag, content);
        callBackResult(baseWebviewResult, baseWebviewInnerTag);
    }


    /**
     * 返回支付的JSON字符串
     */
    public static void callBackPay(Result result, String payStyleId,
                                   String extra, GoodsItem goods) {
        int payCode = PlatformMessage.getPayCode(result);
        // Only a result mapped to the PAY code reaches the third-plugin manager, and it is
        // notified before the JSON is built, so plugins hear of the payment before the callback
        // does.
        if(payCode==PlatformMessage.PAY){
            PDThirdPluginManager.getInstance().onCallBackThirdPulgin(PDThirdPluginManager.ANALYSIS_TYPE, PDThirdPluginManager.ANALYSIS_PAYCALLBACK_CODE, goods);
        }
        String payInnerTag = PlatformMessage.getContentByCode(payCode);
        // payStyleId and extra go to getPayResult together with the goods item.
        String payResult = ResultHandle.getPayResult(payCode, payStyleId, extra, goods, payInnerTag);
        callBackResult(payResult, payInnerTag);
    }

    /**
     * 返回支付验证
     */
    public static void callBackPayVerify(Result result, String transactionId,
                                         String orderId, GoodsItem goods) {
        // Verification uses the same pay code mapping and pay builder, with transactionId and
        // orderId in the places where callBackPay passes payStyleId and extra; no plugin is
        // notified here.
        int paycode = PlatformMessage.getPayCode(result);
        String payInnerTag = PlatformMessage.getContentByCode(paycode);
        String payVerifyResult = ResultHandle.getPayResult(paycode, transactionId, orderId, goods, payInnerTag);
        callBackResult(payVerifyResult, payInnerTag);

    }

    /**
     * 返回分享的JSON字符串
     */
    public static void callBackShare(Result result) {
        int shareCode = PlatformMessage.getShareCode(result);
        String shareInnerTag = PlatformMessage.getContentByCode(shareCode);
        String shareResult = ResultHandle.getCommonResult(shareCode, shareInnerTag, "");

        callBackResult(shareResult, shareInnerTag);
    }

    /**
     * 返回二维码的JSON字符串
     */
    public static void callBackQrcode(Result result) {
        int qrcodeCode = PlatformMessage.getQrcodeCode(result);
        String qrcodeInnerTag = PlatformMessage.getContentByCode(qrcodeCode);
        String qrcodeResult = ResultHandle.getCommonResult(qrcodeCode, qrcodeInnerTag, "");
        callBackResult(qrcodeResult, qrcodeInnerTag);
    }

    /**
     * 绑定游客回调参数
     */
    public static void callBackBindGuest(Result result) {
        int bindGuestCode = PlatformMessage.getBindGuestCode(result);
        String bindGuestInnerTag = PlatformMessage.getContentByCode(bindGuestCode);
        String bindGuestResult = ResultHandle.getCommonResult(bindGuestCode, bindGuestInnerTag, "");

        callBackResult(bindGuestResult, bindGuestInnerTag);

    }

    /**
     * 解绑游客回调参数
     */
    public static void callBackUnBindGuest(Result result) {
        int unBindGuestCode = PlatformMessage.getUnBindGuestCode(result);
        String unBindGuestInnerTag = PlatformMessage.getContentByCode(unBindGuestCode);
        String unBindGuestResult = ResultHandle.getCommonResult(unBindGuestCode, unBindGuestInnerTag, "");
        callBackResult(unBindGuestResult, unBindGuestInnerTag);

    }

    /**
     * 图片路径回调
     */
    public static void callBackImagePath(Result result, String path) {
        int ImagePathCode = PlatformMessage.getImagePathCode(result);
        String bindGuestInnerTag = PlatformMessage.getContentByCode(ImagePathCode);
        // The image path is the payload of the common result.
        String ImagePathResult = ResultHandle.getCommonResult(ImagePathCode, bindGuestInnerTag, path);

        callBackResult(ImagePathResult, bindGuestInnerTag);
    }

    /**
     * 保存图片到相册回调
     */
    public static void callBackDoSaveImageToPhotoLibrary(Result result) {
        int imageCode = PlatformMessage.getDosaveImageToPhotoLibrarycode(result);
        String doSaveImageInnerTag = PlatformMessage.getContentByCode(imageCode);
        String saveImageResult = ResultHandle.getCommonResult(imageCode, doSaveImageInnerTag, "");
        callBackResult(saveImageResult, doSaveImageInnerTag);

    }

    public static void callBackGiftCardInfo(Result result, String data) {
        int giftCardInfo = PlatformMessage.getGiftCardInfo(result);
        String doSaveImageInnerTag = PlatformMessage.getContentByCode(giftCardInfo);
        // The gift card data is passed through as the payload; the pay variant below does the same
        // with its own code mapping.
        String giftCardinfoResult = ResultHandle.getCommonResult(giftCardInfo, doSaveImageInnerTag, data);
        callBackResult(giftCardinfoResult, doSaveImageInnerTag);
    }

    public static void callBackPayGiftCard(Result result, String data) {
        int payGiftCardCode = PlatformMessage.getGiftCardPayCode(result);
        String payGiftCardInnerTag = PlatformMessage.getContentByCode(payGiftCardCode);
        String payGiftCardResult = ResultHandle.getCommonResult(payGiftCardCode, payGiftCardInnerTag, data);
        callBackResult(payGiftCardResult, payGiftCardInnerTag);
    }

    public static void callBackNoticeNode(Result result, String data, String msg) {
        int noticenodecode = PlatformMessage.getNoticeNodeCode(result);
        String noticeInnerTag = PlatformMessage.getContentByCode(noticenodecode);
        // Notice results carry two payloads, data and msg, so they use getNoticeResult instead of
        // the common builder.
        String noticenodeResult = ResultHandle.getNoticeResult(noticenodecode, noticeInnerTag, data, msg);
        callBackResult(noticenodeResult, noticeInnerTag);
    }

    public static void callBackHost(Result result, String data) {
        int hostCode = PlatformMessage.getHostCode(result);
        String hostInnerTag = PlatformMessage.getContentByCode(hostCode);
        // Built here like product data; on a JSONException the object is still serialised with
        // whichever keys were already added, and the log tag is fixed to "Host".
        JSONObject jo = new JSONObject();
        try {
            jo.put("data", data);
            jo.put("state_code", hostCode);
            jo.put("message", hostInnerTag);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        String hostresult = jo.toString();
        callBackResult(hostresult, "Host");
    }

    public static void callBackLogout(Result result) {
        int logoutCode = PlatformMessage.getLogoutCode(result);
        String logoutInnerTag = PlatformMessage.getContentByCode(logoutCode);
        String logoutResult = ResultHandle.getCommonResult(logoutCode, logoutInnerTag, "");
        callBackResult(logoutResult, logoutInnerTag);

    }

    public static void callbackVerifyToken(Result result, String data) {
        int verifyTokenCode = PlatformMessage.getVerifyTokenCode(result);
        String verifyTokenInnerTag = PlatformMessage.getContentByCode(verifyTokenCode);
        String verifyTokenResult = ResultHandle.getCommonResult(verifyTokenCode, verifyTokenInnerTag, data);
        callBackResult(verifyTokenResult, verifyTokenInnerTag);

    }

    public static void callbackPayHistory(Result result, String data) {
        // Pay history maps its Result through getGoodsCode, not the pay or goods-data mapping.
        int payHistoryCode = PlatformMessage.getGoodsCode(result);
        String payHistoryInnerTag = PlatformMessage.getContentByCode(payHistoryCode);
        String payHistoryResult = ResultHandle.getCommonResult(payHistoryCode, payHistoryInnerTag, data);
        callBackResult(payHistoryResult, payHistoryInnerTag);

    }

    public static void callbackDoSetExtData(Result result, String key, String value) {
        int doSetextDataCode = PlatformMessage.getDoSetextDataCode(result);
        String doSetextDataInnerTag = PlatformMessage.getContentByCode(doSetextDataCode);
        // The key and value are handed to getExDataResult along with the code and message.
        String doSetextDataResult = ResultHandle.getExDataResult(doSetextDataCode, doSetextDataInnerTag, key, value);
        callBackResult(doSetextDataResult, doSetextDataInnerTag);
    }

    public static void callbackPDVoice(int type, String msg_body, Result result,
                                       Bundle content) {
        // Voice results skip the message lookup: the log tag is fixed, and getPFVoiceResult gets
        // the code, message body, type and Bundle instead of message text.
        int pdvoiceCode = PlatformMessage.getPGVoicecode(result);
        String pdvoiceResult = ResultHandle.getPFVoiceResult(pdvoiceCode, msg_body, type, content);
        callBackResult(pdvoiceResult, "PDVoice");
    }


    public static void callBackRequestPermission(Result result, String requestType, String bubbleHint) {
        int pgPermissionCode = PlatformMessage.getRequestPermissionCode(result);
        String permissionInnerTag = PlatformMessage.getContentByCode(pgPermissionCode);
        // requestType and bubbleHint are passed to getpermissionResult alongside the code and
        // message text.
        String permissionResult = ResultHandle.getpermissionResult(pgPermissionCode, permissionInnerTag, requestType, bubbleHint);
        callBackResult(permissionResult, permissionInnerTag);
    }
}

/*
 * Connects a game-facing channel interface to the PDManager SDK. Game calls such as init, login,
 * pay, share and the activity lifecycle become PDManager calls, and SDK results come back as JSON
 * through onCommonResult, which dispatches on state_code to PlatformCallbackHandle. init must run
 * first. It stores the config, activity and context that later calls use, registers this object as
 * the SDK's result handler, and reads the channel params that decide login UI, float ball and fan
 * page behaviour. Login, pay and game state pass between calls through fields: a login result sets
 * the static isLogin that gates the float window and QR login, pay or rechargeBilling record the
 * order that a later pay result echoes, and gameStarted stores game info that logout clears. When
 * the SDK login UI is off, the class shows its own login select view, where a privacy box and an
 * agreement box must both be ticked, or confirmed in a dialog, before a login type goes to
 * PDManager.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.sdk.channel.platform.interfaces.AvailableApi;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.RechargeUtils.interfaces.RechargeCallback;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDShareInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Serves both as the channel implementation the platform calls and as the OnPDHandleCallback
 * passed to PDManager.init, so the same instance receives the results of its own requests. Most
 * state is per instance, but isRecharge, isLogin and mRechargeCallback are static and shared by
 * every instance.
 */
public class ChannelAccessImpl implements ChannelAccessible, OnPDHandleCallback {


    /**
     * Static switch for pay results. pay sets it to false and rechargeBilling sets it to true.
     * Codes 108, 109 and 110 then go to mRechargeCallback when it is true, or to callBackPay when
     * it is false. Only the latest of the two calls counts, so a pay started after a recharge
     * sends later results to the game.
     */
    private static boolean isRecharge;

    /**
     * Config passed to init. Code 102 reads ip, device id, debug mode and channel id from it, so a
     * login result that arrives before init fails inside the try block and is only logged.
     */
    private PlatformConfig mPlatformConfig;
    /**
     * Game info from gameStarted, cleared by logout. pay copies its game uid, and gift card info
     * (code 135) is reported only while this is set.
     */
    private ChannelGameInfo mGameInfo;
    /**
     * Static. It is set to true on result 102 and cleared by logout. It gates the float window in onResume
     * and onPause and the QR login.
     */
    private static boolean isLogin;
    /**
     * Callback given to rechargeBilling, static like isRecharge. If it is null during a recharge,
     * the result is only logged.
     */
    private static RechargeCallback mRechargeCallback;
    private Activity mActivity;
    /**
     * Last sku received with code 135, which is then passed to callBackGiftCardInfo.
     */
    private String sku = "";
    /**
     * Token from the last 102 result, also handed to InstanceCore and put in the login bundle.
     */
    String token;
    String userId;
    /**
     * Goods item and order id of the latest pay or rechargeBilling call, echoed back in the pay
     * callbacks of codes 108 to 110.
     */
    private GoodsItem mgoodsItem;
    private String morderId;
    /**
     * Game uid captured when pay starts, or null if gameStarted has not run since the last logout.
     */
    private String mPayGameUid;
    private Context mContext;
    /**
     * Set to 1 only when init parsed a floatwindow_offset value. onResume then passes
     * floatwindow_offset to showFloatWindow instead of calling the overload without an offset.
     */
    private int float_window_default_flag = 0;
    /**
     * Marks an unseen customer service message. cmsCallback and code 112 set it, and checkForIM
     * reads and clears it on code 111.
     */
    private boolean isHit = false;
    /**
     * Role data sent to PDManager. gameStarted fills every field, and doSetExtData overwrites the
     * role and server fields of this same object, so each updateUserInfo call carries the latest
     * merged values.
     */
    private PDGanmeInfo mpdGanmeInfo = new PDGanmeInfo();
    /**
     * SDK init settings, filled in init before PDManager.init receives them.
     */
    PDInfo mPDInfo = new PDInfo();
    /**
     * Float ball switch from floatball_show_flag. Any value other than "0" (case ignored) lets
     * onResume and onPause show and hide the float window after login. A missing param keeps the
     * default "1".
     */
    private String myfloatball_flag = "1";
    private String mOOAPCustParmas = "";
    /**
     * True only when showLoginUi_flag is "1"; login then uses PDManager's own UI. When false, this
     * class shows its own login select view on code 119 and removes it on code 102.
     */
    private Boolean showLoginUI_flag = false;
    private Button Gest_Login_Btn, Facebook_Login_Btn, Google_login_Btn, Langue_setting_Btn;
    private ImageButton privacy_ib, useragreement_ib;
    private TextView privacy_tv, useragreement_tv;
    private LinearLayout pd_sdk_inter_login_userinfo_ll;
    private Dialog mydialog;
    private View myloginSelectView;

    private AlertDialog UserWarningdialog;
    private ImageView back;
    private Button btnUserConfirm, btnGuestCancel;
    private String faceBook_FanPage_Flag;
    private String Facebook_Fanpage_Android_Uri, Facebook_Fanpage_Http_Url;
    /**
     * Float ball offset parsed from floatwindow_offset. It is used only when
     * float_window_default_flag is 1.
     */
    private int floatwindow_offset;

    private Locale mBaseLocale;

    private Dialog mLanguedialog;
    private IntentFilter intentFilter;
    private final String BROADCAST_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private CallbackManager facebookCallMa;

    /**
     * Parses the SDK result and dispatches on state_code. Any exception, such as invalid JSON, a
     * missing state_code, or a 102 result without token or userid, is logged together with the raw
     * result, and the game gets no callback. The raw result is then logged with PDLog in every
     * case except the early return of code 135.
     */
    @Override
    public void onCommonResult(String result) {
        try {
            JSONObject resultData = new JSONObject(result);
            // Codes not listed here, and 100, fall through without any callback to the game.
            switch (resultData.getInt("state_code")) {
                // Login success. If this class showed its own login select view and it is still
                // visible, the view is removed before the login is reported.
                case 102:
                    if (!showLoginUI_flag) {
                        if (myloginSelectView != null) {
                            if (myloginSelectView.isShown()) {
                                removeLoginSelectView();
                            }
                        }
                    }
                    //登录成功，缓存一下uid 和 token
                    isLogin = true;
                    token = resultData.getString("token");
                    userId = resultData.getString("userid");
                    if (resultData.has("nickname")) {
                        resultData.getString("nickname");
                    }
                    // Login bundle for the game: device and config fields from init, opcode 10001,
                    // the token and the user id. isdebug is "1" only when the debug mode is
                    // exactly 1; any other value gives "0".
                    Bundle loginData = new Bundle();

                    loginData.putString("userip", mPlatformConfig.getIp());
                    loginData.putString("deviceid", mPlatformConfig.getDeviceId());
                    loginData.putString("isdebug", mPlatformConfig.getDebugMode() == 1 ? "1" : "0");
                    loginData.putString("channel_id", mPlatformConfig.getChannelId());
                    loginData.putString("opcode", "10001");

                    InstanceCore.setPd_token(token);
                    InstanceCore.setPd_uid(userId);
                    loginData.putString("token", token);
                    loginData.putString("oid", userId);

                    // 埋点： 登陆日志 ，日志标识6
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "6", "");
                    //登录成功回调
                    PlatformCallbackHandle.callBackLogin(Result.SUCCESS, loginData);

                    break;
                case 103:
                    //登录失败
                    Bundle resultBundle = new Bundle();
                    // Login failure sends an empty bundle, so the game receives no reason or code.
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, resultBundle);
                    break;
                case 108:
                    //支付成功
                    if (isRecharge) {
                        if (mRechargeCallback != null) {
                            mRechargeCallback.onSuccess("补单成功");
                        } else {
                            PlatformLog.e("补单回调为空，无法进行补单");
                        }
                    } else {
                        // Uses the game uid kept by pay, so a result after logout still reaches
                        // the game.
                        PlatformCallbackHandle.callBackPay(Result.SUCCESS, mPayGameUid, morderId, mgoodsItem);
                    }

                    break;
                case 109:
                    //支付失败
                    if (isRecharge) {
                        if (mRechargeCallback != null) {
                            mRechargeCallback.onFailed("补单失败");
                        } else {
                            PlatformLog.e("补单回调为空，无法进行补单");
                        }
                    } else {
                        PlatformCallbackHandle.callBackPay(Result.FAILED, mPayGameUid, morderId, mgoodsItem);
                    }
                    break;
                case 110:
                    //支付取消
                    if (isRecharge) {
                        if (mRechargeCallback != null) {
                            mRechargeCallback.onCancel("补单取消");
                        } else {
                            PlatformLog.e("补单回调为空，无法进行补单");
                        }
                    } else {
                        PlatformCallbackHandle.callBackPay(Result.CANCEL, mPayGameUid, morderId, mgoodsItem);
                    }

                    break;
                // Logout outcomes reach the game only here; logout() itself clears local state but
                // sends no callback.
                case 104:
                    PlatformCallbackHandle.callBackLogout(Result.SUCCESS);
                    break;
                case 105:
                    PlatformCallbackHandle.callBackLogout(Result.FAILED);

                    break;
                case 100:
                    //初始化成功
                    break;
                case 101:
                    //初始化失败
                    PlatformCallbackHandle.callBackInit(Result.FAILED);

                    break;
                // QR login outcomes use the same game callback as the failure and cancel paths in
                // doStartQRLogin.
                case 113:
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "13", "");
                    PlatformCallbackHandle.callBackQrcode(Result.SUCCESS);
                    break;
                case 115:
                    PlatformCallbackHandle.callBackQrcode(Result.CANCEL);
                    break;
                case 114:
                    PlatformCallbackHandle.callBackQrcode(Result.FAILED);

                    break;
                // Code 111 opens customer service only when an unseen message was flagged, then
                // clears the flag. Code 112 sets the flag and opens customer service at once,
                // leaving the flag set for the next 111.
                case 111:
                    checkForIM();
                    break;
                case 112:
                    isHit = true;
                    PlatformChannel.callCustomerService(mActivity);
                    break;
                case 119:
                    // No saved account logged in. With the SDK login UI off, the login select view is shown,
                    // and added only when it is not attached already.
                    if (!showLoginUI_flag) {
                        // Runs on the UI thread because Android lets only that thread add views to
                        // the activity's content frame.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (myloginSelectView == null || myloginSelectView.getParent() == null) {
                                    addLoginview();
                                }
                            }
                        });
                    }
                    break;
                // Guest bind codes 116 to 118 and unbind codes 120 to 122 each map to success,
                // failure and cancel, in that order.
                case 116:
                    PlatformCallbackHandle.callBackBindGuest(Result.SUCCESS);
                    break;
                case 117:
                    PlatformCallbackHandle.callBackBindGuest(Result.FAILED);
                    break;
                case 118:
                    PlatformCallbackHandle.callBackBindGuest(Result.CANCEL);
                    break;
                case 120:
                    PlatformCallbackHandle.callBackUnBindGuest(Result.SUCCESS);
                    break;
                case 121:
                    PlatformCallbackHandle.callBackUnBindGuest(Result.FAILED);
                    break;
                case 122:
                    PlatformCallbackHandle.callBackUnBindGuest(Result.CANCEL);
                    break;
                case 130:
                    // Gift card pay results carry an empty string as their payload.
                    PlatformCallbackHandle.callBackPayGiftCard(Result.SUCCESS, "");
                    break;
                case 131:
                    PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                    break;
                case 135:
                    // Gift card info is dropped while no game is started, either before
                    // gameStarted or after logout. The return also skips the trailing PDLog line.
                    if (mGameInfo == null) {
                        PlatformLog.d("没有startGame，不会回调游戏");
                        return;
                    }
                    sku = resultData.getString("sku");
                    PlatformCallbackHandle.callBackGiftCardInfo(Result.SUCCESS, sku);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            PlatformLog.e("onCommonResult handle error: " + result);
            PlatformLog.e(e);
        }
        PDLog.d(result);
    }

    /**
     * As in pay, the last PDPayItem argument is the order id.
     */
    public void payGiftCard(Activity activity, String orderId, GoodsItem goodsItem) {
        PlatformLog.d("Acme处理payGiftCard ->start");
        // Packs the goods fields and the order id into one PDPayItem under "pdpayItem", the same
        // key that pay and rechargeBilling use. Codes 130 and 131 report gift card pay results in
        // onCommonResult.
        Bundle bundle = new Bundle();
        String GoodsName = goodsItem.getGoodsName();
        String GoodsNumber = goodsItem.getGoodsNumber();
        String GoodsID = goodsItem.getGoodsId();
        String ProductId = goodsItem.getGoodsRegisterId();
        Double GoodsPrice = goodsItem.getGoodsPrice();
        bundle.putSerializable("pdpayItem", new PDPayItem(GoodsName, GoodsNumber, GoodsID, ProductId, GoodsPrice, orderId));
        PDManager.getInstance().dopayGiftCard(activity, bundle);
        PlatformLog.d("Acme处理payGiftCard ->end");
    }

    /**
     * Listener added in onResume and removed in onPause, always with this same instance, so the
     * removal finds it. An offline message sets isHit and shows the tip point, so the next code
     * 111 opens customer service.
     */
    private PDCsmCallback cmsCallback = new PDCsmCallback() {
        @Override
        public boolean onRevOfflineMessages() {
            PlatformLog.d("添加红点");
            isHit = true;
            PDManager.getInstance().callTipsPoint();
            return false;
        }
    };

    private void checkForIM() {
        if (isHit) {
            PlatformChannel.callCustomerService(mActivity);
            isHit = false;
        }
    }

    /**
     * Builds one login plugin config for each name in the comma list pd_login_plugin_type and
     * hands the list to PDManager. For "a,b" it reads keys such as a.login.isused, a.login.appid
     * and a.login.reserve1. A plugin is disabled only when isused is exactly "0", so a missing
     * isused counts as used. Any exception is swallowed, and then no list is set at all.
     */
    private void doInitZlLoginPlugin() {
        try {
            List<PDLoginPluginConfig> PluginConfigList = new ArrayList<PDLoginPluginConfig>();
            String plugintype = PlatformConfig.getChannelParam("pd_login_plugin_type");
            if (plugintype==null) {
                return;
            }
            if (plugintype.length()<1){
                return;
            }
            // Names are used as written, spaces included, so "a, b" produces keys for " b", such
            // as " b.login.appid".
            String[] pluginlist=plugintype.split(",");
            // A param made only of commas splits to zero parts, because split drops trailing empty
            // strings; for "," no list is set.
            if (pluginlist.length==0){
                return;
            }
            for(int i=0;i<pluginlist.length;i++){
                PDLoginPluginConfig pluginConfig = new PDLoginPluginConfig();
                String pluginName = pluginlist[i];
                String isused = PlatformConfig.getChannelParam(String.format("%s.login.isused", pluginName));
                pluginConfig.setPDLoginPluginName(pluginName);
                pluginConfig.setPDLoginPluginUsed(!"0".equals(isused));
                String appId = PlatformConfig.getChannelParam(String.format("%s.login.appid", pluginName));
                // Optional keys call their setters only when present; absent keys leave those
                // fields untouched.
                if (appId != null) {
                    pluginConfig.setPDLoginPluginAppId(appId);
                }
                String appKey = PlatformConfig.getChannelParam(String.format("%s.login.appkey", pluginName));
                if (appKey != null) {
                    pluginConfig.setPDLoginPluginAppKey(appKey);
                }
                String appSecret = PlatformConfig.getChannelParam(String.format("%s.login.appsecret", pluginName));
                if (appSecret != null) {
                    pluginConfig.setPDLoginPluginAppSecret(appSecret);
                }
                String reserve1  = PlatformConfig.getChannelParam(String.format("%s.login.reserve1", pluginName));
                if (reserve1 != null) {
                    pluginConfig.setPDLoginPluginReserve1(reserve1);
                }
                String reserve2  = PlatformConfig.getChannelParam(String.format("%s.login.reserve2", pluginName));
                if (reserve2 != null) {
                    pluginConfig.setPDLoginPluginReserve2(reserve2);
                }
                String reserve3  = PlatformConfig.getChannelParam(String.format("%s.login.reserve3", pluginName));
                if (reserve3 != null) {
                    pluginConfig.setPDLoginPluginReserve3(reserve3);
                }
                PluginConfigList.add(pluginConfig);

            }
            PDManager.getInstance().setLoginPluginConfig(PluginConfigList);


        }
        catch (Exception ex)
        {
        }

    }

    /**
     * Asks PDManager for product data for the given list and reports to the game through
     * callBackProductData. On success the payload is the SDK's result string. On failure the game
     * still gets SUCCESS, with the unchanged list it passed in.
     */
    public void handleGoodsListData(String GoodList) {
        PlatformLog.d("找到channel goodsData 。。。handle");
        PDManager.getInstance().PDGetProductlist(mActivity, GoodList, new PDPayProductListCallback() {
            @Override
            public void onProductListSuccess(String liststring, String result) {
                PlatformLog.d("onProductListSuccess :" + liststring);
                PlatformCallbackHandle.callBackProductData(Result.SUCCESS, result);
            }

            @Override
            public void onProductListFailed(String s) {
                PlatformLog.d("onProductListFailed :" + s);
                PlatformLog.d("但是回调游戏是成功 :" + s);
                PlatformCallbackHandle.callBackProductData(Result.SUCCESS, GoodList);
            }
        });

    }

    /**
     * Maps a login name to the SDK sub type and starts that login. "login_guest" gives 1 and so on
     * up to "login_line", which gives 5; any other string keeps 0, the value login() uses when the
     * SDK UI is off. The numbers match the buttons in addLoginview. The login runs on mContext
     * from init.
     */
    public void doLoginWithType(Activity activity, String data, Boolean showLoginUI_flag) {
        int loginSubType = 0;
        switch (data) {
            case "login_guest":
                loginSubType = 1;
                break;
            case "login_google":
                loginSubType = 2;
                break;
            case "login_fb":
                loginSubType = 3;
                break;
            case "login_twitter":
                loginSubType = 4;
                break;
            case "login_line":
                loginSubType = 5;
                break;
        }
        Bundle loginData = new Bundle();
        PDManager.getInstance().login(mContext, loginData, loginSubType);

    }

    public void doUnbindGuest(Activity activity) {
        Bundle bundle = new Bundle();
        PDManager.getInstance().unbindGuest(activity, bundle);
    }

    /**
     * Parses pd_payment_plugin_type the same way doInitZlLoginPlugin parses its list, except that
     * the per-plugin keys have no login segment, for example a.isused and a.appid.
     */
    private void doInitZlPaymentPlugin() {
        try {
            List<PDPayPluginConfig> PluginConfigList = new ArrayList<PDPayPluginConfig>();
            String plugintype = PlatformConfig.getChannelParam("pd_payment_plugin_type");
            if (plugintype==null) {
                return;
            }
            if (plugintype.length()<1){
                return;
            }
            String[] pluginlist=plugintype.split(",");
            if (pluginlist.length==0){
                return;
            }
            for(int i=0;i<pluginlist.length;i++){
                PDPayPluginConfig pluginConfig = new PDPayPluginConfig();
                String pluginName = pluginlist[i];
                String isused = PlatformConfig.getChannelParam(String.format("%s.isused", pluginName));
                pluginConfig.setPDPayPluginName(pluginName);
                pluginConfig.setPDPayPluginUsed(!"0".equals(isused));
                String appId = PlatformConfig.getChannelParam(String.format("%s.appid", pluginName));
                if (appId != null) {
                    pluginConfig.setPDPayPluginAppId(appId);
                }
                String appKey = PlatformConfig.getChannelParam(String.format("%s.appkey", pluginName));
                if (appKey != null) {
                    pluginConfig.setPDPayPluginAppKey(appKey);
                }
                String appSecret = PlatformConfig.getChannelParam(String.format("%s.appsecret", pluginName));
                if (appSecret != null) {
                    pluginConfig.setPDPayPluginAppSecret(appSecret);
                }
                String reserve1  = PlatformConfig.getChannelParam(String.format("%s.reserve1", pluginName));
                if (reserve1 != null) {
                    pluginConfig.setPDPayPluginReserve1(reserve1);
                }
                String reserve2  = PlatformConfig.getChannelParam(String.format("%s.reserve2", pluginName));
                if (reserve2 != null) {
                    pluginConfig.setPDPayPluginReserve2(reserve2);
                }
                String reserve3  = PlatformConfig.getChannelParam(String.format("%s.reserve3", pluginName));
                if (reserve3 != null) {
                    pluginConfig.setPDPayPluginReserve3(reserve3);
                }
                PluginConfigList.add(pluginConfig);

            }
            PDManager.getInstance().setPayPluginConfig(PluginConfigList);


        }
        catch (Exception ex)
        {
        }

    }


    /**
     * Must run before any other call. It stores the config, context and activity that the other
     * methods use, reads the channel params, and passes this object to PDManager.init as the
     * result handler. The plugin lists are set before PDManager.init, and the debug URLs after it.
     * Last, the activity goes fullscreen with the navigation bar hidden.
     */
    @Override
    public void init(Activity activity, PlatformConfig config) {
        this.mPlatformConfig = config;
        this.mContext = activity;
        this.mActivity = activity;
        String appkey = PlatformConfig.getChannelParam("app_key");
        String google_id = PlatformConfig.getChannelParam("google_id");
        String floatwindow_offset_param = PlatformConfig.getChannelParam("floatwindow_offset");
        // A missing or empty offset keeps the float window without an offset. A value such as
        // "120" is parsed to 120. A non-numeric value throws NumberFormatException out of init
        // before PDManager.init runs.
        if (TextUtils.isEmpty(floatwindow_offset_param)) {
            PlatformLog.e("没有配置悬浮球位置,使用默认配置");
        } else {
            floatwindow_offset = Integer.parseInt(floatwindow_offset_param);
            float_window_default_flag = 1;

        }
        // A missing showLoginUi_flag counts as "0", which selects this class's own login select
        // view. Only "1", in any case, selects the SDK UI.
        String showLoginUi = "0";
        if (PlatformConfig.getChannelParam("showLoginUi_flag") != null) {
            showLoginUi = PlatformConfig.getChannelParam("showLoginUi_flag");
        }
        showLoginUI_flag = showLoginUi.equalsIgnoreCase("1");
        myfloatball_flag = "1";
        if (PlatformConfig.getChannelParam("floatball_show_flag") != null) {
            myfloatball_flag = PlatformConfig.getChannelParam("floatball_show_flag");
        }
        // Debug mode is on only for "1". It also lets PDManager receive each of the four debug URL
        // params that is set.
        String isDebugModel = PlatformConfig.getChannelParam("debug_mode");
        boolean isDebug = "1".equalsIgnoreCase(isDebugModel);

        //初始化sdk
        mPDInfo.setAppKey(appkey);
        mPDInfo.setDebugMoudle(isDebug);
        mPDInfo.setChannelId(this.mPlatformConfig.getChannelId());
        mPDInfo.setECID(PlatformConfig.getChannelParam("ecid"));
        mPDInfo.setGoogleLoginID(google_id);
        mPDInfo.setSdkVersionName(this.mPlatformConfig.getSdkVersionName());
        mPDInfo.setSdkVersionCode(Integer.toString(this.mPlatformConfig.getSdkVersionCode()));
        mPDInfo.setDomainArea(PlatformConfig.getChannelParam("PD_DOMAIN_AREA"));
        if (this.mPlatformConfig.isLandscape()) {
            mPDInfo.setScreenlandscape(true);
        } else {
            mPDInfo.setScreenlandscape(false);
        }
        // This only ever turns the text title on; any value other than "1" leaves the setter
        // uncalled.
        String bshowIDInText = PlatformConfig.getChannelParam("flag_show_text_title");
        if ("1".equalsIgnoreCase(bshowIDInText)) {
            mPDInfo.setBshowTextTitle(true);
        }
        //设置登录和支付的插件
        doInitZlLoginPlugin();
        doInitZlPaymentPlugin();
        PDManager.getInstance().init(mContext, mPDInfo, this);
        checkForFacebook();
        if (isDebug) {
            String accountURL = PlatformConfig.getChannelParam("debug_account_url");
            if (accountURL != null) {
                PDManager.getInstance().PDSetDebugAccountURL(accountURL);
            }
            String debugUserCenterURL = PlatformConfig.getChannelParam("debug_center_url");
            if (debugUserCenterURL != null) {
                PDManager.getInstance().PDSetDebugUserCenterURL(debugUserCenterURL);
            }
            String billingURL = PlatformConfig.getChannelParam("debug_billing_url");
            if (billingURL != null) {
                PDManager.getInstance().PDSetDebugBillingURL(billingURL);
            }
            String paymentWebURL = PlatformConfig.getChannelParam("debug_payment_web_url");
            if (paymentWebURL != null) {
                PDManager.getInstance().PDSetDebugPaymentWebURL(paymentWebURL);
            }
        }
        // Hides the status and navigation bars. Without an immersive flag, Android clears these
        // flags again on the next user touch.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Loads the fan page URIs whenever the flag is neither empty nor "0". doOpenFBFanPage opens
     * the page only when the flag is "1", so a flag such as "2" loads the URIs and the page stays
     * closed.
     */
    private void checkForFacebook() {
        faceBook_FanPage_Flag = PlatformConfig.getChannelParam("facebook_fanpage_flag");
        if (TextUtils.isEmpty(faceBook_FanPage_Flag) || faceBook_FanPage_Flag.equalsIgnoreCase("0")) {
            PlatformLog.d("facebook fanspage flag close ！");
        } else {
            Facebook_Fanpage_Android_Uri = PlatformConfig.getChannelParam("facebook_fanpage_android_uri");
            Facebook_Fanpage_Http_Url = PlatformConfig.getChannelParam("facebook_fanpage_http_url");
        }
    }

    /**
     * With the SDK UI on, PDManager shows its own login. Otherwise it asks for sub type 0, and a
     * 119 result then brings up this class's login select view.
     */
    @Override
    public void login(Activity activity, boolean autoLogin) {
        Bundle loginData = new Bundle();
        if (showLoginUI_flag) {
            PDManager.getInstance().login(mContext, loginData);
        } else {
            PDManager.getInstance().login(mContext, loginData, 0);
        }
    }

    /**
     * Inflates the login select view once and caches it with its controls; later calls go straight
     * to adding the cached view to the activity's content frame. Callers must make sure the view
     * has no parent, because Android's addView throws for a view that is already attached; that is
     * why code 119 checks getParent first.
     */
    private void addLoginview() {
        if (myloginSelectView == null) {
            myloginSelectView = LayoutInflater.from(mContext).inflate(
                    ResourcesUtil.getLayout("pd_sdk_international_login_select_dialog"), null);
            // Ids are looked up by name at run time in the host package, so the layout must define
            // every one of them. A missing id returns null, and the listener setup below then
            // throws.
            Gest_Login_Btn = (Button) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_guest_btn", "id", mContext.getPackageName()));
            Facebook_Login_Btn = (Button) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_facebook_btn", "id", mContext.getPackageName()));
            Google_login_Btn = (Button) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_google_btn", "id", mContext.getPackageName()));
            Langue_setting_Btn = (Button) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_langue_btn", "id", mContext.getPackageName()));
            pd_sdk_inter_login_userinfo_ll = (LinearLayout) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_inter_login_user_ll", "id", mContext.getPackageName()));
            privacy_ib = (ImageButton) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_inter_user_privacy_ib", "id", mContext.getPackageName()));
            privacy_tv = (TextView) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_inter_user_privacy_tv", "id", mContext.getPackageName()));
            useragreement_ib = (ImageButton) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_inter_user_agreement_ib", "id", mContext.getPackageName()));
            useragreement_tv = (TextView) myloginSelectView.findViewById(mContext.getResources().getIdentifier("pd_inter_user_agreement_tv", "id", mContext.getPackageName()));
            // Both boxes start ticked, so the consent dialog appears only after the player unticks
            // one.
            privacy_ib.setSelected(true);
            useragreement_ib.setSelected(true);
            //添加超链接
            String privacy = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips", "string", mContext.getPackageName()));
            String privacy_hint = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_privacy_policy_tips_hint", "string", mContext.getPackageName()));
            String useragreement = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips", "string", mContext.getPackageName()));
            String useragreement_hint = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_user_agreement_tips_hint", "string", mContext.getPackageName()));
            final SpannableString sstext1 = new SpannableString(privacy);
            int start1, end1;
            // Only the hint part of each sentence is clickable. The span runs from the hint's
            // first index in the full text to that index plus the hint's length, so the hint must
            // occur inside the text. For example, with text "Read the Privacy Policy" and hint
            // "Privacy Policy", start is 9 and end is 23.
            start1 = privacy.indexOf(privacy_hint);
            end1 = start1 + privacy_hint.length();
            sstext1.setSpan(new PDClickable(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlatformLog.d("玩家点击隐私说明");
                    //打开webview
                    openweb("privacy");
                }
            }), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            privacy_tv.setText(sstext1);
            // LinkMovementMethod is what makes the clickable span react to taps; without it the
            // text stays inert.
            privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
            final SpannableString sstext2 = new SpannableString(useragreement);
            int start2, end2;
            start2 = useragreement.indexOf(useragreement_hint);
            end2 = start2 + useragreement_hint.length();
            sstext2.setSpan(new PDClickable(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlatformLog.d("玩家同意说明");
                    //打开webview
                    openweb("agreement");
                }
            }), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            useragreement_tv.setText(sstext2);
            useragreement_tv.setMovementMethod(LinkMovementMethod.getInstance());


            // Each box toggles its own selected state, and CheckforUserChecked reads these states
            // when a login button is tapped.
            privacy_ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (privacy_ib.isSelected()) {
                        privacy_ib.setSelected(false);
                    } else {
                        privacy_ib.setSelected(true);
                    }
                }
            });
            useragreement_ib.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (useragreement_ib.isSelected()) {
                        useragreement_ib.setSelected(false);
                    } else {
                        useragreement_ib.setSelected(true);
                    }
                }
            });




            // The three login buttons use sub types 1, 3 and 2, the same numbers doLoginWithType
            // gives guest, Facebook and Google. Each login waits for consent through
            // CheckforUserChecked.
            Gest_Login_Btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlatformLog.d("选择了游客登录");
                    //这里统一使用SDK通道登录
                    Bundle loginData = new Bundle();
                    CheckforUserChecked(new CheckCallback() {
                        @Override
                        public void onfinish() {
                            PDManager.getInstance().login(mContext, loginData, 1);
                        }
                    });

                }
            });

            Facebook_Login_Btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlatformLog.d("选择了facebook平台登录");
                    //这里统一使用SDK通道登录
                    Bundle loginData = new Bundle();
                    CheckforUserChecked(new CheckCallback() {
                        @Override
                        public void onfinish() {
                            PDManager.getInstance().login(mContext, loginData, 3);
                        }
                    });

                }
            });
            Google_login_Btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlatformLog.d("选择了google平台登录");
                    //这里统一使用SDK通道登录
                    Bundle loginData = new Bundle();
                    CheckforUserChecked(new CheckCallback() {
                        @Override
                        public void onfinish() {
                            PDManager.getInstance().login(mContext, loginData, 2);
                        }
                    });

                }
            });
            // The settings button only shows a toast; it changes no language setting.
            Langue_setting_Btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlatformLog.d("点击了设置");
                    Toast.makeText(mContext, ResourcesUtil.getString("pd_sdk_inter_setlangue"), Toast.LENGTH_LONG).show();


                }
            });

        }
        // Places the view over the game in android.R.id.content, the activity's content
        // FrameLayout. removeLoginSelectView takes it out of the same container.
        FrameLayout rootContainer = (FrameLayout) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        rootContainer.addView(myloginSelectView);

    }

    public void reSetGuest(Activity activity) {
        PDManager.getInstance().resetGuest(activity, new Bundle());
    }

    /**
     * Runs the callback at once when both boxes are ticked. Otherwise the consent dialog decides,
     * and only its confirm button runs the callback.
     */
    private void CheckforUserChecked(CheckCallback mcheckcallback) {
        if (!(useragreement_ib.isSelected() && privacy_ib.isSelected())) {
            showUserInfoDialog(mcheckcallback);
        } else {
            mcheckcallback.onfinish();
        }


    }

    /**
     * Builds a new non-cancelable consent dialog on each call, replacing the previous
     * UserWarningdialog reference. Confirm runs the pending login and ticks both boxes, so later
     * taps skip the dialog. Cancel and back only dismiss it, so no login starts.
     */
    private void showUserInfoDialog(final CheckCallback mcheckcallback) {
        View view = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_confirm"), null);
        UserWarningdialog = new AlertDialog.Builder(mActivity, ResourcesUtil.getStyle("pd_sdk_main_dialog")).create();

        UserWarningdialog.setCancelable(false);
        btnUserConfirm = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_confirm"));
        btnGuestCancel = (Button) view.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_cancel"));
        back = (ImageView) view.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        TextView tv_Agreemengt = (TextView) view.findViewById(ResourcesUtil.getId("pd_agreemengt_tv"));
        TextView tv_Privatity = (TextView) view.findViewById(ResourcesUtil.getId("pd_inter_policy_tv"));

        String privatity = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_confirm_dialog_policy_text", "string", mContext.getPackageName()));
        String agreemengt = mContext.getString(mContext.getResources().getIdentifier("pd_sdk_inter_user_confirm_dialog_agreemengt_text", "string", mContext.getPackageName()));
        final SpannableString stt_Privatity = new SpannableString(privatity);
        //整段文字都可点击
        stt_Privatity.setSpan(new PDClickable(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlatformLog.d("玩家点击隐私说明");
                //打开webview
                openweb("privacy");
            }
        }), 0, privatity.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_Privatity.setText(stt_Privatity);
        tv_Privatity.setMovementMethod(LinkMovementMethod.getInstance());

        //设定spannable2文本内容
        final SpannableString stt_Agreemengt = new SpannableString(agreemengt);
        stt_Agreemengt.setSpan(new PDClickable(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlatformLog.d("玩家点击隐私说明");
                //打开webview
                openweb("agreement");
            }
        }), 0, agreemengt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_Agreemengt.setText(stt_Agreemengt);
        tv_Agreemengt.setMovementMethod(LinkMovementMethod.getInstance());

        btnUserConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mcheckcallback.onfinish();
                //在这里更新用户点击状态
                privacy_ib.setSelected(true);
                useragreement_ib.setSelected(true);
                UserWarningdialog.dismiss();
            }
        });

        btnGuestCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserWarningdialog.dismiss();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserWarningdialog.dismiss();
            }
        });
        // show comes before the resize and setContentView. AlertDialog installs its own layout
        // when it is first shown, and setting the custom view afterwards puts it in place of that
        // layout.
        UserWarningdialog.show();
        WindowManager.LayoutParams layoutParams = UserWarningdialog.getWindow().getAttributes();
        // Width and height come from dimension resources, so they can differ per screen qualifier.
        layoutParams.width = mActivity.getResources().getDimensionPixelSize(
                com.obvanix.utils.PDUtils.ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_w"));
        layoutParams.height = mActivity.getResources().getDimensionPixelSize(
                com.obvanix.utils.PDUtils.ResourcesUtil.getDimen("pd_sdk_dialog_guest_comfirm_h"));
        UserWarningdialog.getWindow().setAttributes(layoutParams);
        UserWarningdialog.getWindow().setContentView(view);
    }


    /**
     * Deferred login action, run once the player has given consent.
     */
    private interface CheckCallback {
        void onfinish();
    }

    private void removeLoginSelectView() {

        // Removes the view from the same content frame that addLoginview used. A failure is
        // logged, not thrown.
        FrameLayout rootContainer = (FrameLayout) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        try {

            rootContainer.removeView(myloginSelectView);


        } catch (Exception ex) {
            ex.printStackTrace();
            PlatformLog.e("清除login select view 失败");
        }


    }

    /**
     * Clears the started game, so gift card info needs gameStarted again. isLogin
     * is cleared.
     */
    @Override
    public void logout(Activity activity) {
        // The SDK reports the outcome as code 104 or 105. The local state below is cleared right
        // away, whatever that outcome is.
        PDManager.getInstance().logout(activity);
        mGameInfo = null;
        isLogin = false;
    }

    @Override
    public void exit(Activity activity) {
        // Exit succeeds at once, without calling the SDK.
        PlatformCallbackHandle.callBackExit(Result.SUCCESS);
    }

    /**
     * Copies the game's role data into mpdGanmeInfo and sends it with update type 0, then tells
     * the SDK the game started. doSetExtData later sends types 1 and 2 on the same object.
     */
    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {

        mGameInfo = gameInfo;
        mpdGanmeInfo.setRoleLevel(gameInfo.getRoleLevel());
        mpdGanmeInfo.setRolename(gameInfo.getGameName());
        mpdGanmeInfo.setRoleId(gameInfo.getRoleId());
        mpdGanmeInfo.setServerId(gameInfo.getServerId());
        mpdGanmeInfo.setServerName(gameInfo.getServerName());
        mpdGanmeInfo.setChannelOid(gameInfo.getChannelOid());
        mpdGanmeInfo.setVipLevel(gameInfo.getVipLevel());
        mpdGanmeInfo.setGameUid(gameInfo.getGameUid());
        mpdGanmeInfo.setBalance(gameInfo.getBalance());
        mpdGanmeInfo.setPartyName(gameInfo.getPartyName());
        mpdGanmeInfo.setPushInfo(gameInfo.getPushInfo());
        mpdGanmeInfo.setToken(gameInfo.getToken());

        PDManager.getInstance().updateUserInfo(mpdGanmeInfo, 0);
        PDManager.getInstance().PDOnGameStarted(mActivity, mpdGanmeInfo);
    }

    @Override
    public void pay(Activity activity, String orderId, GoodsItem item) {
        isRecharge = false;
        mgoodsItem = item;
        morderId = orderId;
        mPayGameUid = mGameInfo != null ? mGameInfo.getGameUid() : null;
        Bundle bundle = new Bundle();
        String GoodsName = item.getGoodsName();
        String GoodsNumber = item.getGoodsNumber();
        String GoodsID = item.getGoodsId();
        String ProductId = item.getGoodsRegisterId();
        Double GoodsPrice = item.getGoodsPrice();
        bundle.putSerializable("pdpayItem", new PDPayItem(GoodsName, GoodsNumber, GoodsID, ProductId, GoodsPrice, orderId));
        PDManager.getInstance().dopay(activity, bundle);
    }

    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    /**
     * Uses the same PDManager.dopay call as pay, but turns recharge mode on, so the result goes to
     * the given callback instead of the game. mPayGameUid keeps whatever the last pay set.
     */
    public void rechargeBilling(Activity activity, String orderId, GoodsItem item, RechargeCallback call) {
        mRechargeCallback = call;
        isRecharge = true;
        mgoodsItem = item;
        morderId = orderId;
        Bundle bundle = new Bundle();
        String GoodsName = item.getGoodsName();
        String GoodsNumber = item.getGoodsNumber();
        String GoodsID = item.getGoodsId();
        String ProductId = item.getGoodsRegisterId();
        Double GoodsPrice = item.getGoodsPrice();
        bundle.putSerializable("pdpayItem", new PDPayItem(GoodsName, GoodsNumber, GoodsID, ProductId, GoodsPrice, orderId));
        PDManager.getInstance().dopay(activity, bundle);
    }

    @Override
    public void userCenter(Activity activity) {
        PDManager.getInstance().usercenter(activity);
    }

    @Override
    public void floatWindow(Activity activity, boolean showed, int x, int y) {
        userCenter(activity);
    }

    /**
     * These interface calls do nothing for this channel.
     */
    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void resourceClear(Activity activity) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle params) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Forwards the result first to the SDK, then to the Facebook share helper when one exists. Any
     * exception is logged so that the host activity keeps running.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            PDManager.getInstance().PDSDKonActivityResult(requestCode, resultCode, data);
            if (FaceBookShareUtils.getInstance() != null) {
                FaceBookShareUtils.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            }

        } catch (Exception e) {
            PlatformLog.e("onActivityResult channel error");
            PlatformLog.e(e);

        }
    }

    /**
     * Shows the float window only after a login and while the float ball switch is on, using the
     * parsed offset when there is one. The customer service listener is added on every resume and
     * removed on every pause.
     */
    @Override
    public void onResume(Activity activity) {
        if (!myfloatball_flag.equalsIgnoreCase("0")) {
            if (isLogin) {
                if (float_window_default_flag != 0) {
                    PDManager.getInstance().showFloatWindow(activity, floatwindow_offset);
                } else {
                    PDManager.getInstance().showFloatWindow(activity);
                }
            }
        }

        PDManager.getInstance().PDSDKonResume(activity);
        PlatformChannel.addCustomerServiceListen(activity, cmsCallback);
    }


    /**
     * Hides the float window under the same two conditions that onResume uses to show it.
     */
    @Override
    public void onPause(Activity activity) {
        if (!myfloatball_flag.equalsIgnoreCase("0")) {
            if (isLogin) {
                PDManager.getInstance().hideFloatWindow(activity);
            }
        }


        PDManager.getInstance().PDSDKonPause(activity);
        PlatformChannel.removeCustomerServiceListen(activity, cmsCallback);
    }

    @Override
    public void onStop(Activity activity) {
        PDManager.getInstance().PDSDKonStop(activity);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroy(Activity activity) {
        PDManager.getInstance().PDSDKonDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        PDManager.getInstance().PDSDKonRestart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Exactly six ids return true; every other id returns false.
     */
    @Override
    public boolean apiAvailable(int apiid) {
        switch (apiid) {
            case AvailableApi.LOGOUT:
                return true;
            case AvailableApi.USER_CENTER:
                return true;
            case AvailableApi.SWITCH_USER:
                return true;
            case AvailableApi.ZDC_CENTER:
                return true;
            case AvailableApi.FLOAT_WINDOW:
                return true;
            case AvailableApi.EXIT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Updates role data for "RoleLevelUp" (update type 1) and "CreateRole" (type 2) from a JSON
     * string with the keys GameUid, RoleId, RoleName, ServerId, ServerName and RoleLevel. Other
     * types do nothing. Every path returns an empty string.
     */
    @Override
    public String doSetExtData(Activity act, String action, String type) {
        int messageType = 0;

        // messageType stays 0 for other types, but those types also skip the update below, so this
        // method never sends 0.
        switch (type) {
            case "CreateRole":
                messageType = 2;
                break;

            case "RoleLevelUp":
                messageType = 1;
                break;
            default:
                break;
        }

        switch (type) {
            case "RoleLevelUp":
                JSONObject jsonObject_levelup = null;
                try {
                    // All six keys are required. A missing key stops the parse and nothing is
                    // sent, but the fields set before that key stay changed in mpdGanmeInfo and go
                    // out with the next update.
                    jsonObject_levelup = new JSONObject(action);
                    mpdGanmeInfo.setGameUid(jsonObject_levelup.getString("GameUid"));
                    mpdGanmeInfo.setRoleId(jsonObject_levelup.getString("RoleId"));
                    mpdGanmeInfo.setRolename(jsonObject_levelup.getString("RoleName"));
                    mpdGanmeInfo.setServerId(jsonObject_levelup.getString("ServerId"));
                    mpdGanmeInfo.setServerName(jsonObject_levelup.getString("ServerName"));
                    mpdGanmeInfo.setRoleLevel(jsonObject_levelup.getString("RoleLevel"));

                } catch (Exception e) {
                    e.printStackTrace();

                    PDLog.e("拓展数据解析错误");
                    return "";
                }
                PDManager.getInstance().updateUserInfo(mpdGanmeInfo, messageType);

                break;
            case "CreateRole":
                JSONObject jsonObject_createrole = null;
                try {
                    jsonObject_createrole = new JSONObject(action);
                    mpdGanmeInfo.setGameUid(jsonObject_createrole.getString("GameUid"));
                    mpdGanmeInfo.setRoleId(jsonObject_createrole.getString("RoleId"));
                    mpdGanmeInfo.setRolename(jsonObject_createrole.getString("RoleName"));
                    mpdGanmeInfo.setServerId(jsonObject_createrole.getString("ServerId"));
                    mpdGanmeInfo.setServerName(jsonObject_createrole.getString("ServerName"));
                    mpdGanmeInfo.setRoleLevel(jsonObject_createrole.getString("RoleLevel"));

                } catch (Exception e) {
                    e.printStackTrace();

                    PDLog.e("拓展数据解析错误");
                    return "";
                }
                PDManager.getInstance().updateUserInfo(mpdGanmeInfo, messageType);
                break;
            default:
                break;
        }

        return "";
    }

    /**
     * Static, so it can be called without an instance. It hides the tip point that cmsCallback
     * shows for offline messages.
     */
    public static void closeTips(Activity mActivity) {
        //关闭提示，这里是关闭进游戏中的tips
        PDManager.getInstance().hideTipsPoint();
    }

    @Override
    public void onStart(Activity activity) {
        PDManager.getInstance().PDSDKonStart(activity);
    }

    /**
     * Reads sharePlatform, Text and ImagePath from the JSON. If any key is missing or the JSON is
     * invalid, it returns without any share callback. Platform 7 uses PDManager's share and maps
     * its results to the game; 8 and 9 pass the raw JSON to their helpers; every other number goes
     * to FaceBookShareUtils. For example, {"sharePlatform":7,"Text":"hi","ImagePath":"a.png"}
     * takes the first branch.
     */
    public void doShare(Activity mActivity, String data) {
        String ShareText;
        String ImagePath;
        int SharePlatform;
        PlatformLog.d("分享的数据为 ：" + data);
        try {
            JSONObject jsonobject = new JSONObject(data);
            SharePlatform = jsonobject.getInt("sharePlatform");
            ShareText = jsonobject.getString("Text");
            ImagePath = jsonobject.getString("ImagePath");
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }


        switch (SharePlatform) {
            case 7:
                PDShareInfo shareinfo = new PDShareInfo();
                shareinfo.setText(ShareText);
                shareinfo.setImagePath(ImagePath);
                // The parameter shadows the field, so this.mActivity means the activity stored by
                // init. The other branches use the activity that was passed in.
                PDManager.getInstance().doShare(this.mActivity, shareinfo, new OnShareCallback() {

                    @Override
                    public void onSuccess(int type, String msg) {
                        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
                    }

                    @Override
                    public void onFailed(int type, String msg) {
                        PlatformCallbackHandle.callBackShare(Result.FAILED);
                    }

                    @Override
                    public void onCancel(int type, String msg) {
                        PlatformCallbackHandle.callBackShare(Result.CANCEL);

                    }
                });
                break;
            case 8://分享Instagram
                InsShareUtils.getInstance().doInsShare(mActivity, data);
                break;
            case 9://分享KaKao
                KakaoShareUtils.getInstance().doKakaoShare(mActivity, data);
                break;
            default://分享Facebook
                FaceBookShareUtils.getInstance().setActivity(mActivity);
                FaceBookShareUtils.getInstance().doShare(data);
                break;
        }
    }

    /**
     * Logs the scan event, then fails at once while isLogin is false. Otherwise it loads the QR
     * reader by class name and calls its static callQrcodeReader with the init activity and the
     * callback. A scanned uuid is sent with customParams to PDManager, and onCommonResult reports
     * codes 113 to 115 through the same QR callback.
     */
    public void doStartQRLogin(Activity mActivity, String customParams) {
        QrcodeCallback callback = new QrcodeCallback() {
            @Override
            public void onSuccess(String s, int i) {
                Bundle bundle = new Bundle();
                bundle.putString("customParam", customParams);
                bundle.putString("uuid", s);
                PDManager.getInstance().doStartQRLogin(mActivity, bundle);
            }

            @Override
            public void onFailed(String s, int i) {
                PlatformCallbackHandle.callBackQrcode(Result.FAILED);
            }

            @Override
            public void onCancel(String s, int i) {
                PlatformCallbackHandle.callBackQrcode(Result.CANCEL);
            }
        };
        // 埋点 ： 扫码
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "11", "");

        // The event is logged before this check, so it is counted even when the scan is refused.
        if (!isLogin) {
            PlatformCallbackHandle.callBackQrcode(Result.FAILED);
            return;
        }
        // Called through reflection, so this class needs no compile-time reference to the QR
        // plugin. The target method must take exactly an Activity and a QrcodeCallback.
        ClassUtils.invokeStaticMethod("com.obvanix.plugin.qrcode.QrcodeAccessImpl",
                "callQrcodeReader", new Object[]{this.mActivity, callback}, Activity.class,
                QrcodeCallback.class);
    }

    @Override
    public void onPrintAdGameEvent(Activity mActivity, String eventCode, String eventInfo) {
        // SignUtils.getMap turns eventInfo into a map, which is sent to AppsFlyer under eventCode
        // with the application context.
        AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), eventCode, SignUtils.getMap(eventInfo));
    }

    public String UserLoginType(Activity mActivity) {
        String loginTpe = PDManager.getInstance().UserLoginType(mActivity);
        PlatformLog.d("查询到目前的登陆类型为：" + loginTpe);
        return loginTpe;
    }

    public void doBindGuest(Activity activity, String data) {
        Bundle bundleData = new Bundle();
        // Passes the bind type unchanged under "bind_guest_type".
        bundleData.putString("bind_guest_type", data);
        PDManager.getInstance().bindGuest(activity, bundleData);
    }

    /**
     * Opens the fan page in an app when some installed activity can handle the app URI, and
     * otherwise opens the http URL. The page opens only when the flag is "1", with case ignored.
     */
    public void doOpenFBFanPage(Activity mActivity) {
        if (!"1".equalsIgnoreCase(faceBook_FanPage_Flag)) {
            PlatformLog.e("facebook Fanpage flag is not open");
            return;
        }
        Uri uri = Uri.parse(this.Facebook_Fanpage_Android_Uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = this.mActivity.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the check to activities that accept implicit ACTION_VIEW
        // intents, which is how startActivity resolves this intent.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            this.mActivity.startActivity(intent);
        } else {
            Uri web_uri = Uri.parse(this.Facebook_Fanpage_Http_Url);
            Intent intent_web = new Intent(Intent.ACTION_VIEW, web_uri);
            this.mActivity.startActivity(intent_web);
        }

    }
    /**
     * Guard flag for openweb. It is reset on the main thread one second after each page opens.
     */
    private boolean canShowWeb = true;
    /**
     * Opens the privacy or agreement page, with "privacy" or "agreement" as data. Taps within 1000
     * ms of the last opening are ignored, so a double tap opens only one page.
     */
    private void openweb(final String data) {
        if (canShowWeb) {
            final UserDefinedWebviewBaseImpl mWebBaseImpl= new UserDefinedWebviewBaseImpl(mActivity, "", 1, 1, data, "");
            PlatformBaseWebActivity.CreateWebView(mActivity,mWebBaseImpl);
            // 1秒内不重复打开网页
            canShowWeb = false;
            Handler mhandlerHander = new Handler(Looper.getMainLooper());
            mhandlerHander.postDelayed(new Runnable() {


                @Override
                public void run() {
                    canShowWeb = true;
                }
            }, 1000);
        }

    }

}

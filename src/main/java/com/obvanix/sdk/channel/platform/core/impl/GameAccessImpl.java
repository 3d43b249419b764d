/*
 * Acts as the game-facing entry point of the SDK. Each game call is relayed to a channel
 * implementation loaded by class name, to PDThirdPluginManager and, where relevant, to the push,
 * customer-service and voice plugins, and results go back to the game through static
 * PlatformCallbackHandle calls. init must run first: it stores the activity, builds
 * PlatformConfig, installs the callback handle, creates the channel object and starts networking,
 * and most other methods dereference that state. Optional channel features are looked up by method
 * name through ClassUtils and are skipped or answered with FAILED when absent. The three pay paths
 * share static debounce flags and last-order ids, so they hold across instances.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.ReflectResultToGame;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.OnBaseCallBack;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.QuestionWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCustomerServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDPushServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.VoiceServicePlugin;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.AvailableApi;
import com.obvanix.sdk.channel.platform.interfaces.GameAccessible;
import com.obvanix.sdk.channel.platform.interfaces.LifeCycleAble;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleGPDRCallback;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.EuCountryUtils;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.SignalManagerUtils;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.NotchScreenManager;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements both the feature interface and the lifecycle interface, so one object takes feature
 * calls such as login and pay as well as the activity callbacks it relays. Instance fields come
 * from init, while the pay guards and the resource helper are static and shared.
 */
public class GameAccessImpl implements GameAccessible, LifeCycleAble {

    /**
     * Holds the same class name as GAME_ACCESS_IMP_PKG_NAME and serves most reflective method
     * lookups. init instantiates the channel from the other constant, so if the two ever differ,
     * lookups would inspect a class other than the one that channelAccessible belongs to.
     */
    public static String GAMEACCESSIMPPKGNAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";

    /**
     * init loads the channel implementation from this name with Class.forName. doShare and the
     * YSDK_FORUM availability check also read it.
     */
    public static String GAME_ACCESS_IMP_PKG_NAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";

    /**
     * Set at the start of init and never cleared. The voice methods, permission dialog texts,
     * doUpdate, checkPLatformProperty and the gift-card toast all use this activity rather than
     * the one passed in by the caller, so each of them needs init to have run.
     */
    private Activity myActivity;

    /**
     * Static, so every instance shares it. init replaces it with ResourcesUtil.getInstance() and
     * initialises it before any ResourcesUtil.getString lookup in this class.
     */
    private static ResourcesUtil mResourcesUtil;

    /**
     * Stays null if init has not run or PlatformConfig.build returned null. onDoPushInit,
     * onDoCSMInit, onDoPDVoiceInit, doShare and getApiAvailable read it directly.
     */
    private PlatformConfig platformConfig;
    /**
     * Created by reflection in init and also registered with InstanceCore, where the pay callbacks
     * read it back. Nearly every forwarding method calls it without a null check, so calling them
     * before init succeeds throws NullPointerException.
     */
    private ChannelAccessible channelAccessible;
    /**
     * init appends one object per name in the platform_third_plugin_list property, and the list is
     * then handed to PDThirdPluginManager. init adds to it without clearing it first.
     */
    private ArrayList<ThirdPluginlAccessible> thirdPluginList = new ArrayList<>();

    /**
     * Passed as the second class name to ClassUtils.createNewInstance when each third-party plugin
     * object is built.
     */
    public String THIRDPLUGIN_EMPTYIMPL_NAME = "com.obvanix.sdk.channel.platform.core.impl.base.ThirdPluginEmptyImpl";

    /**
     * Passed as the first class name to ClassUtils.createNewInstance, together with each plugin
     * name from the property list.
     */
    public String THIRDPLUGIN_IMPL_NAME = "com.obvanix.sdk.third.plugin.ThirdPluginImpl";

    /**
     * Debounce flags, one for each pay path: limit pay, normal pay and gift-card pay. Each path
     * sets its own flag to false on entry and posts a reset to true 1600 ms later on the main
     * looper. While a flag is false, that path answers FAILED at once, and the other paths are not
     * affected.
     */
    public static boolean canLimitPay = true;
    public static boolean canNormalPay = true;
    public static boolean canOOAPPay = true;

    /**
     * Last order ids handed to the channel by each pay path. They start as empty strings. A
     * create-order success whose id equals the stored id is refused with a FAILED callback instead
     * of a second channel payment.
     */
    public static String mTempLimitOrderid = "";
    public static String mTempNormalOrderid = "";
    public static String mTempOOAPOrderid = "";

    /**
     * The order of steps matters. Resources, permission utils and language are set up before the
     * config; a null config stops init with FAILED. Then come the callback handle, InstanceCore,
     * the channel object, customer service, plugins, signal listener, MBI, network, and channel
     * and plugin init. Property fetch, the deferred update check and finally the permission step
     * follow, and the permission step decides when the game hears SUCCESS.
     */
    @Override
    public void init(Activity activity, boolean existingUser) {
        PlatformLog.i("init() -> start");

        // 初始化游戏的Activity
        myActivity = activity;
        FWLUtil.initManger(myActivity);
        FWLUtil.startNativeThread();
        mResourcesUtil = ResourcesUtil.getInstance();
        // ResourcesUtil has to be initialised here, because the permission dialog text near the
        // end of init is looked up through ResourcesUtil.getString.
        mResourcesUtil.init(myActivity);
        PermissionCheckUtils.getInstance().initPermissionUtils(activity);


        LangueManager.initLangue(myActivity);
        // 初始化配置文件。
        platformConfig = PlatformConfig.build(activity);
        // When the config cannot be built, the normal callback handle has not been installed yet.
        // A fresh ReflectResultToGame is set only so that the FAILED init result has somewhere to
        // go.
        if (null == platformConfig) {
            PlatformLog.e("platform param init failed,please check common.properties");

            PlatformCallbackHandle.setCallback(new ReflectResultToGame());
            PlatformCallbackHandle.callBackInit(Result.FAILED);
            return;
        }
        // 初始化日志。
        PlatformLog.setDebugLog(platformConfig.getDebugMode() == 1);


        //横竖屏设置 设置
        //如果手动设置了横竖屏，则当前activity要满足配置文件中制定的横竖屏规范
        Configuration mConfiguration = activity.getResources().getConfiguration();
        // Keeps the current orientation when it already matches the config, and otherwise forces
        // the configured one. For example, with isLandscape() true and the activity in portrait,
        // the else branch requests SCREEN_ORIENTATION_LANDSCAPE. Any orientation other than
        // landscape or portrait, such as undefined, also falls into the else branch.
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE && platformConfig.isLandscape()) {
            PlatformLog.d("this activity is fit landscape,go on !");
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT && !platformConfig.isLandscape()) {
            PlatformLog.d("this activity is fit portrait,go on !");
        } else {
            PlatformLog.e("pd orientation is not fit ,change activity orientation");
            activity.setRequestedOrientation(platformConfig.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // 初始化回调句柄。
        OnHandleCallback resultToGame = new ReflectResultToGame();
        // Installed before the channel is created, so callbacks raised during channel or plugin
        // init have a target. The same handler also receives the config through onPlatformConfig.
        PlatformCallbackHandle.setCallback(resultToGame);
        resultToGame.onPlatformConfig(platformConfig);
        // 初始化核心管理类。
        InstanceCore.setConfig(platformConfig);

        // 初始化渠道实现对象。
        try {
            // Any failure here leads to FAILED and an early return, with the handle replaced by a
            // new ReflectResultToGame. That covers a missing class, an inaccessible no-argument
            // constructor, an exception from the constructor or a failed cast to
            // ChannelAccessible.
            channelAccessible = (ChannelAccessible) Class.forName(GAME_ACCESS_IMP_PKG_NAME).newInstance();
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformCallbackHandle.setCallback(new ReflectResultToGame());
            PlatformCallbackHandle.callBackInit(Result.FAILED);
            return;
        }


        //客服sdk,不在校验业务配置信息,直接初始化.
        onDoCSMInit(activity);


        //取出第三方插件列表，然后反射创建对象，如果不存在则为空实现，将第三方插件对象，放入第三方插件集合中
        String plugList = PropertiesUtil.getCommPro(activity, "platform_third_plugin_list");
        try {
            // An absent or empty property leaves the plugin list empty. Names are split on commas
            // and are not trimmed, so "a, b" yields "a" and " b". One try block wraps the whole
            // loop, so an exception stops the remaining names, and plugins added before it stay in
            // the list.
            if (!TextUtils.isEmpty(plugList)) {
                String[] _plugins = plugList.split(",");
                for (String plugName : _plugins) {
                    ThirdPluginlAccessible empty_impl = (ThirdPluginlAccessible) ClassUtils
                            .createNewInstance(THIRDPLUGIN_IMPL_NAME, THIRDPLUGIN_EMPTYIMPL_NAME, plugName);
                    thirdPluginList.add(empty_impl);
                }
            }
        } catch (Exception exception) {
            PlatformLog.e(exception);
        }

        // The channel reaches InstanceCore only after plugin creation. The pay success callbacks
        // later fetch it through InstanceCore.getChannelAccessible.
        InstanceCore.setChannelAccessible(channelAccessible);
        SignalManagerUtils.getInstance().init(activity, channelAccessible);
        SignalManagerUtils.getInstance().openListener();
        PDThirdPluginManager.getInstance().setThirdPluginlAccessibleArrayList(thirdPluginList);


        //初始化cmbi
        PlatformLog.i("cmbi", "init cmbi ->start");
        // MBI init only logs on completion. init carries on without waiting for onFinished.
        MBIServiceManager.getInstance().init(activity, "NEWMBI", true, "1.0", new MBICallBack() {
            @Override
            public void onFinished() {
                PlatformLog.i("cmbi", " CMBI INIT IS OK");
            }
        });
        PlatformLog.i("cmbi", "init cmbi ->end");


        // 初始化网络框架。
        NetworkCenter.getInstance().initialize(activity, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());
        NetworkCenter.getInstance().configNetwork(platformConfig.getDebugMode() == 1, "platform network");


        // 初始化渠道 第三方插件 并传入config。
        channelAccessible.init(activity, platformConfig);
        PDThirdPluginManager.getInstance().init(activity, platformConfig);


        //PD SDK运营参数初始在此
        String property_file = PropertiesUtil.getCommPro(activity, "platform_property_filename");

        // The operating-parameter file is fetched only when common properties name one. Its keys
        // end up in SharedPreferences through checkPLatformProperty.
        if (!TextUtils.isEmpty(property_file)) {
            checkPLatformProperty(property_file);
        }

        //等待key初始化完成再去init版本更新
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override
            public void onHandlerResult() {
            }

            @Override
            public void onHandlerFinish() {
                doUpdate(myActivity);
            }

            @Override
            public void onHandlerError() {
            }
        });


        /**
         * 如果在config里面没有配置 request_permission_flag 标记位
         * 则默认使用 request_permission_flag 为1
         */
        String permissionFLag = PropertiesUtil.getCommPro(activity, "request_permission_flag") == null ? "1" : PropertiesUtil.getCommPro(activity, "request_permission_flag");
        String type = PropertiesUtil.getCommPro(activity, "request_permission_type");

        // On this path the game hears SUCCESS only from onSuccess. onFailed reports FAILED and
        // then finishes the activity and ends the process with System.exit(0). The two settings
        // callbacks end the process without any init callback.
        if (!permissionFLag.equalsIgnoreCase("0")) {
            PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_tips")), myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_warning")), 101403, type, new PermissionCheckUtils.CheckLoginPermissionCallback() {
                @Override
                public void onSuccess(String msg) {

                    PlatformLog.d("checkAndrequestPermission res:" + msg);
                    PlatformCallbackHandle.callBackInit(Result.SUCCESS);
                }

                @Override
                public void onFailed(String msg) {
                    PlatformLog.d("checkAndrequestPermission res:" + msg);
                    PlatformCallbackHandle.callBackInit(Result.FAILED);
                    myActivity.finish();
                    System.exit(0);
                }

                @Override
                public void onPermissionSetting(String tips, String title) {
                    myActivity.finish();
                    System.exit(0);
                }

                @Override
                public void onPermissionSettingExit(String tips, String title) {
                    myActivity.finish();
                    System.exit(0);
                }
            });
        } else {
            // Posting the SUCCESS result to the main looper 2000 ms later means init has returned
            // before the game sees success on either path.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlatformLog.e("这里如果不授权，也要回调游戏初始化成功");
                    PlatformCallbackHandle.callBackInit(Result.SUCCESS);
                }
            }, 2000);
        }
        PlatformLog.i("init() -> finish");
    }


    /**
     * 推送sdk初始化
     */
    public void onDoPushInit(Activity activity) {


        // Reads platformConfig, so it throws before init. It is called only from
        // checkStartGameProperty.
        PDPushServicePlugin.onPushInit(activity, platformConfig.getDebugMode());
    }

    /**
     * 客服sdk初始化
     */
    public void onDoCSMInit(Activity activity) {


        // Passes the configured debug mode. It is reached from init and, a second time, from
        // gameStarted.
        PDCustomerServicePlugin.init(activity, platformConfig.getDebugMode());
    }

    /**
     * 语音sdk初始化
     */
    public void onDoPDVoiceInit(Activity activity) {

        // Voice init runs only at the end of gameStarted. The PGV methods further down depend on
        // it having happened.
        VoiceServicePlugin.PGVInit(activity, platformConfig.getDebugMode());
    }


    /**
     * Passing an empty login type makes pdlogin take the channel's plain login path instead of the
     * reflective typed one.
     */
    @Override
    public void login(Activity activity, boolean autoLogin) {

        loginWithType(activity, "", autoLogin);
    }


    /**
     * 指定类型进行快速登录
     *
     * @param activity
     * @param autoLogin
     */
    @Override
    public void loginWithType(final Activity activity, final String loginType, final boolean autoLogin) {
        // Reads the same permission flag as init. One branch goes straight to the EU check; the
        // other asks for permissions first and runs the same check after a grant. pdlogin runs
        // only when the EU check succeeds, and an EU failure is only logged, with no login
        // callback to the game.
        PlatformLog.d("login() -> start");
        //权限申请
        String permissionFLag = PropertiesUtil.getCommPro(activity, "request_permission_flag") == null ? "1" : PropertiesUtil.getCommPro(activity, "request_permission_flag");
        String type = PropertiesUtil.getCommPro(activity, "request_permission_type");


        if (!permissionFLag.equalsIgnoreCase("0")) {
            EuCountryUtils.getInstance().checkEUCountry(activity, new OnHandleGPDRCallback() {
                @Override
                public void onSuccess() {
                    PlatformLog.d("检查EU成功，开始调用登陆");
                    pdlogin(activity, autoLogin, loginType);
                }

                @Override
                public void onFailed() {
                    PlatformLog.d("检查EU失败");
                }
            });
        } else {
            // After a denial or a trip to settings, the game gets CANCEL with an empty Bundle.
            // Leaving settings through the exit path finishes myActivity and sends no login
            // callback.
            PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_tips")), myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_warning")), 101405, type, new PermissionCheckUtils.CheckLoginPermissionCallback() {
                @Override
                public void onSuccess(String msg) {
                    PlatformLog.d("登陆时授权成功[" + msg + "]");

                    EuCountryUtils.getInstance().checkEUCountry(activity, new OnHandleGPDRCallback() {
                        @Override
                        public void onSuccess() {
                            PlatformLog.d("检查EU成功，开始调用登陆");
                            pdlogin(activity, autoLogin, loginType);
                        }

                        @Override
                        public void onFailed() {
                            PlatformLog.d("检查EU失败");
                        }
                    });
                }


                @Override
                public void onPermissionSetting(String tips, String title) {
                    PlatformCallbackHandle.callBackLogin(Result.CANCEL, new Bundle());
                }

                @Override
                public void onPermissionSettingExit(String tips, String title) {
                    myActivity.finish();
                }

                @Override
                public void onFailed(String msg) {
                    PlatformCallbackHandle.callBackLogin(Result.CANCEL, new Bundle());
                    PlatformLog.d("登陆时授权失败[" + msg + "]");
                }
            });
        }
        PlatformLog.d("login() -> finish");
    }

    /**
     * With an empty type the channel's own login runs. Otherwise the channel's doLoginWithType is
     * invoked if ClassUtils finds it, and if not, the call is only logged. In every case the
     * plugins and push are told about the login afterwards.
     */
    public void pdlogin(Activity activity, Boolean autoLogin, String type) {

        if (TextUtils.isEmpty(type)) {
            channelAccessible.login(activity, autoLogin);
        } else {
            PlatformLog.d("调用渠道快速登录");
            // The lookup uses Boolean.class, the wrapper type, which matches the boxed autoLogin
            // parameter of pdlogin rather than a primitive boolean.
            if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doLoginWithType", new Object[]{activity, type, autoLogin}, Activity.class, String.class, Boolean.class)) {
                ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doLoginWithType", new Object[]{activity, type, autoLogin}, Activity.class, String.class, Boolean.class);
            } else {
                PlatformLog.d("没有渠道分享实现");
            }
        }
        PDThirdPluginManager.getInstance().login(activity, autoLogin);
        PDPushServicePlugin.onPushlogin(activity, autoLogin);
    }

    /**
     * Order: channel, plugins, push, then customer service. Voice is not told about logout.
     */
    @Override
    public void logout(Activity activity) {

        PlatformLog.d("logout() -> start");
        channelAccessible.logout(activity);
        PDThirdPluginManager.getInstance().logout(activity);
        PDPushServicePlugin.onPushlogout(activity);
        PDCustomerServicePlugin.logout(activity);
        PlatformLog.d("logout() -> finish");
    }

    /**
     * Unlike logout, exit does not notify customer service.
     */
    @Override
    public void exit(Activity activity) {
        PlatformLog.d("exit() -> start");
        channelAccessible.exit(activity);
        PDThirdPluginManager.getInstance().exit(activity);
        PDPushServicePlugin.onPushexit(activity);
        PlatformLog.d("exit() -> finish");
    }

    /**
     * Game info is stored first because doCheckGameForbidden and the pay paths read it back from
     * InstanceCore. A null gameInfo throws at the MBI account setup. Voice init comes last, after
     * the forbidden check has been issued.
     */
    @Override
    public void gameStarted(final Activity activity, ChannelGameInfo gameInfo) {

        PlatformLog.d("gameStarted() -> start");
        InstanceCore.setGameInfo(gameInfo);
        // 从游戏进入界面调用。

        //gamestart 需要检查
        checkStartGameProperty();

        // Every hook is empty, so the only effect is whatever checkForHttpKey does by itself;
        // gameStarted does not wait for it.
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override
            public void onHandlerResult() {

            }

            @Override
            public void onHandlerFinish() {

            }

            @Override
            public void onHandlerError() {

            }
        });

        // cmbi 加载log
        MBILogManager.mAccount.setAccountid(gameInfo.getGameUid());
        MBILogManager.mAccount.setRoleid(gameInfo.getRoleId());
        MBILogManager.mAccount.setUserid(gameInfo.getGameUid());
        MBILogManager.mAccount.setGamerealm(gameInfo.getServerId());

        MBILogManager.printLoginLog(activity);
        MBILogManager.printGabrielLog(activity);

        channelAccessible.gameStarted(activity, gameInfo);
        PDThirdPluginManager.getInstance().gameStarted(activity, gameInfo);
        PDPushServicePlugin.onPushgameStarted(activity, gameInfo);
        PlatformLog.i("gameStart gameinfo is :" + gameInfo.toString());


        //检测是否为异常用户,异常用户后台处理
        doCheckGameForbidden(activity);


        PlatformLog.d("gameStarted() -> finish");

        onDoPDVoiceInit(activity);

    }


    /**
     * Initialises customer service and push with the activity stored by init, not with the one
     * passed to gameStarted.
     */
    private void checkStartGameProperty() {

        //初始化客服sdk。
        onDoCSMInit(myActivity);

        onDoPushInit(myActivity);

    }


    /**
     * Relays to the channel first and then to the plugin manager. Push, customer service and voice
     * are not involved.
     */
    @Override
    public void zdcCenter(Activity activity) {

        PlatformLog.d("zdcCenter() -> start");
        channelAccessible.zdcCenter(activity);
        PDThirdPluginManager.getInstance().zdcCenter(activity);

        PlatformLog.d("zdcCenter() -> finish");
    }

    /**
     * Same two-target relay as zdcCenter.
     */
    @Override
    public void userCenter(Activity activity) {

        PlatformLog.d("userCenter() -> start");
        // 用户中心。
        channelAccessible.userCenter(activity);
        PDThirdPluginManager.getInstance().userCenter(activity);
        PlatformLog.d("userCenter() -> finish");
    }

    /**
     * The show flag and the x and y position are passed unchanged to both the channel and the
     * plugin manager.
     */
    @Override
    public void floatWindow(Activity activity, boolean isShow, int x, int y) {

        PlatformLog.d("floatWindow() -> start   show?" + isShow + "  x=" + x + "  y" + y);
        // 渠道悬浮按钮
        channelAccessible.floatWindow(activity, isShow, x, y);
        PDThirdPluginManager.getInstance().floatWindow(activity, isShow, x, y);
        PlatformLog.d("floatWindow() -> finish");

    }

    /**
     * Customer service is told as well, after the channel and the plugins.
     */
    @Override
    public void switchUser(final Activity activity) {
        PlatformLog.d("switchUser() -> start");

        // 切换用户登录。
        channelAccessible.switchUser(activity);
        PDThirdPluginManager.getInstance().switchUser(activity);
        //客服sdk会有监听登录的方法
        PDCustomerServicePlugin.switchUser(activity);
        PlatformLog.d("switchUser() -> finish");
    }

    /**
     * Waits for the http key flow, then fetches the product list. A null list becomes "[]". If the
     * channel has handleGoodsListData(String), it receives the text and the game gets no product
     * callback from here; otherwise the game gets SUCCESS with the text. A network error gives
     * FAILED with the message, or "[]" when the message is null. An http key error reports
     * nothing.
     */
    @Override
    public void goodsData(Activity activity) {

        PlatformLog.d("goodsData() -> start");
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override
            public void onHandlerResult() {

            }

            @Override
            public void onHandlerFinish() {

                // 获取商品信息 [商品代码id,商品名,商品价格，商户id，支付通知url，支付回调url]。
                NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
                    @Override
                    public void onHandlerResult(Object[] params, HandleStatus handleStatus, GoodsList data) {
                        String goodsListData = null == data ? "[]" : data.toString();
                        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "handleGoodsListData", new Object[]{goodsListData}, String.class)) {
                            PlatformLog.d("find  handleGoodsListData method");
                            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "handleGoodsListData", new Object[]{goodsListData}, String.class);
                        } else {
                            PlatformCallbackHandle.callBackProductData(Result.SUCCESS, null == data ? "[]" : data.toString());
                        }
                    }

                    @Override
                    public void onHandlerError(Object[] params, HandleStatus handleStatus, String message, HandleError error) {

                        PlatformCallbackHandle.callBackProductData(Result.FAILED, null == message ? "[]" : message);
                    }

                    @Override
                    public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
                    }
                });
            }

            @Override
            public void onHandlerError() {

            }
        });
        PlatformLog.d("goodsData() -> end");

    }

    /**
     * 防止连续点击支付，创建订单成功后在pay中调用渠道支付
     */
    @Override
    public void pay(final Activity activity, final GoodsItem goodsItem, final String customparams) {
        // Plugins are told with the literal id "orderid" before any order exists. The order is
        // created with game info from InstanceCore, as set by gameStarted. On success the channel
        // pays the new id. On failure the game gets FAILED. Example: a tap at 0 ms clears
        // canNormalPay, a second tap at 500 ms gets FAILED at once, and taps after 1600 ms go
        // through.
        PlatformLog.d("pay() -> start");
        if (canNormalPay) {
            canNormalPay = false;
            PlatformLog.d("pay() ->canPay start ");
            // The reset is timed and does not wait for the order to finish, so the flag limits how
            // often pay can start; it does not track orders in flight.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlatformLog.d("pay() ->set canpay true ");
                    canNormalPay = true;
                }
            }, 1600);
            // 支付。
            PDThirdPluginManager.getInstance().pay(activity, "orderid", goodsItem);

            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "964", goodsItem.getGoodsRegisterId());

            NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
                @Override
                public void onHandlerResult() {

                }

                @Override
                public void onHandlerFinish() {

                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "965", goodsItem.getGoodsRegisterId());
                    NetworkPlatform.getInstance().requestCreateOrder(InstanceCore.getGameInfo(), goodsItem, null, customparams, new OnCreateOrderCallBack() {


                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(String orderId, String orderKey) {


                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "966", goodsItem.getGoodsRegisterId() + "||" + orderId + "||" + orderKey);

                            // TextUtils.equals handles null. Example: the first success returns
                            // "A", which differs from "", so "A" is stored and paid. A later
                            // success returning "A" again gets FAILED and the channel is not
                            // called.
                            if (!TextUtils.equals(orderId, mTempNormalOrderid)) {
                                mTempNormalOrderid = orderId;
                                InstanceCore.getChannelAccessible().pay(activity, orderId, goodsItem);
                            } else {
                                PlatformLog.d("重复订单号,不再进行支付");
                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "901", goodsItem.getGoodsRegisterId() + "||" + orderId + "||" + orderKey);

                                PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
                            }

                        }

                        @Override
                        public void onFailed(String respose, String msg) {

                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "967", goodsItem.getGoodsRegisterId() + "||" + msg);

                            // The failure body is decoded with DesUtil.getPdxvReceiveString before
                            // JSON parsing. A "code" of "0" only adds a toast, and any parse error
                            // is printed and ignored, because FAILED follows in every case.
                            try {
                                JSONObject json = new JSONObject(DesUtil.getPdxvReceiveString(respose));
                                if (json.has("code")) {
                                    String code = json.getString("code");
                                    if (!code.isEmpty()) {
                                        if (code.equalsIgnoreCase("0")) {
                                            // The toast is posted to the UI thread because this
                                            // callback is not guaranteed to run on it.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
                        }
                    });
                }

                @Override
                public void onHandlerError() {

                }
            });
        } else {
            PlatformLog.d("pay() ->sdk can't pay ");
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "902", goodsItem.getGoodsRegisterId());

            PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
        }
        PlatformLog.d("pay() -> finish");
    }

    /**
     * Always asks the channel. getApiAvailable, by contrast, answers several ids itself.
     */
    @Override
    public boolean apiAvailable(int api) {

        return channelAccessible.apiAvailable(api);
    }

    /**
     * 根据传入的限额类型创建订单，成功后在pay中调用渠道支付
     */
    @Override
    public void payWithLimit(final Activity activity, final int limitLevel, final GoodsItem goodsItem, final String customparams) {
        // Follows the flow of pay, with its own flag and last-order id. The entry MBI event is
        // logged before the flag check, so rejected taps are logged too. The limit level goes to
        // the server as JSON. In the failure body, "0" and "3" each show a different toast, "4" is
        // only logged, and FAILED is sent after any code.
        PlatformLog.d("payWithLimit() -> start");

        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "903", goodsItem.getGoodsRegisterId());
        if (canLimitPay) {
            canLimitPay = false;
            PlatformLog.d("payWithLimit() ->canPay start ");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlatformLog.d("payWithLimit() ->set canpay true ");
                    canLimitPay = true;
                }
            }, 1600);
            // 支付。
            PDThirdPluginManager.getInstance().pay(activity, "orderid", goodsItem);

            NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
                @Override
                public void onHandlerResult() {

                }

                @Override
                public void onHandlerFinish() {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("limitType", limitLevel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlatformLog.e("limitLevel 字段为空，无法组建数据,返回失败");
                        return;
                    }

                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "904", goodsItem.getGoodsRegisterId());
                    // For example, limitLevel 2 is sent as {"limitType":2}.
                    NetworkPlatform.getInstance().requestCreateOrderWithLimit(InstanceCore.getGameInfo(), obj, goodsItem, null, customparams, new OnCreateOrderCallBack() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onSuccess(String orderId, String orderKey) {


                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "905", goodsItem.getGoodsRegisterId() + "||" + orderId + "||" + orderKey);
                            if (!TextUtils.equals(orderId, mTempLimitOrderid)) {
                                mTempLimitOrderid = orderId;
                                InstanceCore.getChannelAccessible().pay(activity, orderId, goodsItem);
                            } else {
                                PlatformLog.d("重复订单号,不再进行支付");
                                PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);

                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "906", goodsItem.getGoodsRegisterId() + "||" + orderId + "||" + orderKey);
                            }


                        }

                        @Override
                        public void onFailed(String respose, String msg) {
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "907", goodsItem.getGoodsRegisterId() + "||" + msg);
                            try {
                                JSONObject json = new JSONObject(DesUtil.getPdxvReceiveString(respose));
                                if (json.has("code")) {
                                    String code = json.getString("code");
                                    if (!code.isEmpty()) {
                                        PlatformLog.e(" pay code :" + code);
                                        if (code.equalsIgnoreCase("0")) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else if (code.equalsIgnoreCase("3")) {
                                            PlatformLog.e("支付超过限额,无法支付");
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_limit_error_str")), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else if (code.equalsIgnoreCase("4")) {
                                            PlatformLog.e("其他错误");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
                        }
                    });
                }

                @Override
                public void onHandlerError() {

                }
            });
        } else {
            PlatformLog.d("payWithLimit() ->sdk can't pay ");

            PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
        }

        PlatformLog.d("payWithLimit() -> finish");
    }

    /**
     * The channel's payHistory runs while the log message is being built, so its result is only
     * logged. Java evaluates that argument even when debug logging is off.
     */
    @Override
    public void payHistoryActivity(final Activity activity) {

        PlatformLog.d("payHistory() -> start" + "  channel is impl = " + channelAccessible.payHistory(activity));
        PlatformLog.d("payHistory() -> finish");
    }

    /**
     * Page and size go to the server unchanged, and the raw response text, or the error message,
     * goes straight to the game.
     */
    @Override
    public void payHistory(final Activity activity, int page, int size) {

        NetworkPlatform.getInstance().requestBuyHistory(page, size, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String data) {

                PlatformCallbackHandle.callbackPayHistory(Result.SUCCESS, data);
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String message, HandleError error) {

                PlatformCallbackHandle.callbackPayHistory(Result.FAILED, message);
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }

        });
    }

    /**
     * Relays to the channel and then to the plugins.
     */
    @Override
    public void serviceCenter(Activity activity) {
        PlatformLog.d("serviceCenter() -> start");


        channelAccessible.serviceCenter(activity);
        PDThirdPluginManager.getInstance().serviceCenter(activity);


        PlatformLog.d("serviceCenter() -> finish");
    }

    @Override
    public void extCommonAPI(Activity activity, Bundle params) {
        // params.toString() runs in the log call, so a null Bundle throws before anything is
        // forwarded.
        PlatformLog.d("extCommonAPI() -> start   bundle:" + params.toString());
        channelAccessible.extCommonAPI(activity, params);
        PDThirdPluginManager.getInstance().extCommonAPI(activity, params);
        PlatformLog.d("extCommonAPI() -> finish");
    }

    /**
     * 请求host配置，并按返回的status回调游戏。
     */
    @Override
    public void getHost(final Activity activity) {
        // SUCCESS is reported only for status 1 or -1. For example, {"status":-1} counts as
        // success and {"status":0} as failure. Null data gives FAILED with "". A parse error or a
        // missing status lands in the catch, which sends FAILED with the raw text. The error hook
        // is empty, so a network error gives no callback.
        PlatformLog.d("getHost() -> start");

        NetworkPlatform.getInstance().requestHost(new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, Object data) {
                try {
                    if (null != data) {
                        JSONObject json = null;
                        json = new JSONObject(data.toString());
                        int code = json.getInt("status");
                        if (code != 1 && code != -1) {
                            PlatformCallbackHandle.callBackHost(Result.FAILED, json.toString());
                        } else {
                            PlatformCallbackHandle.callBackHost(Result.SUCCESS, json.toString());
                        }
                    } else {
                        PlatformCallbackHandle.callBackHost(Result.FAILED, "");
                    }
                } catch (Exception e) {
                    PlatformLog.e(e);
                    PlatformCallbackHandle.callBackHost(Result.FAILED, null == data ? "" : data.toString());
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, Object message, HandleError error) {
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }

        });
        PlatformLog.d("getHost() -> finish");
    }

    @Override
    public void verifyToken(String token, Map<String, String> params) {
        PlatformLog.d("verifyToken() -> start");
        // Inside the callbacks, params means the callback's Object[], which shadows the method's
        // Map. The response must look like {"data":{"status":...}}, and the reason passed on is
        // the whole data object as text. For example, {"data":{"status":1}} gives SUCCESS with
        // {"status":1}. Empty text or a parse error gives FAILED with "".
        NetworkPlatform.getInstance().requestVerifyToken(UrlParser.getInstance().getGetVerifyTokenUrl(UrlParser.GET_VERIFY_TOKEN), params, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String data) {

                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.getJSONObject("data").getInt("status");
                        String reason = json.getString("data");
                        if (code == 1) {
                            PlatformCallbackHandle.callbackVerifyToken(Result.SUCCESS, reason);
                        } else {
                            PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, reason);
                        }
                    } catch (Exception e) {
                        PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
                    }
                } else {
                    PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String message, HandleError error) {

            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }
        });
        PlatformLog.d("verifyToken() -> finish");
    }

    /**
     * Resume reaches five targets: channel, plugins, push, customer service and voice. onPause
     * mirrors this list.
     */
    @Override
    public void onResume(Activity activity) {
        PlatformLog.d("onResume() -> start");
        channelAccessible.onResume(activity);
        PDThirdPluginManager.getInstance().onResume(activity);
        PDPushServicePlugin.onPushResume(activity);
        PDCustomerServicePlugin.onResume(activity);
        VoiceServicePlugin.onResume(activity);
        PlatformLog.d("onResume() -> finish");
    }

    /**
     * Uses the same five targets and order as onResume.
     */
    @Override
    public void onPause(Activity activity) {
        PlatformLog.d("onPause() -> start");
        channelAccessible.onPause(activity);
        PDThirdPluginManager.getInstance().onPause(activity);
        PDPushServicePlugin.onPushPause(activity);
        PDCustomerServicePlugin.onPause(activity);
        VoiceServicePlugin.onPause(activity);
        PlatformLog.d("onPause() -> finish");
    }

    /**
     * Only the channel, the plugins and push get onStop; customer service and voice do not.
     */
    @Override
    public void onStop(Activity activity) {
        PlatformLog.d("onStop() -> start");
        channelAccessible.onStop(activity);
        PDThirdPluginManager.getInstance().onStop(activity);
        PDPushServicePlugin.onPushStop(activity);
        PlatformLog.d("onStop() -> finish");
    }

    /**
     * Like onStop, onDestroy reaches only the channel, the plugins and push.
     */
    @Override
    public void onDestroy(Activity activity) {
        PlatformLog.d("onDestroy() -> start");
        channelAccessible.onDestroy(activity);
        PDThirdPluginManager.getInstance().onDestroy(activity);
        PDPushServicePlugin.onPushDestroy(activity);
        PlatformLog.d("onDestroy() -> finish");
    }

    /**
     * PermissionCheckUtils sees the result first, then the channel, the plugins, push and
     * ImageFilePath in that order. Every target gets the same request code and data.
     */
    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        PlatformLog.d("onActivityResult() -> start");
        PlatformLog.d("requestCode = " + requestCode + "  resultCode = " + resultCode + "  Intent = " + (data == null ? "null" : data.toString()));
        PermissionCheckUtils.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        channelAccessible.onActivityResult(activity, requestCode, resultCode, data);
        PDThirdPluginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);

        PDPushServicePlugin.onPushActivityResult(activity, requestCode, resultCode, data);
        ImageFilePath.onActivityResult(activity, requestCode, resultCode, data);

        PlatformLog.d("onActivityResult() -> finish");

    }

    /**
     * The channel's handler is optional and runs only when ClassUtils finds it.
     * PermissionCheckUtils receives the result in every case, after the channel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        PlatformLog.d("onRequestPermissionsResult() -> start");

        PlatformLog.d("调用渠道onRequestPermissionsResult");

        //这里要调用渠道的实现
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "onRequestPermissionsResult", new Object[]{requestCode, permissions, grantResults}, int.class, String[].class, int[].class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "onRequestPermissionsResult", new Object[]{requestCode, permissions, grantResults}, int.class, String[].class, int[].class);
        }


        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformLog.d("onRequestPermissionsResult() -> end");

    }

    /**
     * Releases channel resources before the plugin manager's.
     */
    @Override
    public void resourceClear(Activity activity) {

        PlatformLog.d("resourceClear() -> start");
        channelAccessible.resourceClear(activity);

        // 释放第三方插件资源
        PDThirdPluginManager.getInstance().resourceClear(activity);
        PlatformLog.d("resourceClear() -> finish");
    }

    /**
     * Plugins get the pair first and their result is ignored. Only the channel's answer is
     * returned, with null turned into "".
     */
    @Override
    public String doSetExtData(Activity activity, String key, String value) {
        PlatformLog.d("doSetExtData() -> start");

        //第三方插件处理相关角色属性,渠道如果有需求 再去调用
        PDThirdPluginManager.getInstance().doSetExtData(activity, key, value);
        String s = channelAccessible.doSetExtData(activity, key, value);

        if (s == null) {
            s = "";
        }
        PlatformLog.d("doSetExtData() -> finish");
        return s;
    }

    /**
     * Reaches the channel, the plugins and push, in that order.
     */
    @Override
    public void onRestart(Activity activity) {
        PlatformLog.d("onRestart() -> start");
        channelAccessible.onRestart(activity);
        PDThirdPluginManager.getInstance().onRestart(activity);
        PDPushServicePlugin.onPushonRestart(activity);
        PlatformLog.d("onRestart() -> finish");
    }

    /**
     * Only the channel and the plugins get onStart.
     */
    @Override
    public void onStart(Activity activity) {
        PlatformLog.d("onStart() -> start");
        channelAccessible.onStart(activity);
        PDThirdPluginManager.getInstance().onStart(activity);
        PlatformLog.d("onStart() -> finish");
    }

    /**
     * Local notifications are handled only by the push plugin.
     */
    @Override
    public void clearLocalNotifications(Activity activity) {
        PlatformLog.d("clearLocalNotifications() -> start");
        PDPushServicePlugin.onPushclearLocalNotifications(activity);
        PlatformLog.d("clearLocalNotifications() -> finish");
    }

    /**
     * The Bundle goes to the push plugin unchanged.
     */
    @Override
    public void addLocalNotification(Activity activity, Bundle bundle) {
        PlatformLog.d("addLocalNotification() -> start");
        PDPushServicePlugin.onPushaddLocalNotification(activity, bundle);
        PlatformLog.d("addLocalNotification() -> finish");
    }

    /**
     * The intent reaches the channel first, then the plugins.
     */
    @Override
    public void onNewIntent(Intent intent) {
        PlatformLog.d("onNewIntent() -> start");
        channelAccessible.onNewIntent(intent);
        PDThirdPluginManager.getInstance().onNewIntent(intent);
        PlatformLog.d("onNewIntent() -> finish");
    }

    /**
     * The configuration reaches the channel first, then the plugins.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PlatformLog.d("onConfigurationChanged() -> start");
        channelAccessible.onConfigurationChanged(newConfig);
        PDThirdPluginManager.getInstance().onConfigurationChanged(newConfig);
        PlatformLog.d("onConfigurationChanged() -> finish");
    }

    /**
     * The channel writes into outState before the plugins do.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        PlatformLog.d("onSaveInstanceState() -> start");
        channelAccessible.onSaveInstanceState(outState);
        PDThirdPluginManager.getInstance().onSaveInstanceState(outState);
        PlatformLog.d("onSaveInstanceState() -> finish");
    }


    @Override
    public void doShare(final Activity activity, final String shareInfo) {
        // The whole check runs on the UI thread. Sharing needs a share flag of exactly "1" and a
        // doShare(Activity, String) on the channel; otherwise it is only logged. A null share flag
        // throws inside the runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformLog.d("doShare() -> start");
                if (platformConfig.getShareFlag().equals("1")) {  //如果支持分享会进行以下操作
                    //如果配置文件开启了 - 判断渠道的分享实现，吊起代码不一样。
                    PlatformLog.d("doShare need do ,check channel imp");
                    if (ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "doShare", new Object[]{activity, shareInfo}, Activity.class, String.class)) {
                        ClassUtils.invokeMethodOnExistObject(channelAccessible, GAME_ACCESS_IMP_PKG_NAME, "doShare", new Object[]{activity, shareInfo}, Activity.class, String.class);
                    } else {
                        PlatformLog.d("没有渠道分享实现");
                    }
                } else {//不支持分享会进行以下操作
                    PlatformLog.d("分享功能已经禁用!");
                }
                PlatformLog.d("doShare() -> finish");
            }
        });

    }


    /**
     * The lookup uses one constant and the invoke the other; both hold the same class name. A
     * missing method is only logged.
     */
    @Override
    public void doQQVIP(Activity activity) {

        PlatformLog.d("doQQVIP() -> start");

        if (ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "doQQVIP", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doQQVIP", new Object[]{activity}, Activity.class);
        } else {
            PlatformLog.d("这个渠道没有qqvip获取的功能");
        }

        PlatformLog.d("doQQVIP() -> finish");
    }

    /**
     * Whatever the push plugin returns is passed to the game unchanged.
     */
    @Override
    public String getPushToken(Activity activity) {
        PlatformLog.d("getPushToken() -> start");
        String pushToken = PDPushServicePlugin.onPushgetPushToken(activity);
        PlatformLog.d("getPushToken() -> finish");
        return pushToken;
    }

    @Override
    public void callCustomerService(Activity activity) {

        PlatformLog.d("callCustomerService() -> start");
        PDCustomerServicePlugin.callCustomerService(activity);
        PlatformLog.d("callCustomerService() -> finish");
    }

    /**
     * A channel method named callFAQChannelImpl takes priority. The customer-service plugin's web
     * page opens only when ClassUtils does not find that method.
     */
    @Override
    public void callCustomerServiceWeb(Activity activity) {
        PlatformLog.d("callCustomerServiceWeb() -> start");


        //找到渠道的实现,由渠道的实现代替原有实现
        if (ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "callFAQChannelImpl", new Object[]{activity}, Activity.class)) {
            PlatformLog.d("callCustomerServiceWeb() 找到渠道实现，impl ing 。。。");
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "callFAQChannelImpl", new Object[]{activity}, Activity.class);
        } else {//点用内置实现
            PDCustomerServicePlugin.onCallCustomerServiceWeb(activity);
        }

        PlatformLog.d("callCustomerService() -> finish");
    }

    /**
     * Registration and removal of listeners are handled entirely by the customer-service plugin.
     */
    @Override
    public void addCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        PDCustomerServicePlugin.addCustomerServiceListen(activity, callback);
    }

    @Override
    public void removeCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        PDCustomerServicePlugin.removeCustomerServiceListen(activity, callback);
    }

    /*
获取渠道编号
 */
    @Override
    public String getChannelID(Activity activity) {
        // Reads the channel id from the config held in InstanceCore. The activity argument is not
        // consulted.
        PlatformLog.d("do getChannelID()");

        return InstanceCore.getConfig().getChannelId();
    }

    /**
     * 获取SDK的功能开关
     *
     * @param activity
     * @param apiId    功能编号
     */
    @Override
    public Boolean getApiAvailable(Activity activity, int apiId) {
        // SHARE and OFFICALL are true only for a flag of "1". QQ_VIP comes from InstanceCore.
        // YSDK_FORUM reads a static isYSDK field on the channel class. MYCARD_PLATFORM is asked of
        // the channel. Any other id gives false.
        PlatformLog.d("do getApiAvailable() ,api:" + apiId);

        switch (apiId) {
            case AvailableApi.SHARE: {//分享api

                if (platformConfig.getShareFlag().equals("1")) {
                    return true;
                } else {
                    return false;
                }
            }
            case AvailableApi.OFFICALL: {//FAQapi

                if (platformConfig.getOfficalFlag().equals("1")) {
                    return true;
                } else {
                    return false;
                }
            }

            case AvailableApi.QQ_VIP: {//QQvipapi
                if (InstanceCore.isQQVIP()) {
                    return true;
                } else {
                    return false;
                }
            }

            case AvailableApi.YSDK_FORUM: {
                boolean isYYB = false;
                // A missing field yields null and so false. A value that is not a Boolean would
                // fail the cast.
                Object res = ClassUtils.getStaticField(GAME_ACCESS_IMP_PKG_NAME, "isYSDK");
                if (null != res) {
                    isYYB = (boolean) res;
                }
                if (isYYB) {
                    return true;
                } else {
                    return false;
                }
            }

            //交给渠道自己的实现.
            case AvailableApi.MYCARD_PLATFORM: {
                return channelAccessible.apiAvailable(apiId);
            }
        }
        return false;
    }

    /**
     * 获取一个具体路径时调用。
     */
    @Override
    public void getImagePath(Activity activity, int outputX, int outputY) {
        // onActivityResult forwards every result to ImageFilePath.onActivityResult, so a chooser
        // started here can receive its answer there. The outputX and outputY values are passed on
        // unchanged.
        PlatformLog.d("do getImagePath()-> start");
        ImageFilePath.ShowFileChoose(activity, outputX, outputY);
        PlatformLog.d("do getImagePath()-> end");
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity activity, String imagePath) {
        PlatformLog.d("do doSaveImageToPhotoLibrary()-> start");

        // The image path is passed unchanged to ImageFilePath, which does the saving.
        ImageFilePath.doSaveImageToPhotoLibrary(activity, imagePath);

        PlatformLog.d("do doSaveImageToPhotoLibrary()-> end");
    }


    /**
     * Called only from init once the http key flow finishes. Both outcomes of the update manager
     * are ignored.
     */
    private void doUpdate(Activity activity) {
        PlatformLog.d("doUpdate()-> start");

        PDPlatformUpdateManager.getInstance().OnDoUpdate(activity, new OnUpdateCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
            }
        });


        PlatformLog.d("doUpdate()-> end");
    }

    /**
     * Copies each top-level key into SharedPreferences as text. For example, {"a":1,"b":"x"}
     * stores a="1" and b="x", and a nested object is stored as its JSON text. A parse error stops
     * the loop, and keys stored before it remain. Network errors are ignored.
     */
    private void checkPLatformProperty(String filename) {

        PlatformLog.d("checkPLatformProperty() ->start");
        OnNetworkCallBack<String, String> nc = new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String data) {

                //新增读取后台运营参数的业务逻辑
                PlatformLog.d("获取到配置文件,解析");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    //分别遍历取出已经存在的值
                    Iterator it = jsonObject.keys();
                    while (it.hasNext()) {
                        String k = (String) it.next();


                        String v = jsonObject.getString(k);
                        PlatformPropertySP.SetValueFormSP(myActivity, k, v);
                    }
                } catch (Exception e) {
                    PlatformLog.d("配置文件解析错误");
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String message, HandleError error) {

            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }
        };
        NetworkPlatform.getInstance().requestPlatformProperty(nc, filename);
        PlatformLog.d("checkPLatformProperty() ->finish");

    }

    @Override
    public void callWebView(Activity activity, String title, int full, int pattern, String url, String params) {
        PlatformLog.d("callWebView() ->start");

        PlatformLog.d("callWebView parm   fullscreen_flag :[" + full + "] title_flag = [" + pattern + "] action = [ " + url + "] customparams = [ " + params + "]");
        // All six arguments are wrapped into UserDefinedWebviewBaseImpl, which then configures the
        // page.
        PlatformBaseWebActivity.CreateWebView(activity, new UserDefinedWebviewBaseImpl(activity, title, full, pattern, url, params));

        PlatformLog.d("callWebView() ->finish");
    }

    @Override
    public void WebInvestigation(Activity activity) {
        // Opens the same web activity as callWebView, but with a questionnaire implementation that
        // takes no arguments.
        PlatformBaseWebActivity.CreateWebView(activity, new QuestionWebviewBaseImpl());
    }

    /**
     * If the channel has no doStartQRLogin(Activity, String), the game gets FAILED through the QR
     * code callback right away.
     */
    @Override
    public void doStartQRLogin(final Activity activity, String uuid) {

        PlatformLog.d("doStartQRLogin() -> start");
        //这里要调用渠道的实现
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doStartQRLogin", new Object[]{activity, uuid}, Activity.class, String.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doStartQRLogin", new Object[]{activity, uuid}, Activity.class, String.class);
        } else {
            PlatformLog.d("没有渠道二维码实现,回调游戏调用失败");
            PlatformCallbackHandle.callBackQrcode(Result.FAILED);
        }

        PlatformLog.d("doStartQRLogin() -> finish");
    }

    /**
     * Each PGV method passes the activity stored by init to VoiceServicePlugin, so all of them
     * need init to have run, and they also depend on the voice init done in gameStarted.
     */
    @Override
    public void PGVLoop() {

        VoiceServicePlugin.PGVLoop(myActivity);
    }

    @Override
    public void PGVSetMode(int mode) {
        VoiceServicePlugin.PGVSetMode(myActivity, mode);
    }

    @Override
    public void PGVStartRecording() {
        VoiceServicePlugin.PGVStartRecording(myActivity);

    }

    @Override
    public void PGVCancelRecording() {
        VoiceServicePlugin.PGVCancelRecording(myActivity);
    }

    @Override
    public void PGVStopRecording() {
        VoiceServicePlugin.PGVStopRecording(myActivity);
    }

    @Override
    public void PGVPlayServerRecordedFile(String f, String fid) {
        // Both file identifiers are passed to the voice plugin unchanged.
        VoiceServicePlugin.PGVPlayServerRecordedFile(myActivity, f, fid);
    }

    @Override
    public void PGVStopPlayRecordedFile() {
        VoiceServicePlugin.PGVStopPlayRecordedFile(myActivity);
    }

    @Override
    public void PGVJoinNationalRoom(String uid, int id) {
        // The user id and room id go to the voice plugin unchanged.
        VoiceServicePlugin.PGVJoinNationalRoom(myActivity, uid, id);
    }

    @Override
    public void PGVQuitRoom(String id) {
        VoiceServicePlugin.PGVQuitRoom(myActivity, id);
    }

    @Override
    public void PGVOpenMic() {
        VoiceServicePlugin.PGVOpenMic(myActivity);
    }

    @Override
    public void PGVCloseMic() {
        VoiceServicePlugin.PGVCloseMic(myActivity);
    }

    @Override
    public void PGVOpenSpeaker() {
        VoiceServicePlugin.PGVOpenSpeaker(myActivity);
    }

    @Override
    public void PGVCloseSpeaker() {
        VoiceServicePlugin.PGVCloseSpeaker(myActivity);
    }

    @Override
    public void PGVJoinTeamRoom(String id) {

        VoiceServicePlugin.PGVJoinTeamRoom(myActivity, id);
    }

    @Override
    public void PGVSetMaxMessageLength(int length) {
        VoiceServicePlugin.PGVSetMaxMessageLength(myActivity, length);
    }

    @Override
    public void PGVDownRecordedFile(String fileId, String path) {
        VoiceServicePlugin.PGVDownRecordedFile(myActivity, fileId, path);
    }

    @Override
    public void PGVPlayLocalRecordedFile(String path) {
        VoiceServicePlugin.PGVPlayLocalRecordedFile(myActivity, path);
    }

    @Override
    public void PGVTranslateRecordedFile(String fileId, int language) {
        // The language code is passed through as given, without any check here.
        VoiceServicePlugin.PGVTranslateRecordedFile(myActivity, fileId, language);
    }


    /**
     * 上报事件代码
     *
     * @param activity
     * @param eventId
     * @param params
     */
    @Override
    public void PDPrintGameEvent(final Activity activity, String eventId, String params)
    {
        //判断ID是否带有PDAF
        if (eventId != null && eventId.contains("PDAF"))
        {
            // Event ids containing "PDAF" go to the channel only. All other ids, including null,
            // go to the plugins and to the MBI event log.
            channelAccessible.onPrintAdGameEvent(activity, eventId, params); //判断成功后-->调用渠道接口
        } else {
            PDThirdPluginManager.getInstance().onPrintAdGameEvent(activity, eventId, params);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), eventId, params);
        }
    }

    @Override
    public String getECID(Activity activity) {
        PlatformLog.d("do getECID()");
        // Read from the config in InstanceCore, like getChannelID.
        String ecid = InstanceCore.getConfig().getEcid();
        PlatformLog.d("ecid is :" + ecid);
        return ecid;
    }


    /**
     * If the channel has no doBindGuest, the game gets FAILED through the bind-guest callback.
     */
    @Override
    public void doBindGuest(Activity activity, String uid) {

        PlatformLog.d("doBindGuest() -> start");
        //这里要调用渠道的实现
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doBindGuest", new Object[]{activity, uid}, Activity.class, String.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doBindGuest", new Object[]{activity, uid}, Activity.class, String.class);
        } else {
            PlatformLog.d("没有渠道绑定游客实现");
            PlatformCallbackHandle.callBackBindGuest(Result.FAILED);
        }

        PlatformLog.d("doBindGuest() -> finish");

    }

    /**
     * Mirrors doBindGuest: a missing channel method gives FAILED through the unbind callback.
     */
    @Override
    public void doUnbindGuest(Activity activity) {

        PlatformLog.d("doUnbindGuest() -> start");
        //这里要调用渠道的实现
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doUnbindGuest", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doUnbindGuest", new Object[]{activity}, Activity.class);
        } else {
            PlatformLog.d("没有渠道绑定游客实现");
            PlatformCallbackHandle.callBackUnBindGuest(Result.FAILED);
        }

        PlatformLog.d("doUnbindGuest() -> finish");
    }

    /**
     * Returns "" when the channel has no UserLoginType. Otherwise the invoked result is cast to
     * String and returned as is, including null.
     */
    @Override
    public String UserLoginType(Activity activity) {

        PlatformLog.d("UserLoginType() -> start");
        String loginType = "";

        //这里要调用渠道的实现
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "UserLoginType", new Object[]{activity}, Activity.class)) {
            Object res = ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "UserLoginType", new Object[]{activity}, Activity.class);
            loginType = (String) res;

        } else {
            PlatformLog.d("没有渠道登陆类型查询接口");
        }
        PlatformLog.d("UserLoginType() -> finish");
        return loginType;

    }


    /**
     * A missing channel method is only logged, and no callback reaches the game.
     */
    @Override
    public void doOpenFBFanPage(Activity activity) {
        PlatformLog.d("doOpenFBFanPage() -> start");
        //这里要调用渠道的实现
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doOpenFBFanPage", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doOpenFBFanPage", new Object[]{activity}, Activity.class);

        } else {
            PlatformLog.d("没有渠道登陆类型查询接口");
        }
        PlatformLog.d("doOpenFBFanPage() -> finish");
    }

    /**
     * The language is handled entirely by LangueManager, which init prepared.
     */
    @Override
    public void setSDKLangue(Activity activity, String langue) {
        PlatformLog.d("setSDKLangue() -> start");
        LangueManager.setSDKLangue(activity, langue);
        PlatformLog.d("setSDKLangue() -> finish");
    }

    /**
     * Returns the language currently held by LangueManager.
     */
    @Override
    public String getSDKLangue(Activity activity) {

        PlatformLog.d("getSDKLangue() -> start");
        String langue = LangueManager.getSDKLangue(activity);
        PlatformLog.d("getSDKLangue() -> finish");
        return langue;
    }

    /**
     * Returns LangueManager's view of the system country.
     */
    @Override
    public String getSysCountry(Activity activity) {
        PlatformLog.d("getSysCountry() -> start");
        String country = LangueManager.getSysCountry(activity);
        PlatformLog.d("getSysCountry() -> finish");
        return country;
    }

    /**
     * The initial false is always replaced by LangueManager's answer.
     */
    @Override
    public Boolean isEuCountry(Activity activity) {
        PlatformLog.d("isEuCountry() -> start");
        Boolean res = false;
        res = LangueManager.isEuCountry(activity);
        PlatformLog.d("isEuCountry() -> finish");
        return res;
    }

    /**
     * Returns whatever PermissionCheckUtils reports for the permission and type; the initial false
     * is overwritten.
     */
    @Override
    public Boolean requestPermission(Activity activity, String permission,String type){


        Boolean res = false;
        PlatformLog.d("requestPermission() -> start");
        PlatformLog.d(String.format("permission[%s]",permission));
        res = PermissionCheckUtils.getInstance().GamecheckAndrequestPermissionWithType(activity,permission,type);
        PlatformLog.d("res:"+res);
        PlatformLog.d("requestPermission() -> finish");
        return res;
    }

    /**
     * Same shape as requestPermission, but only checks and does not request.
     */
    @Override
    public Boolean checkPermission(Activity activity, String permission,String type){


        Boolean res = false;
        PlatformLog.d("checkPermission() -> start");

        PlatformLog.d(String.format("permission[%s]",permission));

        res = PermissionCheckUtils.getInstance().GamecheckPermissionWithType(activity,permission,type);
        PlatformLog.d("res:"+res);
        PlatformLog.d("checkPermission() -> finish");
        return res;
    }


    @Override
    public void callStoreReview(Activity activity) {//调用商店的界面
        // Tries the market URI first. When no activity resolves it with MATCH_DEFAULT_ONLY, the
        // web store page for the same package id opens instead. If nothing handles that URL
        // either, startActivity throws ActivityNotFoundException.
        String des_market = "market://details?id=" + activity.getPackageName();
        String des_web = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        PlatformLog.d("callStoreReview() -> start");
        Uri uri = Uri.parse(des_market);
        Intent store = new Intent(Intent.ACTION_VIEW, uri);
        //检查是否有google play,如果没有就通过其他浏览器打开.
        List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(store, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos.size() > 0) {
            activity.startActivity(store);
        } else {
            uri = Uri.parse(des_web);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        PlatformLog.d("callStoreReview() -> finish");


    }

    @Override
    public void getNoticeNodeState(final Activity activity, final String noticeSource) {

        PlatformLog.d("getNoticeNodeState() -> start");
        // Code 0 with a "data" object gives SUCCESS with that object's text. A missing or
        // non-object "data", or unparsable text, makes the JSON call throw, and the catch reports
        // FAILED. Each callback carries the requested notice source back to the game.
        NetworkPlatform.getInstance().requestNoticeNode(noticeSource, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("code") == 0) {
                        PlatformLog.d("get noticeNode success!:[" + data + "]");
                        JSONObject object = json.getJSONObject("data");
                        if (null != object) {
                            PlatformCallbackHandle.callBackNoticeNode(Result.SUCCESS, object.toString(), noticeSource);
                        } else {
                            PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", noticeSource);
                        }

                    } else {
                        PlatformLog.e("code error :" + data);
                    }
                } catch (Exception e) {
                    PlatformLog.e("getNoticeNodeState error!");
                    PlatformLog.e(e);
                    PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", noticeSource);
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String message, HandleError error) {
                PlatformLog.d("get notice error ");
                PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", noticeSource);
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }
        });
        PlatformLog.d("getNoticeNodeState() -> end");
    }

    @Override
    public void doCheckGameForbidden(final Activity activity) {
        // If reading the game info throws, an empty ChannelGameInfo is sent instead. All three
        // callbacks only log.
        PlatformLog.d("doCheckGameForbidden() -> start");
        ChannelGameInfo gameInfo = null;
        try {
            gameInfo = InstanceCore.getGameInfo();
        } catch (Exception e) {
            gameInfo = new ChannelGameInfo();
        }
        NetworkPlatform.getInstance().requestGameLimit(gameInfo, activity, new OnBaseCallBack() {
            @Override
            public void onSuccess(String success, int what) {

                //处理成功 success json string
                PlatformLog.d("doCheckGameForbidden  success:" + success);
            }

            @Override
            public void onFailed(String failure) {
                //处理失败  failure错误信息
                PlatformLog.d("doCheckGameForbidden  failed:" + failure);
            }

            @Override
            public void onFinish() {

                //处理完成
                PlatformLog.d("doCheckGameForbidden  onfinish:");
            }
        });
        PlatformLog.d("doCheckGameForbidden() -> end");

    }

    @Override
    public int getHorizontalOffset(Activity activity) {

        PlatformLog.d("getHorizontalOffset() -> start");
        // The offset comes from NotchScreenManager. The error-level log makes it visible even when
        // debug logging is off, assuming PlatformLog.e ignores the debug flag.
        int h = NotchScreenManager.getInstance().getHorizontalOffset(activity);
        PlatformLog.e("getHorizontalOffset :" + h);
        PlatformLog.d("getHorizontalOffset() -> end");
        return h;
    }

    @Override
    public int getVerticalOffset(Activity activity) {

        PlatformLog.d("getVerticalOffset() -> start");
        // Mirrors getHorizontalOffset for the vertical axis.
        int h = NotchScreenManager.getInstance().getVerticalOffset(activity);
        PlatformLog.e("getVerticalOffset :" + h);
        PlatformLog.d("getVerticalOffset() -> end");
        return h;

    }

    @Override
    public int getSignalStrength(Activity activity) {
        // Reads from the SignalManagerUtils instance whose listener init opened.
        return SignalManagerUtils.getInstance().getSignalStrength(activity);
    }

    /**
     * A missing channel reSetGuest is only logged, and no callback reaches the game.
     */
    @Override
    public void reSetGuest(Activity activity) {

        PlatformLog.d("reSetGuest() -> start");
        //这里要调用渠道的实现
        if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "reSetGuest", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "reSetGuest", new Object[]{activity}, Activity.class);

        } else {
            PlatformLog.d("没有渠道登陆类型查询接口");
        }
        PlatformLog.d("reSetGuest() -> finish");
    }

    @Override
    public void payGiftCard(final Activity activity, final String giftid, final String customparams) {

        // Follows the flow of pay, with canOOAPPay and mTempOOAPOrderid. The order item is built
        // locally from fixed values plus giftid. The channel must have payGiftCard(Activity,
        // String, GoodsItem). Every failure is reported through callBackPayGiftCard, not
        // callBackPay.
        PlatformLog.d("payGiftCard() -> start");
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "908", giftid);
        if (canOOAPPay) {
            canOOAPPay = false;
            PlatformLog.d("payGiftCard() ->canPay start ");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlatformLog.d("payGiftCard() ->set canpay true ");
                    canOOAPPay = true;
                }
            }, 1600);
            final GoodsItem goodsItem = new GoodsItem("GOOGLE_OOAP_GOODS", "1", "GOOGLE_OOAP_GOODS", giftid, 1);
            PDThirdPluginManager.getInstance().pay(activity, "orderid", goodsItem);
            // 先做检查

            NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
                @Override
                public void onHandlerResult() {

                }

                @Override
                public void onHandlerFinish() {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "909", giftid);
                    NetworkPlatform.getInstance().requestCreateOrder(InstanceCore.getGameInfo(), goodsItem, null, customparams, new OnCreateOrderCallBack() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(String orderId, String orderKey) {
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "910", giftid + "||" + orderId + "||" + orderKey);
                            if (!TextUtils.equals(orderId, mTempOOAPOrderid)) {
                                mTempOOAPOrderid = orderId;
                                if (ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "payGiftCard", new Object[]{activity, orderId, goodsItem}, Activity.class, String.class, GoodsItem.class)) {
                                    ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "payGiftCard", new Object[]{activity, orderId, goodsItem}, Activity.class, String.class, GoodsItem.class);
                                } else {
                                    PlatformLog.d("没有找到渠道礼品码支付对应实现");
                                    // When the channel method is missing, the toast and the FAILED
                                    // callback both run on the UI thread of the activity stored by
                                    // init, not the caller's.
                                    myActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(myActivity, "没有找到渠道礼品码支付对应实现", Toast.LENGTH_SHORT).show();
                                            PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                                        }
                                    });

                                }
                            } else {
                                PlatformLog.d("重复订单号,不再进行支付");
                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "911", giftid + "||" + orderId + "||" + orderKey);

                                PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                            }
                        }

                        @Override
                        public void onFailed(String respose, String msg) {

                            try {
                                // The failure event is logged inside the try, so an exception
                                // there still reaches the FAILED callback below.
                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "912", giftid + "||" + msg);
                                JSONObject json = new JSONObject(DesUtil.getPdxvReceiveString(respose));

                                if (json.has("code")) {
                                    String code = json.getString("code");

                                    if (!code.isEmpty()) {
                                        if (code.equalsIgnoreCase("0")) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, activity.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                        }
                    });
                }

                @Override
                public void onHandlerError() {

                }
            });
        } else {
            PlatformLog.d("payGiftCard() ->sdk can't pay ");
            PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
        }
        PlatformLog.d("payGiftCard() -> finish");
    }
}

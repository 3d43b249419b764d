/*
 * Holds the SDK's third-party login plugins: a config list set by the host, and a map from
 * lowercase provider name to a LoginPluginInterface instance that init loads by reflection.
 * setLoginPluginConfig must run before init and before getMoreLoginBeansList, since both read that
 * list. After init, provider calls such as naverOnLogin look up their plugin by a Third_Name
 * constant and fall back to an empty implementation. Lifecycle, activity-result, logout and
 * user-info calls go to each registered plugin, and sharing reaches a plugin's doshare method
 * through reflection.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.PDUtils.BaseMethod;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.ThirdSDKUploadUserInfoInterface;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第三方登录插件的管理类
 */

public class ThirdManager {

    /**
     * Eager singleton, so the config list and plugin map are shared by all callers in the process.
     */
    private static final ThirdManager ourInstance = new ThirdManager();

    public static ThirdManager getInstance() {
        return ourInstance;
    }

    private ThirdManager() {
    }

    /**
     * Null until setLoginPluginConfig runs; once set through that method it is never null.
     */
    private List<PDLoginPluginConfig> pdLoginPluginConfigs;

    /**
     * Created empty with the manager. The lifecycle forwarders below iterate it directly, so
     * with no plugin registered they do nothing.
     */
    private Map<String, LoginPluginInterface> mLoginPluginMaps = new HashMap<>();

    /**
     * A null or empty argument is replaced with a new empty list. A non-empty list is kept by
     * reference, so the caller's later edits show up here.
     */
    public void setLoginPluginConfig(List<PDLoginPluginConfig> plugins) {
        if (plugins == null || plugins.size() < 1) {
            pdLoginPluginConfigs = new ArrayList<>();
        } else {
            pdLoginPluginConfigs = plugins;
        }
    }

    /**
     * Logs when the list is null or empty but returns it as is, so it is null before
     * setLoginPluginConfig.
     */
    public List<PDLoginPluginConfig> getLoginPluginConfig() {
        if (pdLoginPluginConfigs == null || pdLoginPluginConfigs.size() < 1) {
            PDLog.e("pdLoginPluginConfigs 为空");
        }
        return pdLoginPluginConfigs;
    }

    /**
     * A second put under the same name replaces the earlier plugin; init always passes the
     * lowercased name.
     */
    public void addLoginPluginMaps(String pdname, LoginPluginInterface loginEntity) {
        if (mLoginPluginMaps == null) {
            mLoginPluginMaps = new HashMap<>();
        }
        mLoginPluginMaps.put(pdname, loginEntity);
    }

    /**
     * Unlike getLoginImpl, an unknown name yields null; the key must be the lowercase form that
     * init stores.
     */
    public LoginPluginInterface getLoginPluginInterface(String pdname) {
        if (mLoginPluginMaps == null) {
            return null;
        }

        if (!mLoginPluginMaps.containsKey(pdname)) {
            return null;
        }
        return mLoginPluginMaps.get(pdname);
    }

    /**
     * Instantiated by init when a configured plugin class cannot be found.
     */
    public static final String THIRDLOGING_EMPTY_IMPL_CLASSNAME = "com.obvanix.pd.thirdLogin.thirdEmptyLoginImpl";
    /**
     * Used by the share methods as the class on which doshare is looked up.
     */
    public static final String TWITTER_IMPL_CLASSNAME = "com.obvanix.sdk.plugin.twitter.Impl.LoginAccessImpl";
    public static final String WECHAT_IMPL_CLASSNAME = "com.obvanix.sdk.plugin.wechat.Impl.LoginAccessImpl";


    /**
     * Each enabled config whose name is at least two characters loads its plugin class by naming
     * convention. For example, "Naver" maps to com.obvanix.sdk.plugin.naver.Impl.LoginAccessImpl.
     */
    public void init(Context context) {


        List<PDLoginPluginConfig> pdLoginPluginConfigs = getLoginPluginConfig();

        // Requires setLoginPluginConfig first: before it the list is null, and this call sits
        // outside the try below.
        if (pdLoginPluginConfigs.isEmpty()) {
            PDLog.e("请检查第三方的配置参数是否传入");
            return;
        }
        // The outer try wraps the whole loop, so an exception escaping an inner catch, such as the
        // fallback class failing to load, ends the loop and later configs are not loaded.
        try {

            for (int i = 0; i < pdLoginPluginConfigs.size(); i++) {
                PDLoginPluginConfig config = pdLoginPluginConfigs.get(i);
                String pdPluginName = config.getPDLoginPluginName();

                //开关没有打开,或者名字为空或过短的
                if (!config.getPDLoginPluginUsed() || pdPluginName == null || pdPluginName.length() <= 1) {
                    // A config whose switch is off, or with a name such as "" or "x", is skipped
                    // and gets no map entry, so getLoginImpl returns the empty implementation for
                    // it.
                    continue;
                }
                // Both the class name and the map key are lowercased, so lookups by the
                // Third_Name constants match regardless of the configured spelling.
                String impl = String.format("com.obvanix.sdk.plugin.%s.Impl.LoginAccessImpl", pdPluginName.toLowerCase());

                //通过反射,获取实现的类
                try {
                    //通过接口声明.此时的接口是 LoginPluginInterface
                    LoginPluginInterface impl_class = (LoginPluginInterface) Class.forName(impl).newInstance();
                    if (impl_class != null) {
                        // The plugin receives its own config in the bundle under
                        // "pdloginpluginconfig", plus the debug module from PDManager's PDInfo,
                        // which must be available at this point.
                        Bundle bundle = new Bundle();
                        PDInfo pdInfo = PDManager.getInstance().getPdInfo();
                        bundle.putSerializable("pdloginpluginconfig", config);
                        impl_class.init(context, pdInfo.getDebugMoudle(), bundle);
                        // Registration happens only after the plugin's init returns; if init
                        // throws, the plugin is not registered.
                        addLoginPluginMaps(pdPluginName.toLowerCase(), impl_class);
                    }
                } catch (ClassNotFoundException ex) {//找不到类
                    // A missing class warns the host by toast and log, then registers the empty
                    // implementation under the same name, so it also receives the lifecycle calls.
                    String einfo = String.format("第三方登录插件[%s]未找到实现,请检查打包配置,默认使用空实现", config.getPDLoginPluginName());
                    Toast.makeText(context, einfo, Toast.LENGTH_SHORT).show();
                    PDLog.e(einfo);
                    LoginPluginInterface impl_class = (LoginPluginInterface) Class.forName(THIRDLOGING_EMPTY_IMPL_CLASSNAME).newInstance();
                    addLoginPluginMaps(pdPluginName.toLowerCase(), impl_class);

                } catch (Exception ex) {//其他异常
                    // Other failures, such as a class that does not implement
                    // LoginPluginInterface, are printed and leave no entry.
                    ex.printStackTrace();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logout reaches every registered plugin, not only the one that signed in. Here and in the
     * forwarders below, plugins are called in HashMap order, and an exception from one plugin
     * stops the rest and propagates to the caller.
     */
    public void logout(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            mLoginPluginMaps.get(key).doLogout(activity);
        }
    }

    public void onPause(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            mLoginPluginMaps.get(key).onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            mLoginPluginMaps.get(key).onResume(activity);
        }

    }

    public void onStop(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            mLoginPluginMaps.get(key).onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            mLoginPluginMaps.get(key).onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            mLoginPluginMaps.get(key).onRestart(activity);
        }
    }

    public void onStart(Activity activity) {
        for (String key : mLoginPluginMaps.keySet()) {
            mLoginPluginMaps.get(key).onStart(activity);
        }
    }

    /**
     * Every plugin receives every result, so each has to pick out its own request codes.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (String key : mLoginPluginMaps.keySet()) {
            mLoginPluginMaps.get(key).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
        for (String key : mLoginPluginMaps.keySet()) {
            mLoginPluginMaps.get(key).onFragmentResult(fragment, requestCode, resultCode, data);
        }
    }

    /**
     * Gives each plugin the login dialog fragment so it can set itself up there.
     */
    public void initThirdOnFragment(DialogFragment fragment) {
        for (String key : mLoginPluginMaps.keySet()) {
            mLoginPluginMaps.get(key).initThirdOnFragment(fragment);
        }
    }

    /**
     * All values are lowercase to match the keys init stores: a config named "Naver" is registered
     * under "naver", the value of NAVER.
     */
    public static class Third_Name {
        public static final String FACEBOOK = "facebook";
        public static final String GOOGLE = "google";
        public static final String TWITTER = "twitter";
        public static final String INS = "ins";
        public static final String VIKI = "viki";
        public static final String VTC = "vtc";
        public static final String WECHAT = "wechat";
        public static final String LINE = "line";
        public static final String NAVER = "naver";
        public static final String GUEST = "guest";
    }


    /**
     * Reads the field directly, keeps config order, and lists only enabled configs whose reserve3
     * is exactly "1".
     */
    public ArrayList<PDMoreLoginBeans> getMoreLoginBeansList() {
        ArrayList<PDMoreLoginBeans> moreLoginBeansList = new ArrayList<PDMoreLoginBeans>();

        for (int i = 0; i < pdLoginPluginConfigs.size(); i++) {
            PDLoginPluginConfig config = pdLoginPluginConfigs.get(i);
            // A null or empty reserve3 becomes "", so the equals check below cannot hit null.
            String reserve3 = TextUtils.isEmpty(config.getPDLoginPluginReserve3()) ? "" : config.getPDLoginPluginReserve3();
            //开关没有打开
            if (!config.getPDLoginPluginUsed()) {
                continue;
            }

            //这里判断是否在morelist 里面展示
            if (!reserve3.equals("1")) {
                continue;
            }
            //检测通过
            PDLog.d(pdLoginPluginConfigs.get(i).getPDLoginPluginName() + " 登陆方式会在morelist里面展示");
            String pdLoginPluginName = config.getPDLoginPluginName();
            // Resource names use the config name as spelled, not lowercased. For "line" they are
            // "pd_sdk_morelogin_icon_line" and "pd_sdk_morelogin_name_line".
            String pdLoginPluginIconID = "pd_sdk_morelogin_icon_" + pdLoginPluginName;
            String pdLoginpluginNameID = "pd_sdk_morelogin_name_" + pdLoginPluginName;
            PDMoreLoginBeans moreLoginBeans = new PDMoreLoginBeans(pdLoginPluginIconID, pdLoginPluginName, pdLoginpluginNameID);
            moreLoginBeansList.add(moreLoginBeans);
        }
        return moreLoginBeansList;
    }


    /**
     * Each login forwarder resolves its plugin by constant and calls doLogin. An unregistered
     * provider gets the empty implementation's doLogin instead.
     */
    public void facebookOnLogin(DialogFragment fragment, Bundle mBundle, ThirdLoginCallback callBack) {
        getLoginImpl(Third_Name.FACEBOOK).doLogin(fragment, mBundle, callBack);
    }

    public void googleOnLogin(DialogFragment fragment, Bundle mBundle, ThirdLoginCallback callBack) {
        getLoginImpl(Third_Name.GOOGLE).doLogin(fragment, mBundle, callBack);
    }

    public void twitterOnLogin(DialogFragment fragment, Bundle mBundle, ThirdLoginCallback callBack) {
        getLoginImpl(Third_Name.TWITTER).doLogin(fragment, mBundle, callBack);
    }

    public void insOnLogin(DialogFragment fragment, Bundle mBundle, ThirdLoginCallback callBack) {
        getLoginImpl(Third_Name.INS).doLogin(fragment, mBundle, callBack);
    }

    /**
     * Looks up the VIKI key, "viki".
     */
    public void vkOnLogin(DialogFragment fragment, Bundle mBundle, ThirdLoginCallback callBack) {
        getLoginImpl(Third_Name.VIKI).doLogin(fragment, mBundle, callBack);
    }

    public void vtcOnLogin(DialogFragment fragment, Bundle mBundle, ThirdLoginCallback callBack) {
        getLoginImpl(Third_Name.VTC).doLogin(fragment, mBundle, callBack);
    }

    public void weChatOnLogin(DialogFragment fragment, Bundle mBundle, ThirdLoginCallback callBack) {
        getLoginImpl(Third_Name.WECHAT).doLogin(fragment, mBundle, callBack);
    }

    public void lineOnLogin(DialogFragment fragment, Bundle mBundle, ThirdLoginCallback callBack) {
        getLoginImpl(Third_Name.LINE).doLogin(fragment, mBundle, callBack);
    }

    public void naverOnLogin(DialogFragment fragment, Bundle mBundle, ThirdLoginCallback callBack) {
        getLoginImpl(Third_Name.NAVER).doLogin(fragment, mBundle, callBack);
    }

    /**
     * If the map was never created, or lacks the name, the empty implementation is returned.
     */
    private LoginPluginInterface getLoginImpl(String ImplName) {
        // A fresh empty instance is made on each call and returned unless the map holds the name;
        // the catch also covers a null map.
        LoginPluginInterface mLoginPlugin = new thirdEmptyLoginImpl();
        try {
            if (mLoginPluginMaps.containsKey(ImplName))
                mLoginPlugin = mLoginPluginMaps.get(ImplName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mLoginPlugin;
    }


    /**
     * Only plugins that also implement ThirdSDKUploadUserInfoInterface get the info. An exception
     * from one is logged and ends the loop for the rest.
     */
    public void UploadUserInfo(PDPayUserInfo info) {
        try {
            for (String key : mLoginPluginMaps.keySet()) {
                LoginPluginInterface execute = mLoginPluginMaps.get(key);
                if (execute instanceof ThirdSDKUploadUserInfoInterface) {
                    PDLog.d("find ThirdSDKUploadUserInfoInterface");
                    ((ThirdSDKUploadUserInfoInterface) execute).uploadUserInfo(info);
                }
            }
        } catch (Exception e) {
            PDLog.e("UploadUserInfo error");
            PDLog.e(e);
        }
    }


    /**
     * Calls doshare reflectively, with parameter types Activity, PDShareInfo and OnShareCallback,
     * on the registered object. Any exception is only logged, and this code does not invoke the
     * callback then.
     */
    public void twitterShare(Activity activity, PDShareInfo pdShareInfo, OnShareCallback callback) {
        LoginPluginInterface twitterImpl = getLoginImpl(Third_Name.TWITTER);
        try {
            BaseMethod.invokeMethodOnExistObject(twitterImpl,
                    TWITTER_IMPL_CLASSNAME,
                    "doshare",
                    new Object[]{activity, pdShareInfo, callback},
                    Activity.class, PDShareInfo.class, OnShareCallback.class);
        } catch (Exception ex) {
            PDLog.e("调用twitter 分享失败");
        }
    }

    /**
     * Same reflective share, aimed at the WeChat plugin through WECHAT_IMPL_CLASSNAME.
     */
    public void weChatShare(Activity activity, PDShareInfo pdShareInfo, OnShareCallback callback) {
        LoginPluginInterface twitterImpl = getLoginImpl(Third_Name.WECHAT);
        try {
            BaseMethod.invokeMethodOnExistObject(twitterImpl,
                    WECHAT_IMPL_CLASSNAME,
                    "doshare",
                    new Object[]{activity, pdShareInfo, callback},
                    Activity.class, PDShareInfo.class, OnShareCallback.class);
        } catch (Exception ex) {
            PDLog.e("调用twitter 分享失败");
        }
    }


}

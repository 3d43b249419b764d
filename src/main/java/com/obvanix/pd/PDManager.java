/*
 * Acts as the single process-wide entry point an app uses to start the SDK, open account screens,
 * run payments and forward activity lifecycle events. init stores the context and init info, sets
 * up resources, preferences and the account database, then loads each enabled pay plugin by
 * reflection into a map keyed by plugin name, and reports the outcome through PDReflectResult.
 * Payment, gift-card, product-list and lifecycle calls all go through that map, so
 * setPayPluginConfig has to run before init for any plugin other than the Google default to load.
 * Account screens open PDSDKMainActivity with an integer "content" code in the extras. Game-role
 * data is merged into a shared PDGanmeInfo that setPdGameInfo and most Update methods stamp with
 * the current network state.
 */
package com.obvanix.pd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.UI.Payment.ZlPaymentWebCallBackImpl;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.qrcode.PdQrcode;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayGetProductListInterface;
import com.obvanix.utils.PDPayOOAPInterface;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;
import com.obvanix.utils.SystemUtils.SystemInfo;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PDManager {
	/**
	 * Kept and handed back unchanged; nothing in this class reads it.
	 */
	private Bundle mLoginBundle;
	/**
	 * Set by init and read for the network state, by hideFloatWindow as the initialized check, and
	 * cast to Activity in PDSDKonActivityResult, so init must get an Activity if results are
	 * forwarded.
	 */
	private Context context;
	private Activity mActivity;
	private PDInfo pdInfo;
	/**
	 * Replaced by init and logout with an empty PDGanmeInfo and merged into by the Update methods,
	 * which dereference it and so need init to have run first.
	 */
	private PDGanmeInfo pdGameInfo;
	
	public Bundle getmLoginBundle() {
		return mLoginBundle;
	}

	public void setmLoginBundle(Bundle mLoginBundle) {
		this.mLoginBundle = mLoginBundle;
	}

	/**
	 * Never handed out empty: both the setter and the getter substitute a one-entry list holding
	 * an enabled plugin named Google.
	 */
	private List<PDPayPluginConfig> pdPayPluginConfigs;

	/**
	 * A null or empty list becomes a fresh one-entry Google list; any other list is stored by
	 * reference, so later edits by the caller show up in getPdPayPluginConfig.
	 */
	public void setPayPluginConfig(List<PDPayPluginConfig> pdPayPluginConfigs) {
		if (pdPayPluginConfigs != null && pdPayPluginConfigs.size() >= 1) {
			this.pdPayPluginConfigs = pdPayPluginConfigs;
		} else {
			PDPayPluginConfig pdpc = new PDPayPluginConfig();
			pdpc.setPDPayPluginName("Google");
			pdpc.setPDPayPluginUsed(true);
			List<PDPayPluginConfig> pdpcList = new ArrayList<>();
			pdpcList.add(pdpc);
			this.pdPayPluginConfigs = pdpcList;
		}
	}

	/**
	 * Applies the same Google default lazily and stores it, so repeated calls return the same list
	 * instance.
	 */
	public List<PDPayPluginConfig> getPdPayPluginConfig() {
		if (pdPayPluginConfigs == null || pdPayPluginConfigs.size() < 1) {
			PDPayPluginConfig pdpc = new PDPayPluginConfig();
			pdpc.setPDPayPluginName("Google");
			pdpc.setPDPayPluginUsed(true);
			List<PDPayPluginConfig> pdpcList = new ArrayList<>();
			pdpcList.add(pdpc);
			this.pdPayPluginConfigs = pdpcList;
		}
		return pdPayPluginConfigs;
	}

	/**
	 * Plugin instances keyed by their configured name in its original case; the map stays null
	 * until the first registration, so it is never empty once it exists.
	 */
	private Map<String, PDPayPluginInterface> payPluginMaps;

	/**
	 * The map is created on first use; registering a second plugin under the same name replaces
	 * the earlier one, as HashMap.put does.
	 */
	public void addPayPluginMaps(String PDPayPluginName, PDPayPluginInterface pdPayAu) {
		if (payPluginMaps == null) {
			payPluginMaps = new HashMap<>();
		}
		payPluginMaps.put(PDPayPluginName, pdPayAu);

	}

	/**
	 * Returns null both before any registration and for an unknown name; lookup is case-sensitive,
	 * so "google" does not find a plugin registered as "Google".
	 */
	public PDPayPluginInterface getPayPluginInInterface(String payPluginName) {
		if (payPluginMaps == null) {
			return null;
		}
		if (!payPluginMaps.containsKey(payPluginName)) {
			return null;
		}
		return payPluginMaps.get(payPluginName);
	}
	/**
	 * Writes a static field of PDHttpContants, so the value is global to the process rather than
	 * held by this manager.
	 */
	public void setActivityIP(String activityip){
		PDHttpContants.strActivity = activityip;
	}

	public void setLoginPluginConfig(List<PDLoginPluginConfig> list){
		ThirdManager.getInstance().setLoginPluginConfig(list);
	}

    /**
     * setContext runs before setPdGameInfo because the latter reads the context for the network
     * state. Database and plugin errors are swallowed by inner catches, so only an exception
     * outside them, such as a null initInfo, reaches the outer catch and reports RESULT_CODE_FAIL.
     */
    public void init(Context activity, PDInfo initInfo, OnPDHandleCallback pdHandleCallback) {
        try {
            PDLog.setIsDebug(initInfo.getDebugMoudle());
            PDReflectResult.setHandleCallback(pdHandleCallback);
            setContext(activity);
            setPdInfo(initInfo);
            setPdGameInfo(new PDGanmeInfo());
            ResourcesUtil.init(activity);
            SPUtils.initSPUtils(activity);
            SystemInfo.getInstance().setAppkey(initInfo.getAppKey());

            // Database setup errors are dropped here, so init goes on to third-party and plugin
            // setup and can still report success.
            try {
                if (PDDBManager.getInstance() != null) {
                    //此处操作进入用户信息数据库的初始化，其中有可能会抛出异常
                    PDDBManager.getInstance().init(activity, initInfo.getAppKey());
                }
            } catch (Exception e) {
            }

            ThirdManager.getInstance().init(activity);
            // Plugins load independently: a missing class, failed cast or throwing init only
            // prints a stack trace and skips that entry. An entry needs used set to true and a
            // name longer than one character.
            try {
                List<PDPayPluginConfig> pdppcs = getPdPayPluginConfig();
                for (int i = 0; i < pdppcs.size(); i++) {
                    PDPayPluginConfig currentPdConfig = pdppcs.get(i);
                    String pluginName = currentPdConfig.getPDPayPluginName();
                    if (currentPdConfig.getPDPayPluginUsed() && pluginName != null && pluginName.length() > 1) {
                        // Each enabled plugin is loaded by reflection from its lowercased name;
                        // "Google" becomes com.obvanix.sdk.payplugin.google.Impl.PayAccessImpl,
                        // and the map key keeps the original case.
                        String pluginClassName = String.format("com.obvanix.sdk.payplugin.%s.Impl.PayAccessImpl", pluginName.toLowerCase());
                        try {
                            Class<?> clazz = Class.forName(pluginClassName);
                            if (clazz != null) {
                                PDPayPluginInterface pd = (PDPayPluginInterface) clazz.newInstance();
                                if (pd != null) {
                                    // Each plugin receives its own config entry under the key
                                    // "pdpaypluginconfig" together with the debug flag.
                                    Bundle pdIniutBundle = new Bundle();
                                    pdIniutBundle.putSerializable("pdpaypluginconfig", currentPdConfig);
                                    pd.init(activity, initInfo.getDebugMoudle(), pdIniutBundle);
                                    // Registration happens only after the plugin's init returns
                                    // normally, so a plugin whose init throws is never dispatched
                                    // to.
                                    addPayPluginMaps(currentPdConfig.getPDPayPluginName(), pd);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Reached even if the database or every plugin failed, since those errors are caught
            // above.
            PDReflectResult.callBackInit(ResultCode.RESULT_CODE_SUCCESS);
        } catch (Exception e) {
            PDLog.e(e);
            PDReflectResult.callBackInit(ResultCode.RESULT_CODE_FAIL);
        }
    }

    /**
     * Content code 1001 opens the login screen. args is changed in place, so the caller's Bundle
     * keeps the code afterwards; a null args throws inside the try and is only logged.
     */
    public void login(Context activity, Bundle args) {
        try {
            Intent intent = new Intent(activity, PDSDKMainActivity.class);
            args.putInt("content", 1001);
            intent.putExtras(args);
            activity.startActivity(intent);
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * Takes the same path as login(activity, args, 7).
     */
    public void resetGuest(Context activity, Bundle args){
        try {
            Intent intent = new Intent(activity, PDSDKMainActivity.class);
            args.putInt("content", 1013);//本次是从游客登陆进入
            args.putInt("international_login",7);//为了标识这个是游客 7表示是游客登陆
            intent.putExtras(args);
            activity.startActivity(intent);
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * Shares content code 1013 with resetGuest and forwards loginType under "international_login"
     * without checking its range.
     */
    public void login(Context activity, Bundle args ,int loginType){
        try {
            Intent intent = new Intent(activity, PDSDKMainActivity.class);
            args.putInt("content", 1013);
            args.putInt("international_login",loginType);
            intent.putExtras(args);
            activity.startActivity(intent);
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * Same launch pattern as login, using content code 1012.
     */
    public void bindGuest(Context activity, Bundle args) {
        try {
            Intent intent = new Intent(activity, PDSDKMainActivity.class);
            args.putInt("content", 1012);
            intent.putExtras(args);
            activity.startActivity(intent);
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * Same launch pattern as login, using content code 1014.
     */
    public void unbindGuest(Context activity, Bundle args) {
        try {
            Intent intent = new Intent(activity, PDSDKMainActivity.class);
            args.putInt("content", 1014);
            intent.putExtras(args);
            activity.startActivity(intent);
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * Maps the stored account type to a short login name; an unknown type yields "obvanix", while
     * a missing type or any exception yields an empty string.
     */
    public String UserLoginType(Context activity) {
        try {
            // A null result from getLoginAcc is dereferenced on the next line and lands in the
            // catch below.
            PdAccBean mpAccBean = PDDBManager.getInstance().getLoginAcc();
            if (mpAccBean.getAccountType() == null) {
                PDLog.d("未找到登陆的账号");
                return "";
            } else {
                PDLog.d("数据库里面获得："+mpAccBean.getmUserID());
                PDLog.d("数据库里面获得："+mpAccBean.getmAcc());
                PDLog.d("数据库里面获得："+mpAccBean.getAccountType());
                // A switch on a String compares with equals, so matching is case-sensitive; for
                // example "GP_ACC_TYPE" falls through to the default and returns "obvanix".
                switch (mpAccBean.getAccountType()) {
                    case "gp_acc_type":
                        return "google";
                    case "fb_acc_type":
                        return "facebook";
                    case "cu_acc_type":
                        return "phone";
                    case "tw_acc_type":
                        return "twitter";
                    case "guest_acc_type":
                        return "guest";
                    case "li_acc_type":
                        return "line";
                    case "na_acc_type":
                        return "naver";
                    case "vk_acc_type":
                        return "vk";
                    case "ins_acc_type":
                        return "ins";
                    case "em_acc_type":
                        return "email";
                    case "vtc_acc_type":
                        return "vtc";
                    default:
                        return "obvanix";
                }
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
        return "";
    }


    /**
     * The database logout sits in its own try, so its failure still lets the third-party logout,
     * game-info reset, float-window hiding and callback run. The callback reports
     * RESULT_CODE_SUCCESS with an empty Bundle whatever the database step did.
     */
    public void logout(Activity activity) {
        try {
            if (PDDBManager.getInstance() != null) {
                PDDBManager.getInstance().logout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ThirdManager.getInstance().logout(activity);
        Bundle args = new Bundle();
        // Replaces role data with a fresh instance, which setPdGameInfo restamps with the current
        // network state.
        PDManager.getInstance().setPdGameInfo(new PDGanmeInfo());
        PDManager.getInstance().hideFloatWindow(activity);
        PDReflectResult.callBackLogout(ResultCode.RESULT_CODE_SUCCESS, args);
    }

    /**
     * Every share request goes to ThirdManager.twitterShare, whatever shareInfo contains.
     */
    public void doShare(Activity activity, PDShareInfo shareInfo, OnShareCallback callback) {
        ThirdManager.getInstance().twitterShare(activity, shareInfo, callback);
    }

    /**
     * Uses content code 1003; the Activity overload below opens PDFloatWebActivity instead.
     */
    @Deprecated
    public void usercenter(Context activity, Bundle args) {
        try {
            Intent intent = new Intent(activity, PDSDKMainActivity.class);
            args.putInt("content", 1003);
            intent.putExtras(args);
            activity.startActivity(intent);
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    public void showFloatWindow(Activity activity) {
        PDFloatWindowsManger.showFloatWindow(activity);
    }
    public void showFloatWindow(Activity activity,int floatId) {
        PDFloatWindowsManger.showFloatWindow(activity,floatId);
    }

    /**
     * Checks the stored context rather than the argument, so before init this does nothing even
     * when given a valid activity.
     */
    public void hideFloatWindow(Activity activity){
        if(PDManager.getInstance().getContext()!=null){
            PDFloatWindowsManger.hideFloatWindow(activity);
        }
    }
    /**
     * The tips point is cleared only after startActivity returns without throwing.
     */
    public void usercenter(Activity activity){
        try{
            Intent mLauncher = new Intent(activity, PDFloatWebActivity.class);
            activity.startActivity(mLauncher);
            PDFloatWindowsManger.hideTipsPoint();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    /**
     * Errors from the float window manager are logged here and not passed to the caller.
     */
    public void callTipsPoint() {
        try {
            PDFloatWindowsManger.callTipsPoint();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    public void hideTipsPoint() {
        try {
            PDFloatWindowsManger.hideTipsPoint();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

	/**
	 * With one plugin, payment goes straight to it; with several, a web view picks the channel and
	 * gets the whole map to dispatch into. A null map reports failure, and the map cannot be empty
	 * once created.
	 */
	public void dopay(Context activity, Bundle bundle) {
		if (payPluginMaps == null) {
			PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
		} else if (payPluginMaps.size() == 1) {
			// Runs exactly once, since the map holds a single entry.
			for (String key : payPluginMaps.keySet()) {
				PDPayPluginInterface pd = payPluginMaps.get(key);
				pd.doPay(activity, bundle);
			}
		} else if(payPluginMaps.size()>1){
			//多个则由webview来进行渠道的选择，因此本地支付也要再通过Webview在进行解析和跳转
			PDPayItem pi = (PDPayItem) bundle.getSerializable("pdpayItem");
			// activity is cast to Activity here, so a plain Context fails on this path.
			PDUCPaymentActivity.CreateWebView(activity,new ZlPaymentWebCallBackImpl( (Activity)activity, pi,payPluginMaps));
		}
	}

	/**
	 * Sends the request to every plugin that implements PDPayOOAPInterface, not only the first;
	 * failure is reported only when none of them does.
	 */
	public void dopayGiftCard(Activity activity, Bundle bundle) {
		Boolean isSend  = false;
		if (payPluginMaps == null) {
			PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
		} else {
			for (String key : payPluginMaps.keySet()) {
				PDPayPluginInterface pd = payPluginMaps.get(key);
				if(pd instanceof PDPayOOAPInterface){
					PDLog.d("找到对应的渠道的OOAP模块");
					((PDPayOOAPInterface) pd).doPayOoap(activity,bundle);
					isSend  = true ;
				}
			}
			if (!isSend) {
				PDLog.d("没有找到对应的OOAP实现");
				PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
			}
		}
	}

	public void doStartQRLogin(Context context, Bundle bundle) {
		PdQrcode.PdhandleqrcodeConfirm(context,bundle);
	}
	
	/**
	 * Type 0 merges the base fields and also publishes a pay-user snapshot built from the
	 * argument, not from the merged state. Types 1 and 2 copy only the server and role fields, and
	 * any other value does nothing. For example, type 1 updates roleLevel but leaves balance and
	 * vipLevel as they were.
	 */
	public void updateUserInfo(PDGanmeInfo pdGanmeInfo,int UpdateType){
		switch (UpdateType){
			case 0:{
				UpdateBasePdGanmeInfo(pdGanmeInfo);
				setPDPayUserInfo(pdGanmeInfo);
			}
			break;
			case 2:{
				UpdateCreateRolePdGanmeInfo(pdGanmeInfo);
			}
			break;
			case 1:{
				UpdateLevelUpPdGanmeInfo(pdGanmeInfo);
			}
		}
	}
	/**
	 * Builds a new PDPayUserInfo from thirteen fields of the argument; netState comes from the
	 * argument as given and is not read again from the device.
	 */
	private PDPayUserInfo changeUserInfo2PayUserInfo(PDGanmeInfo pdGanmeInfo){
		PDPayUserInfo pdPayUserInfo = new PDPayUserInfo();
		
		pdPayUserInfo.setBalance(pdGanmeInfo.getBalance());
		pdPayUserInfo.setChannelId(pdGanmeInfo.getChannelId());
		pdPayUserInfo.setChannelOid(pdGanmeInfo.getChannelOid());
		pdPayUserInfo.setGameUid(pdGanmeInfo.getGameUid());
		pdPayUserInfo.setModel(pdGanmeInfo.getModel());
		pdPayUserInfo.setNetState(pdGanmeInfo.getNetState());
		pdPayUserInfo.setPartyName(pdGanmeInfo.getPartyName());
		pdPayUserInfo.setRoleId(pdGanmeInfo.getRoleId());
		pdPayUserInfo.setRolename(pdGanmeInfo.getRolename());
		pdPayUserInfo.setPushInfo(pdGanmeInfo.getPushInfo());
		pdPayUserInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
		pdPayUserInfo.setServerId(pdGanmeInfo.getServerId());
		pdPayUserInfo.setServerName(pdGanmeInfo.getServerName());
		return pdPayUserInfo;
	}
	/**
	 * Publishes the converted snapshot to PDAppInfoUtils first, then uploads it through
	 * ThirdManager.
	 */
	public void setPDPayUserInfo(PDGanmeInfo pdGanmeInfo){
		PDPayUserInfo pdPayUserInfo = changeUserInfo2PayUserInfo(pdGanmeInfo);
		PDAppInfoUtils.getInstance().setPayUserInfo(pdPayUserInfo);
		ThirdManager.getInstance().UploadUserInfo(pdPayUserInfo);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Holder idiom: the instance is created when SingletonHolder is first initialized by
	 * getInstance, and JVM class initialization ensures a single instance across threads.
	 */
	private static class SingletonHolder {
		private static PDManager instance = new PDManager();
	}

	public static PDManager getInstance() {
		return SingletonHolder.instance;
	}

	public PDInfo getPdInfo() {
		return pdInfo;
	}

	public void setPdInfo(PDInfo pdInfo) {
		this.pdInfo = pdInfo;
	}

	public PDGanmeInfo getPdGameInfo() {
		return pdGameInfo;
	}

	/**
	 * Stamps the network state from the stored context on each replacement, so setContext must
	 * come first; a null argument throws on the second line.
	 */
	public void setPdGameInfo(PDGanmeInfo pdGameInfo) {
		this.pdGameInfo = pdGameInfo;
		this.pdGameInfo.setNetState(SystemUtils.getNetState(context));
	}

	/**
	 * Copies ten fields and refreshes the network state; unlike UpdatePdGanmeInfo it leaves
	 * channelId unchanged.
	 */
	public void UpdateBasePdGanmeInfo(PDGanmeInfo pdGanmeInfo) {
		this.pdGameInfo.setServerId(pdGanmeInfo.getServerId());
		this.pdGameInfo.setServerName(pdGanmeInfo.getServerName());
		this.pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
		this.pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
		this.pdGameInfo.setRolename(pdGanmeInfo.getRolename());
		this.pdGameInfo.setBalance(pdGanmeInfo.getBalance());
		this.pdGameInfo.setVipLevel(pdGanmeInfo.getVipLevel());
		this.pdGameInfo.setPartyName(pdGanmeInfo.getPartyName());
		this.pdGameInfo.setPushInfo(pdGanmeInfo.getPushInfo());
		this.pdGameInfo.setChannelOid(pdGanmeInfo.getChannelOid());
		this.pdGameInfo.setNetState(SystemUtils.getNetState(context));
	}
	/**
	 * Copies only the five server and role fields and does not refresh the network state.
	 */
	public void UpdateCreateRolePdGanmeInfo(PDGanmeInfo pdGanmeInfo){
		this.pdGameInfo.setServerId(pdGanmeInfo.getServerId());
		this.pdGameInfo.setServerName(pdGanmeInfo.getServerName());
		this.pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
		this.pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
		this.pdGameInfo.setRolename(pdGanmeInfo.getRolename());
	}
	/**
	 * Copies the same five fields as UpdateCreateRolePdGanmeInfo.
	 */
	public void UpdateLevelUpPdGanmeInfo(PDGanmeInfo pdGanmeInfo){
		this.pdGameInfo.setServerId(pdGanmeInfo.getServerId());
		this.pdGameInfo.setServerName(pdGanmeInfo.getServerName());
		this.pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
		this.pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
		this.pdGameInfo.setRolename(pdGanmeInfo.getRolename());
	}
	/**
	 * Full merge of the ten base fields plus channelId, followed by a fresh network state;
	 * updateUserInfo does not call it.
	 */
	public void UpdatePdGanmeInfo(PDGanmeInfo pdGanmeInfo) {
		this.pdGameInfo.setServerId(pdGanmeInfo.getServerId());
		this.pdGameInfo.setServerName(pdGanmeInfo.getServerName());
		this.pdGameInfo.setRoleId(pdGanmeInfo.getRoleId());
		this.pdGameInfo.setRoleLevel(pdGanmeInfo.getRoleLevel());
		this.pdGameInfo.setRolename(pdGanmeInfo.getRolename());
		this.pdGameInfo.setBalance(pdGanmeInfo.getBalance());
		this.pdGameInfo.setVipLevel(pdGanmeInfo.getVipLevel());
		this.pdGameInfo.setPartyName(pdGanmeInfo.getPartyName());
		this.pdGameInfo.setPushInfo(pdGanmeInfo.getPushInfo());
		this.pdGameInfo.setChannelOid(pdGanmeInfo.getChannelOid());
		this.pdGameInfo.setChannelId(pdGanmeInfo.getChannelId());
		this.pdGameInfo.setNetState(SystemUtils.getNetState(context));
	}
	
	/**
	 * These lifecycle forwards iterate the registered pay plugins, if any; pay plugins are called
	 * before ThirdManager.
	 */
	public void PDSDKonResume(Activity activity){
		for (String key : payPluginKeys()) {
			PDPayPluginInterface pd = payPluginMaps.get(key);
			pd.onResume(activity);
		}
		ThirdManager.getInstance().onResume(activity);
	}
	public void PDSDKonPause(Activity activity){
		for (String key : payPluginKeys()) {
			PDPayPluginInterface pd = payPluginMaps.get(key);
			pd.onPause(activity);
		}
		ThirdManager.getInstance().onPause(activity);
	}
	public void PDSDKonStop(Activity activity){
		for (String key : payPluginKeys()) {
			PDPayPluginInterface pd = payPluginMaps.get(key);
			pd.onStop(activity);
		}
		ThirdManager.getInstance().onStop(activity);
	}
	public void PDSDKonDestroy(Activity activity){
		for (String key : payPluginKeys()) {
			PDPayPluginInterface pd = payPluginMaps.get(key);
			pd.onDestroy(activity);
		}
		ThirdManager.getInstance().onDestroy(activity);
	}
	public void PDSDKonRestart(Activity activity){
		for (String key : payPluginKeys()) {
			PDPayPluginInterface pd = payPluginMaps.get(key);
			pd.onRestart(activity);
		}
		ThirdManager.getInstance().onRestart(activity);
	}
	public void PDSDKonStart(Activity activity){
		for (String key : payPluginKeys()) {
			PDPayPluginInterface pd = payPluginMaps.get(key);
			pd.onStart(activity);
		}
		ThirdManager.getInstance().onStart(activity);
	}
	/**
	 * The context stored at init is cast to Activity for every plugin and for ThirdManager, so a
	 * non-Activity context throws ClassCastException here.
	 */
	public void PDSDKonActivityResult(int requestCode, int resultCode, Intent data){
		for (String key : payPluginKeys()) {
			PDPayPluginInterface pd = payPluginMaps.get(key);
			pd.onActivityResult((Activity)context,requestCode, resultCode, data);
		}
		ThirdManager.getInstance().onActivityResult((Activity)context,requestCode, resultCode, data);
	}
	
	/**
	 * Each OOAP-capable plugin gets its own PDPayUserInfo built from pdGI; the stored pdGameInfo
	 * is neither read nor updated.
	 */
	public void PDOnGameStarted(Activity activity,PDGanmeInfo pdGI){
		for (String key : payPluginKeys()) {
			PDPayPluginInterface pd = payPluginMaps.get(key);
			if(pd instanceof PDPayOOAPInterface){
				PDLog.d("找到对应的OOAP处理方式");
				((PDPayOOAPInterface)pd).doStartGame(activity,changeUserInfo2PayUserInfo(pdGI));
			}
		}
	}

	/**
	 * The same callback is handed to every plugin that implements PDPayGetProductListInterface;
	 * the failure message is sent only when none was found.
	 */
	public void PDGetProductlist(Activity activity,String productType,PDPayProductListCallback pdpProductListCallback){
		Boolean isSended = false;
		for (String key : payPluginKeys()) {
			PDPayPluginInterface pd = payPluginMaps.get(key);
			if(pd instanceof PDPayGetProductListInterface){
				PDLog.d("找到对应的渠道获取商品列表的信息");
				((PDPayGetProductListInterface)pd).handleProductList(activity,productType,pdpProductListCallback);
				isSended = true;
			}
		}
		if(!isSended){
			pdpProductListCallback.onProductListFailed("没有找到对应的渠道支付处理");
		}
	}

	/**
	 * Lets the loops above run zero times before any plugin has registered, instead of
	 * dereferencing a null map.
	 */
	private Iterable<String> payPluginKeys() {
		return payPluginMaps == null ? new ArrayList<String>() : payPluginMaps.keySet();
	}

	/**
	 * These setters write process-wide static state in PDHttpContants, and no URL is checked here.
	 */
	public void PDSetDebugAccountURL(String accountUrl){
		PDHttpContants.PDSetAccountDebugUrl(accountUrl);
	}

	public void PDSetDebugUserCenterURL(String userCenterUrl){
		PDHttpContants.PDSetUserCenterDebugUrl(userCenterUrl);
	}


	public void PDSetDebugBillingURL(String billingUrl){
		PDHttpContants.PDSetBillingDebugUrl(billingUrl);
	}
	public void PDSetDebugPaymentWebURL(String paymentWebUrl){
		PDHttpContants.PDSetPaymentPluginDebugUrl(paymentWebUrl);
	}
}

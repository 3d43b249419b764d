/*
 * Forwards game milestones to AppsFlyer analytics. init starts AppsFlyer with the channel key. It
 * then parses the af_eventpoint JSON into static tables: a map from game event ids to AppsFlyer
 * event names, plus lists of levels, retention days and online minutes. It also schedules the
 * online-minute events. Later host calls look up these tables: onPrintAdGameEvent maps game
 * events, doSetExtData handles level-ups, gameStarted checks retention days against the
 * first-login time that onCallAnysis stores, and onCallAnysis and pay send purchase and order
 * events. One-time events are guarded by shared-preference keys, and events are dropped while no
 * activity is held.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * <设备分析插件接入类>
 */
public class appsflyer implements ThirdPluginlAccessible, AnalysisAccessible {

	//首次登录时间
	public static final String FIRSTLOGINTIMEKEY = "pd_appsflyer_first_time";
	/**
	 * The presence of one of these preference keys marks a one-time event as sent. REMAIN_PREX_SP
	 * plus a day count, such as pd_appsflyer_remain_7, is the key that checkForRemain builds, and
	 * it equals the matching REMAIN_n constant.
	 */
	public static final String FIRSTPAYKEY = "pd_appsflyer_first_pay_flag";
	public static final String REMAIN_PREX_SP="pd_appsflyer_remain_";
	public final static String REMAIN_2="pd_appsflyer_remain_2";
	public final static String REMAIN_3="pd_appsflyer_remain_3";
	public final static String REMAIN_7="pd_appsflyer_remain_7";
	public final static String REMAIN_14="pd_appsflyer_remain_14";
	public final static String REMAIN_30="pd_appsflyer_remain_30";

	//appflyer的参数配置常量
	private static final String REMOTE_PREX="remote_";//远程参数 字段前缀
	private static final String PREDICTION_PREX="prediction_";//预测事件 字段前缀
	private static final String PREDICTION_FALSE_END="_false";//预测
	public static final String AF_LEVEL_UP="AF_Level_";  // AF_Level_10
	public static final String AF_CREATE_ORDER="AF_ORDER";
	public static final String AF_FIREST_LOGIN="AF_REGISTER";
	public static final String AF_LOGIN="AF_LOGIN";
	public static final String AF_PURCHASE="AF_PURCHASE";  //付费
	public static final String AF_ONLINE="AF_ONLINE_MINUTE_";  //在线时长
	public static final String AF_FIRST_PURCHASE="AF_FIRSTPAY";  //首次付费
	/**
	 * checkForRemain builds retention event names as prefix, day and suffix; for example, day 7
	 * gives AF_REMAIN_7DAYS, which equals AF_REMAIN_7.
	 */
	public static final String AF_REMAIN_PREX="AF_REMAIN_";
	public static final String AF_REMAIN_SUBX="DAYS";
	public static final String AF_REMAIN_2="AF_REMAIN_2DAYS";
	public static final String AF_REMAIN_3="AF_REMAIN_3DAYS";
	public static final String AF_REMAIN_7="AF_REMAIN_7DAYS";
	public static final String AF_REMAIN_14="AF_REMAIN_14DAYS";
	public static final String AF_REMAIN_30="AF_REMAIN_30DAYS";
	/**
	 * Millisecond values for 5, 30 and 1 minutes; for example, 5 × 60000 = 300000.
	 */
	private static final Long FIVE_MIN = 300000L;
	private static final Long THIRTY_MIN = 1800000L;
	private static final Long MIN = 60000L;


	/**
	 * These collections are static; init refills the lists from the config.
	 */
	private static HashMap<String,String> mAppsflyersGameEventMap = new HashMap<>();
    private static ArrayList<String> mAFLevelList = new ArrayList<>();
	private static ArrayList<String> mAFRemainList = new ArrayList<>();
    private static ArrayList<String> mAFOnLineList = new ArrayList<>();


	/**
	 * Set by init and used for sending events and for the preference writes in checkForRemain and
	 * onCallAnysis.
	 */
	private Activity mActivity;
	String af_eventpoint;
	/**
	 * Read from the channel params at the end of init, and sent as af_currency in order and
	 * purchase events; it stays empty if init returned early on a parse error.
	 */
	String af_currency = "";
	@Override
	public void init(Activity context, PlatformConfig platformConfig) {
		PlatformLog.d("appsflyer init ->start");
		mActivity = context;
		String appskey =  PlatformConfig.getChannelParam("pd_appslfyer_key");
		AppsFlyerLib.getInstance().setDebugLog(true);
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> map) {
				PlatformLog.d("appsflyer onInstallConversionDataLoaded here");
			}

			@Override
			public void onInstallConversionFailure(String s) {
				PlatformLog.d("appsflyer onInstallConversionFailure "+s);

			}

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {
				PlatformLog.d("appsflyer onInstallConversionFailure ");

			}

			@Override
			public void onAttributionFailure(String s) {
				PlatformLog.d("appsflyer onAttributionFailure ");
			}
		};

		// The conversion listener above only logs the attribution callbacks it receives.
		AppsFlyerLib.getInstance().init(appskey, conversionListener, context);
		AppsFlyerLib.getInstance().startTracking(context.getApplication());
		af_eventpoint =  PlatformConfig.getChannelParam("af_eventpoint");
		if(TextUtils.isEmpty(af_eventpoint)){
			PlatformLog.d("appsflyer 打点信息没有配置");

		}

		try {
			// Expected shape: an "event" object mapping game ids to AppsFlyer names, and a "level"
			// string, both required, plus optional comma-separated "remain" and "online" strings.
			// An empty or malformed value throws here, and the catch returns from init, so the
			// online timer does not start and af_currency is not read.
			JSONObject jsonObject = new JSONObject(af_eventpoint);
			JSONObject eventObj = jsonObject.getJSONObject("event");

			Iterator<String> keyIter = eventObj.keys();
			String key;
			String value;
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = eventObj.getString(key);
				PlatformLog.d("appsflyers 列表 gameevent:"+key+"--appsflyersevnet :"+value);
                // The map is static and is never cleared, so a repeated init overwrites keys that
                // match and keeps all the others.
                mAppsflyersGameEventMap.put(key,value);
			}
			//levellist
			String leveljson = jsonObject.getString("level");

			// Entries are trimmed and kept as strings, and doSetExtData compares the trimmed
			// RoleLevel text against them; for example, "10, 20" gives "10" and "20".
			String[] levelArray = leveljson.split(",");
			// the lists are static: a second init starts them afresh instead of repeating each entry
			mAFLevelList.clear();
			mAFRemainList.clear();
			mAFOnLineList.clear();
			for (String s : levelArray) {
				mAFLevelList.add(s.trim());
			}

			//reminList 留存
			String remainJson = jsonObject.optString("remain");
			String[] remainArray = remainJson.split(",");
			// An absent or empty remain value falls back to days 2, 3, 7, 14 and 30.
			if(TextUtils.isEmpty(remainJson)){
				mAFRemainList.add("2");
				mAFRemainList.add("3");
				mAFRemainList.add("7");
				mAFRemainList.add("14");
				mAFRemainList.add("30");
				}else {
				for (String s : remainArray) {
					mAFRemainList.add(s.trim());
				}
			}

			PlatformLog.d("af remain list :"+mAFRemainList.toString());
			//onlineList
			String onlineJson = jsonObject.optString("online");
			String[] onlineArray = onlineJson.split(",");
			// Without an online value, the defaults are 5 and 30 minutes.
			if(TextUtils.isEmpty(onlineJson)){
				mAFOnLineList.add("5");
				mAFOnLineList.add("30");

			}else {
				for (String s : onlineArray) {
					mAFOnLineList.add(s.trim());
				}
			}

			PlatformLog.d("af online list :"+mAFOnLineList.toString());
		} catch (Exception e) {
			PlatformLog.e("appsflyers 打点信息解析出错");
			return;
		}
		//开启计时器
		startOnlineLoginTimer();
		af_currency =  PlatformConfig.getChannelParam("af_currency");
		if(TextUtils.isEmpty(af_currency)){
			PlatformLog.d("appsflyer 没有配置币种信息");
		}

		PlatformLog.d("appsflyer init ->end");
	}

	private void startOnlineLoginTimer() {
		PlatformLog.d("start Online check");
		// Every delay is posted to the main looper and counts from the moment init runs; nothing
		// cancels these posts.
		Handler handler = new Handler(Looper.getMainLooper());
		if(mAFOnLineList.size() == 0){
			PlatformLog.d("Online list is empty ");
			return;
		}
		for(final String online : mAFOnLineList){
			PlatformLog.d("add af Online event :"+online);
			// Minutes are scaled to milliseconds; for example, "30" gives 30 × 60000 = 1800000 ms.
			// A non-numeric entry makes parseLong throw out of init.
			Long time = Long.parseLong(online.trim())*MIN;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Each runnable fires once, so the event is sent only if the app is in the
					// foreground when the delay ends; otherwise that threshold is skipped for this
					// run.
					if (SystemUtils.isAppOnForeground(mActivity)) {
					  printAppsflyerEvent(AF_ONLINE+online,new HashMap<String, Object>());
                    }
				}
			} , time);
		}


	}

	@Override
	public void login(Activity context, boolean autoswitch) {

	}

	@Override
	public void logout(Activity context) {


	}

	@Override
	public void switchUser(Activity context) {


	}

	@Override
	public void exit(Activity context) {

	}

	@Override
	public boolean apiAvailable(int apiType) {
		return false;
	}

	@Override
	public void floatWindow(Activity context, boolean isShow, int toolBarPlace, int i1) {


	}

	@Override
	public void userCenter(Activity context) {


	}

	@Override
	public void resourceClear(Activity context) {


	}

	@Override
	public void serviceCenter(Activity context) {


	}

	@Override
	public void zdcCenter(Activity context) {


	}

	@Override
	public void extCommonAPI(Activity context, Bundle extInfo) {


	}

	@Override
	public boolean payHistory(Activity context) {

		return false;
	}



	@Override
	public void onResume(Activity context) {

	}

	@Override
	public void onPause(Activity context) {

	}

	@Override
	public void onDestroy(Activity context) {

	}

	@Override
	public void onRestart(Activity context) {

	}

	@Override
	public void onStart(Activity context) {

	}

	@Override
	public void onStop(Activity context) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {


	}

	@Override
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {


	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {


	}


	@Override
	public void onNewIntent(Intent intent) {


	}

	@Override
	public void gameStarted(Activity context,ChannelGameInfo cgameInfo) {

		PlatformLog.d("appsflyers gameStarted ->start");

		// Retention is checked every time the game starts, and a day that was already reported is
		// skipped through its preference key.
		checkForRemain(context);
		PlatformLog.d("appsflyers gameStarted ->start");

	}

	private void checkForRemain(Activity context) {
		// This is 0 when no first login was recorded, which puts the start at the epoch, so every
		// listed day qualifies.
		Long firsttime = ((Long)PlatformPropertySP.GetValueFormSP(context, FIRSTLOGINTIMEKEY, 0L)).longValue();
		if(mAFRemainList.size() == 0){
				PlatformLog.d("remain list is empty ");
				return;
			}

		Calendar calendar_first = Calendar.getInstance();
		for(String day_key : mAFRemainList){
			// Each entry must be an integer; a non-numeric entry throws NumberFormatException out
			// of gameStarted.
			int day = Integer.parseInt(day_key);
			Calendar calendar_now = Calendar.getInstance();  //当前登录时间
			//把小时数变为0
			calendar_now.set(Calendar.HOUR_OF_DAY, 0);
			calendar_now.set(Calendar.MINUTE, 0);
			calendar_now.set(Calendar.SECOND, 0);
			// calendar_now becomes the start of tomorrow: the hour, minute and second are zeroed,
			// then one day is added.
			calendar_now.add(Calendar.DATE, 1);  //时间加一天 ， 目标天数的0点时间
			// Reset on every pass so that day offsets from earlier entries do not add up.
			calendar_first.setTimeInMillis(firsttime);

			//添加第n天
			calendar_first.add(Calendar.DATE, day);
			//如果calendar_now 比 calendar_first 大，即是 当前时间大于 首次加入时间，则表示进入了一个新的1天。
			boolean is_addone = calendar_now.after(calendar_first);
			// Example: first login on day D at 15:00, with day 2. The target is D+2 at 15:00. On
			// D+1, tomorrow's midnight is D+2 00:00, which is not after the target. On D+2 it is
			// D+3 00:00, so the event fires at any hour of calendar day D+2.
			if (is_addone) {
				PlatformLog.d("满足留存的打点要求 days :"+day);
				String event_remain = AF_REMAIN_PREX+day_key+AF_REMAIN_SUBX;
				if(!PlatformPropertySP.HasKeyFormSP(context, REMAIN_PREX_SP+day_key)){
					printAppsflyerEvent(event_remain,new HashMap<String, Object>());
					PlatformLog.d("set appsflyers :"+event_remain +" successed");
					// The flag is written through mActivity rather than context, and it marks the
					// day as reported so that later starts skip it.
					PlatformPropertySP.SetValueFormSP(mActivity, REMAIN_PREX_SP+day_key, "1");
				}else {
					PlatformLog.d("appsflyers "+event_remain+" already upload");
				}
			}



		}
	}


	@Override
	public void pay(Activity context, String callbackInfo, GoodsItem extInfo) {
		PlatformLog.d("appsflyers pay start");
		if (extInfo != null) {
			double goodsPrice = extInfo.getGoodsPrice();
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The price is rounded half up to two decimals and stored as a string; for example,
			// 1.5 gives "1.50". Rounding applies to the exact binary value of the double.
			eventValue.put("af_revenue", new BigDecimal(goodsPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			eventValue.put("af_currency", af_currency);
			eventValue.put("af_quantity", "1");
			printAppsflyerEvent(AF_CREATE_ORDER,eventValue);
		}else {
			PlatformLog.d("appsflyer goodsItem 的数据不为GoodsItem类型，无法提取数据，不上传");
		}
		PlatformLog.d("firebase pay end");
	}

	@Override
	public String doSetExtData(Activity context, String extData, String dataType) {
			PlatformLog.d("appsflyers doSetExtData start data:"+extData+"type :"+dataType);
			// Only RoleLevelUp data is examined. Other types fall through and return null, while a
			// parse failure returns an empty string.
			if(dataType.equals("RoleLevelUp")) {
				PlatformLog.d("check update for level list");
				String level;
				try {
					JSONObject jsonObject = new JSONObject(extData);
					level = jsonObject.getString("RoleLevel").trim();
					int level_int = Integer.parseInt(level);
					// Levels up to 30 are sent only if they are in the level list. Above 30, every
					// multiple of ten is sent; for example, 40 and 50 are sent but 45 is not.
					if(level_int<=30) { //小于30级的 检测特殊list
						if (mAFLevelList.contains(level)){
							PlatformLog.d("find af upload level ,do upload");
							printAppsflyerEvent(AF_LEVEL_UP+level,new HashMap<String, Object>());
						}else {
							PlatformLog.d("level dont need upload");
						}

					}else { //大于30 ,每次实10的倍数 时候，打点
						if(level_int%10==0){
							PlatformLog.d("find F upload level :"+level_int);
							printAppsflyerEvent(AF_LEVEL_UP+level,new HashMap<String, Object>());
						}
						else {
							PlatformLog.d("af level dont 10X update need upload");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					PlatformLog.d("appsflyers 解析levelup 数据失败");
					return "";
				}
			}

		return null;
	}

	@Override
	public void onPrintAdGameEvent(Activity context, String gameEventId, String gameEventParam) {
		PlatformLog.d("appsflyers onPrintAdGameEvent start evenid: "+gameEventId);
		// Game event ids that are not in the af_eventpoint map are ignored, and a match sends the
		// mapped AppsFlyer name with no values.
		if(mAppsflyersGameEventMap.containsKey(gameEventId)) {
			PlatformLog.d("找到对应的eventID："+gameEventId);
			printAppsflyerEvent(mAppsflyersGameEventMap.get(gameEventId),new HashMap<String, Object>());
		}else {
			PlatformLog.d("对应ID不需要上传appsflyers");
		}

	}


	@Override
	public void onCallAnysis(int type, Object obj) {

		PlatformLog.d("appsflyer onCallAnysis! code :"+type);
		// Type 0 is a completed payment that carries a GoodsItem, and type 1 is a login; other
		// types do nothing.
		if (0 == type) {
			if (obj instanceof GoodsItem) {
				GoodsItem goodsItem = (GoodsItem) obj;
				// 支付回调
				double payAmount = goodsItem.getGoodsPrice();
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", new BigDecimal(payAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
				eventValue.put("af_currency", af_currency);
				eventValue.put("af_quantity","1");

				// AF_FIRSTPAY is sent once, guarded by FIRSTPAYKEY until that preference is
				// cleared. AF_PURCHASE below is sent on every payment with the same values.
				if(!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTPAYKEY)) { //是否首次上传
					PlatformLog.d("处理支付回调的AppsFlyer打点");
					PlatformLog.d("第一次支付需要打点");
					printAppsflyerEvent(AF_FIRST_PURCHASE,eventValue);
					PlatformPropertySP.SetValueFormSP(mActivity,FIRSTPAYKEY,"1");
				}else {
					PlatformLog.d("已经上传过了,不再上传打点");
				}
				printAppsflyerEvent(AF_PURCHASE,eventValue);


			} else {
				PlatformLog.d("appsflyer onCallAnysis 的数据不为GoodsItem类型，无法提取数据，不上传");
			}

		}else if(1 == type){ //注册 登录回调
			// AF_LOGIN is sent on every login. The first login also sends AF_REGISTER and stores
			// the time from which checkForRemain counts retention days.
			printAppsflyerEvent(AF_LOGIN,new HashMap<String, Object>());
			if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTLOGINTIMEKEY)) {
				Long firsttime = System.currentTimeMillis();
				PlatformLog.d("appsflyers set firstlogin time :" + firsttime);
				printAppsflyerEvent(AF_FIREST_LOGIN,new HashMap<String, Object>());
				PlatformPropertySP.SetValueFormSP(mActivity,FIRSTLOGINTIMEKEY,firsttime);
			}
		}
	}

	private void printAppsflyerEvent(String eventName, Map<String, Object> eventValue){
		PlatformLog.d("appsflyers printevent ："+eventName);
		// Events sent before init, while mActivity is still null, are dropped and not queued.
		if(mActivity!=null) {
			AppsFlyerLib.getInstance().trackEvent(mActivity, eventName, eventValue);
		}
	}


}

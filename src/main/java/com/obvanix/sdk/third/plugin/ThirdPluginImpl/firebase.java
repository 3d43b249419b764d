/*
 * Forwards game and SDK callbacks to Firebase Analytics as named events, with the names and
 * triggers taken from the channel parameter "fb_eventpoint". init must run first: it stores the
 * activity, gets the analytics instance, starts an asynchronous Remote Config fetch, fills the
 * static event map and the level, retention-day and online-minute lists, and then schedules the
 * online timers. Later callbacks (onCallAnysis, gameStarted, pay, doSetExtData,
 * onPrintAdGameEvent) read that shared state and all report through printFirebaseEvent, which logs
 * an error and drops the event while the analytics instance is unset. Events that should fire once
 * per install are guarded by shared-preference keys that are written right after logging.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class firebase implements ThirdPluginlAccessible, AnalysisAccessible {

    private Activity mActivity;
    /**
     * Maps a game event id, a key of the config's "event" object, to the Firebase event name sent
     * for it; static, so every instance shares it and init clears it.
     */
    private static HashMap<String ,String> mFirebaseGameEventMap = new HashMap<>();
    /**
     * Level numbers, kept as trimmed text, that trigger a level_up_ event at or below level 30;
     * doSetExtData matches them by exact string.
     */
    private static ArrayList<String> mFirebaseLevelList = new ArrayList<>();
    /**
     * Retention day counts as text; checkForRemain parses each one and reports "remain_" plus the
     * same text.
     */
    private static ArrayList<String> mFBRemainList = new ArrayList<>();
    /**
     * Online durations in minutes as text; each one schedules a single delayed event at init.
     */
    private static ArrayList<String> mFBOnLineList = new ArrayList<>();


    private static final String PREDICTION_PREX = "prediction_";
    private static final String PREDICTION_FALSE_END = "_false";
    private static final String REMOTE_PREX = "remote_";

    public static final String FIRSTLOGINTIMEKEY = "pd_firebase_first_time";//进游戏第一次的时间的sp key
    public final static String FIRSTPAYKEY = "pd_firebase_first_pay_flag";
    public static final String FB_REGISTER = "register";//注册
    public static final String FB_LOGIN = "login";//登录
    public static final String FB_CREATE_ORDER = "create_order";

    public static final String FB_REMAIN_2 = "remain_2";
    public static final String FB_REMAIN_3 = "remain_3";
    public static final String FB_REMAIN_7 = "remain_7";
    public static final String FB_REMAIN_14 = "remain_14";
    public static final String FB_REMAIN_30 = "remain_30";

    public static final String FB_FIRST_PURCHASE = "first_purchase";
    public static final String FB_PURCHASE = "finish_order";//支付回调成功
    public static final String FB_LEVEL_UP = "level_up_";
    /**
     * The first login is reported under the event name "register".
     */
    public final static String FB_FIREST_LOGIN = "register";
    public final static String FB_ONLINE = "online_minute_";//online_minute_+xxx



    public static final String AF_REMAIN_PREX = "remain_";
    public static final String AF_REMAIN_SUBX = "DAYS";

    /**
     * A day count is appended to this prefix to build the preference key that marks that retention
     * event as sent, e.g. "pd_firebase_remain_7".
     */
    public static final String  REMAIN_PREX_SP = "pd_firebase_remain_";
    public static final String  REMAIN_2 = "pd_firebase_remain_2";
    public static final String  REMAIN_3 = "pd_firebase_remain_3";
    public static final String  REMAIN_7 = "pd_firebase_remain_7";
    public static final String  REMAIN_14= "pd_firebase_remain_14";
    public static final String  REMAIN_30 = "pd_firebase_remain_30";

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private static final Long FIVE_MIN = 5 * 60 * 1000l;
    private static final Long THIRTY_MIN = 30 * 60 * 1000l;
    /**
     * One minute in milliseconds, used to turn configured online minutes into handler delays.
     */
    private static final Long MIN = 1 * 60 * 1000l;


    @Override
    public void onCallAnysis(int TAG, Object data) {
        PlatformLog.d("firebase onCallAnysis!" + "code :" + TAG);

        // TAG 0 is handled as a successful payment and TAG 1 as a login; any other TAG logs
        // nothing.
        if (TAG == 0){
            //检查第一次支付事件
            if (!PlatformPropertySP.HasKeyFormSP(mActivity, FIRSTPAYKEY)) {
                PlatformLog.d("第一次支付需要打点");
                printFirebaseEvent(FB_FIRST_PURCHASE,new Bundle());
                PlatformPropertySP.SetValueFormSP(mActivity, FIRSTPAYKEY,"1");
            }else{
                PlatformLog.d("已经上传过了,不再上传打点");
            }

            PlatformLog.d("firebase 支付打点");
            printFirebaseEvent(FB_PURCHASE,new Bundle());

        }else if (1 == TAG) {
            printFirebaseEvent(FB_LOGIN,new Bundle());

            // The first login stores its timestamp, which checkForRemain later uses as the base
            // date for retention events.
            if(!PlatformPropertySP.HasKeyFormSP(mActivity,FIRSTLOGINTIMEKEY)){
                Long firstTime = System.currentTimeMillis();
                PlatformLog.d("firebase set firstlogin time :" + firstTime);
                printFirebaseEvent(FB_FIREST_LOGIN,new Bundle());
                PlatformPropertySP.SetValueFormSP(mActivity,FIRSTLOGINTIMEKEY,firstTime);

            }

        }

    }

    @Override
    public void init(Activity activity, PlatformConfig platformConfig) {
        PlatformLog.d("firebase init ->start");
        mActivity = activity ;

        //get firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // The remain and online lists are not cleared here, so if the config below is empty or
        // fails to parse they keep whatever an earlier init left in them.
        mFirebaseGameEventMap.clear();
        mFirebaseLevelList.clear();

        // Remote Config starts before the event config is checked, so prediction events are still
        // reported when "fb_eventpoint" is absent.
        initRemoteConfig(platformConfig);

        String confstr = PlatformConfig.getChannelParam("fb_eventpoint");
        if(TextUtils.isEmpty(confstr)){
            PlatformLog.d("firebase 打点信息没有配置");
            // Returning here also skips startOnlineLoginTimer, so no online_minute_ events are
            // scheduled without this config.
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(confstr);
            // getJSONObject and the getString call for "level" below throw when the key is
            // missing, which ends in the catch and leaves the lists empty and the timers
            // unstarted.
            JSONObject map = jsonObject.getJSONObject("event");
            Iterator<String> keys = map.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                String event = map.getString(key);
                PlatformLog.d("firebase 列表 gameevent:" + key  + "--firebaseevnet :" + event);
                mFirebaseGameEventMap.put(key,event);

            }


            String levelstr = jsonObject.getString("level");
            String[] strings = levelstr.split(",");
            // the lists are static: a second init starts them afresh instead of repeating each entry
            mFirebaseLevelList.clear();
            mFBRemainList.clear();
            mFBOnLineList.clear();

            for (String string : strings) {
                String level = string.trim();
                mFirebaseLevelList.add(level);
            }

            // optString yields an empty string for a missing "remain" key, which selects the
            // default days 2, 3, 7, 14 and 30.
            String remainStr = jsonObject.optString("remain");
            String[]  remainArray = remainStr.split(",");

            if(TextUtils.isEmpty(remainStr)){
                mFBRemainList.add("2");
                mFBRemainList.add("3");
                mFBRemainList.add("7");
                mFBRemainList.add("14");
                mFBRemainList.add("30");
            }else{
                for(String day : remainArray){
                    String d = day.trim();
                    mFBRemainList.add(d);
                }


            }
            PlatformLog.d("fb remain list :" + mFBRemainList.toString());

            // A missing "online" key likewise gives the defaults of 5 and 30 minutes.
            String onLineStr = jsonObject.optString("online");
            String[]  onlineArray = onLineStr.split(",");

            if(TextUtils.isEmpty(onLineStr)){
                //默认
                mFBOnLineList.add("5");
                mFBOnLineList.add("30");
            }else{
                for(String time : onlineArray){
                    String d = time.trim();
                    mFBOnLineList.add(d);
                }
            }
            PlatformLog.d("fb online list :" + mFBOnLineList.toString());


        } catch (Exception e) {
            PlatformLog.e("firebase 打点信息解析出错");
            return;
        }

        startOnlineLoginTimer();
        PlatformLog.d("firebase init ->end");


    }

    private void initRemoteConfig(PlatformConfig platformConfig) {
        //获取FB远程配置
        Long fetchTime = 60*60l;
        int debugMode = platformConfig.getDebugMode();
        if (debugMode == 1){
            fetchTime = 60l;
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(fetchTime)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Fetching runs asynchronously; only a successful fetch and activate goes on to report
        // prediction events, and a failure is only left out of the log.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            PlatformLog.d("Config fetchAndActivate onComplete! ");

                            //开始获取判断信息,并打点
                            fetchRemoteConfigInfo();

                        }
                    }
                });



    }

    private void fetchRemoteConfigInfo() {
        //判断是否有匹配.
        PlatformLog.d("fetchRemoteConfigInfo ->start");
        // Reads every active Remote Config value, so keys that come from in-app defaults are
        // scanned as well as fetched ones.
        Map<String,FirebaseRemoteConfigValue> map = mFirebaseRemoteConfig.getAll();

        if(map!= null){
            //返回非空才去检查
            Set<String> keys = map.keySet();
            for (String key : keys) {
                try{

                    FirebaseRemoteConfigValue configValue = map.get(key);

                    String valueStr = configValue.asString();
                    PlatformLog.d("remote key :" + key + " values:"+valueStr);

                    // The prefix check ignores case, but the event is sent under the key exactly
                    // as written.
                    if(key.toLowerCase().startsWith(PREDICTION_PREX)){
                        PlatformLog.d(key + "is perdiction key ,start to uploading event");

                        String uploadkey = key ;

                        // A value of "1" sends the key unchanged; any other value appends
                        // "_false", e.g. key "prediction_x" with value "0" is sent as
                        // "prediction_x_false".
                        if(valueStr.equals("1")){
                            //成功不用放
                        }else{
                            //失败,拼接
                            uploadkey += PREDICTION_FALSE_END;
                        }
                        PlatformLog.d("uploadkey is :" + uploadkey );


                        printFirebaseEvent(uploadkey,new Bundle());


                    }else{
                        PlatformLog.d("remote config key :" + key + " dont need upload event");
                    }




                }catch (Exception e){
                    PlatformLog.e("fetchRemoteConfigInfo error");
                    PlatformLog.e(e);
                }



            }
        }

        PlatformLog.d("fetchRemoteConfigInfo ->end");


    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        PlatformLog.d("firebse gameStarted ->start");
        checkForRemain(activity);

    }

    private void checkForRemain(Activity activity) {
        // With no stored first-login time the default 0 puts the base date at the epoch, so every
        // listed day count passes the check below.
        Long firstLoginTime = (Long) PlatformPropertySP.GetValueFormSP(activity,FIRSTLOGINTIMEKEY,0l);

        if(mFBRemainList.size() == 0){
            PlatformLog.d("remain list is empty ");
            return;
        }

        for(String dayStr : mFBRemainList){

            int days = Integer.parseInt(dayStr);
            Calendar dateTime = Calendar.getInstance();
            Calendar sp1 = Calendar.getInstance();
            dateTime.set(Calendar.HOUR_OF_DAY, 00);
            dateTime.set(Calendar.MINUTE, 00);
            dateTime.set(Calendar.SECOND, 00);
            // The threshold is midnight at the start of tomorrow, local time, so a retention day
            // counts as reached for the whole calendar day on which it falls.
            dateTime.add(Calendar.DATE, 1);//明天零点

            sp1.setTimeInMillis(firstLoginTime);
            sp1.add(Calendar.DATE,days);

            // Example: first login Monday 10:00 with days 2 gives Wednesday 10:00; on Tuesday the
            // threshold, Wednesday 00:00, is not after it, while on Wednesday the threshold,
            // Thursday 00:00, is, so remain_2 fires from Wednesday on.
            if(dateTime.after(sp1)){
                PlatformLog.d("满足留存的打点要求 days :" + days);
                //判断是否已经上传了
                String key = AF_REMAIN_PREX + dayStr;
                // The preference flag makes each retention event fire at most once per install,
                // however often gameStarted runs.
                if(!PlatformPropertySP.HasKeyFormSP(activity, REMAIN_PREX_SP + dayStr)){
                    printFirebaseEvent(key,new Bundle());
                    PlatformLog.d("set appsflyers :" + key + " successed");
                    PlatformPropertySP.SetValueFormSP(mActivity,REMAIN_PREX_SP + dayStr,"1");
                }else{
                    PlatformLog.d("appsflyers " + key + " already upload");

                }

            }

        }

    }

    private void startOnlineLoginTimer() {

        PlatformLog.d("start Online check");
        // Delays run on the main looper and are counted from init, not from gameStarted or login.
        Handler handler=new Handler(Looper.getMainLooper());

        if(mFBOnLineList.size() == 0){
            PlatformLog.d("Online list is empty ");
            return;
        }

        for(String online : mFBOnLineList){

            PlatformLog.d("add fb Online event :" + online);

            Long time = Long.parseLong(online.trim());

            // Example: "5" gives 5 × 60000 = 300000 ms before online_minute_5 is considered.
            Long runTime = time * MIN;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //回调执行部分
                    if (SystemUtils.isAppOnForeground(mActivity)) {
                        printFirebaseEvent(FB_ONLINE + online,new Bundle());
                    }
                }
            }, runTime);


        }

    }

    @Override
    public void pay(Activity activity, String s, GoodsItem goodsItem) {
        //上报订单
        PlatformLog.d("firebase pay start");
        // create_order is logged when payment starts; the matching finish_order comes from
        // onCallAnysis with TAG 0.
        printFirebaseEvent(FB_CREATE_ORDER,new Bundle());

        PlatformLog.d("firebase pay end" );

    }

    @Override
    public String doSetExtData(Activity activity, String extData, String dataType) {
        PlatformLog.d("firebase doSetExtData start" + "data:" + extData + "type :" + dataType);

        //判断开始
        if (dataType.equals("RoleLevelUp")) {
            PlatformLog.d("check update for level list");

            try {
                JSONObject json = new JSONObject(extData);
                String levelstr = json.getString("RoleLevel").trim();

                int level = Integer.parseInt(levelstr);
                // Levels up to 30 fire only when their text is in the configured level list, so
                // "05" does not match an entry of "5"; above 30 every multiple of 10 fires, e.g.
                // 40 sends level_up_40 and 45 sends nothing.
                if(level <= 30){
                    if(mFirebaseLevelList.contains(levelstr)){
                        PlatformLog.d("find firbase upload level ,do upload");
                        printFirebaseEvent(FB_LEVEL_UP + levelstr,new Bundle());

                    }else{
                        PlatformLog.d("level dont need upload");
                    }
                }else{
                    if(level % 10 == 0){
                        PlatformLog.d("find firbase upload level :" + level );
                        printFirebaseEvent(FB_LEVEL_UP + levelstr,new Bundle());
                    }else{
                        PlatformLog.d("fb level dont 10X update need upload");
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.d("firebase 解析levelup 数据失败");
                return "";
            }
        }

        return null;
    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String s, String s1) {
        PlatformLog.d("firebase onPrintAdGameEvent start evenid: " + s );
        // Only game event ids present in the configured map are forwarded, under the Firebase name
        // mapped to them.
        if(mFirebaseGameEventMap.containsKey(s)){
            PlatformLog.d("找到对应的eventID：" + s);

            printFirebaseEvent(mFirebaseGameEventMap.get(s),new Bundle());

        }else{
            PlatformLog.d("对应ID不需要上传firebase");
        }

    }

    /**
     * Every caller passes an empty Bundle, so events carry only their name.
     */
    private void printFirebaseEvent(String name ,Bundle bundle){
        if(mFirebaseAnalytics != null){
            PlatformLog.d("firebase printevent ：" + name);
            mFirebaseAnalytics.logEvent(name,bundle);

        }else{
            PlatformLog.e("mFirebaseAnalytics is null ,check");
        }


    }


    @Override
    public boolean apiAvailable(int apiId) {
        // Reports every api id as unavailable.
        return false;
    }

    @Override
    public void login(Activity activity, boolean autoLogin) {

    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void resourceClear(Activity activity) {

    }

    @Override
    public boolean payHistory(Activity activity) {
        // Always returns false and shows no payment history.
        return false;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void floatWindow(Activity activity, boolean isShow, int x, int y) {

    }


    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {

    }
}

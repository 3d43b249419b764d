/*
 * Forwards every call of the game platform interfaces to static methods of a single channel class,
 * found by its string name and invoked through ClassUtils reflection, so this code holds no
 * compile-time reference to that class. Each method packs its arguments into an Object array plus
 * a parallel list of parameter classes that must match the target method's signature position by
 * position. Void methods discard the call's result and catch nothing, while every value-returning
 * method casts the result inside try/catch and falls back to a fixed default. The only state is
 * the class-name constant; init additionally hands its callback to ReflectResultFromChannel.
 */
package com.obvanix.sdk.game.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.ReflectResultFromChannel;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.GameHandleAble;
import com.obvanix.sdk.game.platform.interfaces.GameLifeCycleAble;
import com.obvanix.sdk.game.platform.interfaces.GamePluginVoiceAble;
import com.obvanix.sdk.game.platform.interfaces.GameTestable;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.game.platform.tools.ClassUtils;

import java.util.Map;

/**
 * Implements four interfaces with one uniform forwarding pattern, so adding an interface method
 * means adding one more reflective call whose method name and parameter classes match the channel
 * class exactly.
 */
public class GameHandleImpl implements GameHandleAble, GameLifeCycleAble, GameTestable, GamePluginVoiceAble {


    /**
     * Fully qualified name used by every call in this class; since nothing checks it at compile
     * time, moving or renaming the channel class only shows up at runtime.
     */
    private static final String className = "com.obvanix.sdk.channel.platform.PlatformChannel";


    @Override
    public void init(Activity activity, boolean logined, OnGameHandleCallback callback) {

        // The callback is passed to ReflectResultFromChannel before the reflective init call
        // starts; no other method here takes a callback, so this is the only place one is
        // supplied.
        ReflectResultFromChannel.setHandleCallback(callback);
        // Boolean.TYPE declares a primitive boolean parameter on the target, so the autoboxed
        // logined value in the array is matched against boolean, not Boolean.
        ClassUtils.invokeStaticMethod(className, "init", new Object[]{activity, logined}, Activity.class, Boolean.TYPE);

    }


    @Override
    public void login(Activity activity, boolean logintype) {

        // Same argument shape as init but without a callback; login results, if any, are not
        // returned here because the call's result is discarded.
        ClassUtils.invokeStaticMethod(className, "login", new Object[]{activity, logintype}, Activity.class, Boolean.TYPE);

    }

    @Override
    public void loginWithType(Activity activity, String logintype,boolean force) {
           // Argument order is activity, string type, then force as a primitive boolean; the array
           // and the class list must stay in that same order.
           ClassUtils.invokeStaticMethod(className, "loginWithType", new Object[]{activity, logintype,force}, Activity.class,String.class, Boolean.TYPE);
    }

    @Override
    public void gameStarted(Activity activity, GameInfo gameInfo) {

        // GameInfo is flattened into fifteen values after the activity: ten strings, balance and
        // vipLevel as primitive ints, rolecreatetime as a boxed Long, then two extra strings.
        // Adding or reordering a getter means editing both lists at the same position. A null
        // gameInfo throws before the reflective call is made, and nothing here catches it.
        ClassUtils.invokeStaticMethod(className, "gameStarted", new Object[]{activity, gameInfo.getChannelOid(), gameInfo.getToken(), gameInfo.getGameUid(), gameInfo.getRoleId(), gameInfo.getRoleLevel(), gameInfo.getServerId(), gameInfo.getServerName(), gameInfo.getGameName(), gameInfo.getPartyName(), gameInfo.getPushInfo(), gameInfo.getBalance(), gameInfo.getVipLevel(), gameInfo.getRolecreatetime(), gameInfo.getExinfo1(), gameInfo.getExinfo2()},
                Activity.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE, Long.class, String.class, String.class);

    }

    @Override
    public void getHost(Activity activity) {

        // Any value the channel method returns is discarded, so whatever host data it produces
        // cannot reach the caller through this method.
        ClassUtils.invokeStaticMethod(className, "getHost", new Object[]{activity}, Activity.class);

    }

    @Override
    public void verifyToken(String json,Map<String, String> memu) {

        // Map.class is the raw type, so the target must declare a plain Map parameter; the generic
        // type is not part of the lookup.
        ClassUtils.invokeStaticMethod(className, "verifyToken", new Object[]{json,memu},String.class, Map.class);

    }

    @Override
    public void goodsData(Activity activity) {

        ClassUtils.invokeStaticMethod(className, "goodsData", new Object[]{activity},Activity.class);

    }

    @Override
    public boolean apiAvailable(int apiCode) {

        try {
            // The result is unboxed straight to boolean, so a null or non-Boolean result throws
            // inside the try and yields false, exactly as a failed call does. Unlike the other
            // value-returning methods, this one prints no stack trace.
            return (boolean) ClassUtils.invokeStaticMethod(className, "apiAvailable", new Object[]{apiCode},Integer.TYPE);
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public void payHistoryActivity(Activity activity) {

        ClassUtils.invokeStaticMethod(className, "payHistoryActivity",  new Object[]{activity},Activity.class);

    }

    @Override
    public void payHistory(Activity activity, int limit, int offset) {

        // limit and offset are boxed into the array but declared as Integer.TYPE, so the target
        // must take two primitive ints after the activity.
        ClassUtils.invokeStaticMethod(className, "payHistory", new Object[]{activity, limit, offset},Activity.class, Integer.TYPE,  Integer.TYPE);

    }

    @Override
    public void pay(Activity activity, Goods goods, String exInfo) {

        // Goods is flattened into eight values plus exInfo: four strings, price as primitive
        // double, icon and description strings, type as primitive int, then exInfo. A null goods
        // throws while the array is being built, before any reflective call.
        ClassUtils.invokeStaticMethod(className,
                "pay", new Object[]{activity, goods.getGoodsName(), goods.getGoodsNumber(), goods.getGoodsId(), goods.getGoodsRegisterId(), goods.getGoodsPrice(), goods.getGoodsIcon(), goods.getGoodsDescribe(), goods.getType(), exInfo},
                Activity.class, String.class, String.class, String.class, String.class, Double.TYPE, String.class, String.class, Integer.TYPE, String.class);

    }

    @Override
    public void payWithLimit(Activity activity, int limit, Goods goods, String exInfo) {

        // Same layout as pay with limit inserted as a primitive int right after the activity,
        // giving eleven entries; the two methods' lists have to be kept in step by hand.
        ClassUtils.invokeStaticMethod(className, "payWithLimit", new Object[]{activity, limit, goods.getGoodsName(), goods.getGoodsNumber(), goods.getGoodsId(), goods.getGoodsRegisterId(), goods.getGoodsPrice(), goods.getGoodsIcon(), goods.getGoodsDescribe(), goods.getType(), exInfo},
                Activity.class, Integer.TYPE, String.class, String.class, String.class, String.class, Double.TYPE, String.class, String.class, Integer.TYPE, String.class);


    }

    /********************************Game Test Start*************************************/

    @Override
    public void openTestProductList(Activity activity) {
        // Single-activity forward like most methods below; the target must be a static method
        // taking exactly one Activity.
        ClassUtils.invokeStaticMethod(className,
                "openTestProductList", new Object[]{activity},
                Activity.class);


    }

    /********************************Game Test End*************************************/

    /*************************************基础服务接口 *******************************************/

    /*************************************登出*****************************************/
    @Override
    public void logout(Activity activity) {
        // The account and service methods from here on share one shape: a method name and one
        // Activity argument, with no result and no exception handling.
        ClassUtils.invokeStaticMethod(className, "logout", new Object[]{activity},Activity.class);
    }

    /*************************************退出*****************************************/
    @Override
    public void exit(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "exit", new Object[]{activity},Activity.class);
    }

    /**************************************用户中心接口*********************************/
    @Override
    public void userCenter(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "userCenter", new Object[]{activity},Activity.class);
    }

    /*************************************切换用户接口*********************************/
    @Override
    public void switchUser(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "switchUser", new Object[]{activity},Activity.class);
    }

    /***************************************客服中心接口*********************************/
    @Override
    public void serviceCenter(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "serviceCenter", new Object[]{activity},Activity.class);
    }

    /**************************************ZDC中心接口********************************/
    @Override
    public void zdcCenter(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "zdcCenter", new Object[]{activity},Activity.class);
    }

    /*************************************SDK悬浮框显示********************************************/
    @Override
    public void floatWindow(Activity activity, boolean isShow, int xOff, int yOff) {
        // isShow is declared as primitive boolean and the two offsets as primitive ints; the
        // values are passed through unchanged.
        ClassUtils.invokeStaticMethod(className, "floatWindow", new Object[]{activity, isShow, xOff, yOff},
                Activity.class, Boolean.TYPE, Integer.TYPE, Integer.TYPE);
    }

    /************************************额外通用操作API********************************************/
    @Override
    public void extCommonAPI(Activity activity, Bundle extraBundle) {
        // The Bundle is placed in the array as the same object, so the channel sees any entries
        // the caller put in it.
        ClassUtils.invokeStaticMethod(className, "extCommonAPI", new Object[]{activity, extraBundle},
                Activity.class, Bundle.class);
    }

    /********************************** 基础服务接口结束 *********************************/

    /********************************** 生命周期方法 *********************************/

    @Override
    public void onStart(Activity activity) {

        // The lifecycle methods only forward; this class tracks no lifecycle state, so the channel
        // receives exactly the calls the caller makes and in the caller's order.
        ClassUtils.invokeStaticMethod(className, "onStart", new Object[]{activity},Activity.class);

    }

    @Override
    public void onResume(Activity activity) {

        ClassUtils.invokeStaticMethod(className, "onResume", new Object[]{activity},Activity.class);


    }

    @Override
    public void onPause(Activity activity) {

        ClassUtils.invokeStaticMethod(className, "onPause", new Object[]{activity},Activity.class);


    }

    @Override
    public void onStop(Activity activity) {

        ClassUtils.invokeStaticMethod(className, "onStop", new Object[]{activity},Activity.class);

    }

    @Override
    public void onDestroy(Activity activity) {

        ClassUtils.invokeStaticMethod(className, "onDestroy", new Object[]{activity},Activity.class);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // requestCode and resultCode are declared as primitive ints and the Intent is passed
        // through as it is.
        ClassUtils.invokeStaticMethod(className, "onActivityResult", new Object[]{activity,requestCode,resultCode,data},Activity.class,Integer.TYPE,Integer.TYPE,Intent.class);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // This lifecycle forward takes no Activity; both arrays go into the argument array as
        // single elements, typed String[].class and int[].class, rather than being spread out.
        ClassUtils.invokeStaticMethod(className, "onRequestPermissionsResult", new Object[]{requestCode,permissions,grantResults},Integer.TYPE,String[].class,int[].class);

    }

    @Override
    public void onRestart(Activity activity) {

        ClassUtils.invokeStaticMethod(className, "onRestart", new Object[]{activity},Activity.class);

    }

    /********************************** 生命周期方法结束 *********************************/

    /*******************************扩展API接口开始**********************************/
    @Override
    public void resourceClear(Activity activity) {
        // Extension API forwards start here and use the same single-call pattern; only those
        // returning a value add try/catch.
        ClassUtils.invokeStaticMethod(className, "resourceClear", new Object[]{activity},Activity.class);
    }

    @Override
    public String doSetExtData(Activity activity, String key, String value) {
        try {
            // A null result casts to String without error and reaches the caller as null; only an
            // exception, such as a failed call or a non-String result, is turned into an empty
            // string after the stack trace is printed.
            return (String) ClassUtils.invokeStaticMethod(className, "doSetExtData", new Object[]{activity, key, value},
                    Activity.class, String.class, String.class);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void addLocalNotification(Activity activity, Bundle bundle) {
        ClassUtils.invokeStaticMethod(className, "addLocalNotification", new Object[]{activity, bundle},
                Activity.class, Bundle.class);
    }

    @Override
    public void clearLocalNotifications(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "clearLocalNotifications", new Object[]{activity},Activity.class);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Takes only the Intent, so the channel receives no Activity with it.
        ClassUtils.invokeStaticMethod(className, "onNewIntent", new Object[]{intent},Intent.class);
    }

    @Override
    public void doShare(Activity activity, String shareInfo) {
        ClassUtils.invokeStaticMethod(className, "doShare", new Object[]{activity, shareInfo},Activity.class, String.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the Configuration alone, like onNewIntent and onSaveInstanceState, which also
        // carry no Activity.
        ClassUtils.invokeStaticMethod(className, "onConfigurationChanged", new Object[]{newConfig},Configuration.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ClassUtils.invokeStaticMethod(className, "onSaveInstanceState", new Object[]{outState},Bundle.class);
    }

    @Override
    public String getPushToken(Activity act) {
        try{
            // Same fallback rule as doSetExtData: a null result passes through, while an exception
            // gives an empty string.
            return (String) ClassUtils.invokeStaticMethod(className, "getPushToken", new Object[]{act},Activity.class);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void callCustomerService(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "callCustomerService", new Object[]{activity},Activity.class);
    }

    @Override
    public void callCustomerServiceWeb(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "callCustomerServiceWeb", new Object[]{activity},Activity.class);
    }

    @Override
    public String getChannelID(Activity activity) {
        try {
            // The return sits outside the try, but the effect matches the other string getters: ""
            // only after an exception, and a null result is returned as null.
            return (String) ClassUtils.invokeStaticMethod(className, "getChannelID", new Object[]{activity},Activity.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Boolean getApiAvailable(Activity activity, int factoryId) {
        try {
            // A null result casts to Boolean without error and reaches the caller as null, while
            // an exception yields false; callers that unbox the result to boolean should be aware
            // of the null case.
            return (Boolean) ClassUtils.invokeStaticMethod(className, "getApiAvailable", new Object[]{activity, factoryId},
                    Activity.class, Integer.TYPE);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void getImagePath(Activity activity, int w, int h) {
        // w and h go to the target as primitive ints; any path the channel produces is not
        // returned, because the result is discarded.
        ClassUtils.invokeStaticMethod(className, "getImagePath", new Object[]{activity, w, h}, Activity.class, Integer.TYPE, Integer.TYPE);
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity activity, String filePath) {
        ClassUtils.invokeStaticMethod(className, "doSaveImageToPhotoLibrary", new Object[]{activity, filePath}, Activity.class, String.class);
    }

    @Override
    public void doQQVIP(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "doQQVIP", new Object[]{activity},Activity.class);
    }

    @Override
    public void callWebView(Activity activity, String depth, int w, int h, String mUrl, String dingwei) {
        // Six arguments in the order activity, string, two primitive ints, two strings; the class
        // list repeats that order exactly.
        ClassUtils.invokeStaticMethod(className, "callWebView", new Object[]{activity, depth, w, h, mUrl, dingwei},
                Activity.class,String.class, Integer.TYPE,Integer.TYPE,String.class,String.class);
    }

    @Override
    public void WebInvestigation(Activity mContext) {
        ClassUtils.invokeStaticMethod(className, "WebInvestigation", new Object[]{mContext},Activity.class);
    }

    /********************************扩展API接口结束**********************************/

    /******************************多媒体接口开始********************************/

    /****************************语音 begin*****************************/
    @Override
    public void PGVLoop() {
        // Empty argument array and no parameter classes, so the target must be a static method
        // with no parameters; the other no-argument voice calls below follow the same rule.
        ClassUtils.invokeStaticMethod(className, "PGVLoop", new Object[]{});
    }

    @Override
    public void PGVSetMode(int mode) {
        // mode is declared as a primitive int on the target.
        ClassUtils.invokeStaticMethod(className, "PGVSetMode", new Object[]{mode}, Integer.TYPE);
    }

    @Override
    public void PGVJoinTeamRoom(String roomName) {
        ClassUtils.invokeStaticMethod(className, "PGVJoinTeamRoom", new Object[]{roomName}, String.class);
    }

    @Override
    public void PGVJoinNationalRoom(String roomName, int i) {
        // The room name comes first and the int second, matching the String.class then
        // Integer.TYPE order.
        ClassUtils.invokeStaticMethod(className, "PGVJoinNationalRoom", new Object[]{roomName, i}, String.class, Integer.TYPE);
    }

    @Override
    public void PGVQuitRoom(String roomName) {
        ClassUtils.invokeStaticMethod(className, "PGVQuitRoom", new Object[]{roomName}, String.class);
    }

    @Override
    public void PGVOpenMic() {
        ClassUtils.invokeStaticMethod(className, "PGVOpenMic", new Object[]{});
    }

    @Override
    public void PGVCloseMic() {
        ClassUtils.invokeStaticMethod(className, "PGVCloseMic", new Object[]{});
    }

    @Override
    public void PGVOpenSpeaker() {
        ClassUtils.invokeStaticMethod(className, "PGVOpenSpeaker", new Object[]{});
    }

    @Override
    public void PGVCloseSpeaker() {
        ClassUtils.invokeStaticMethod(className, "PGVCloseSpeaker", new Object[]{});
    }

    @Override
    public void PGVSetMaxMessageLength(int length) {
        // length is forwarded as a primitive int; this class applies no range check to it.
        ClassUtils.invokeStaticMethod(className, "PGVSetMaxMessageLength", new Object[]{length}, Integer.TYPE);
    }

    @Override
    public void PGVStartRecording() {
        ClassUtils.invokeStaticMethod(className, "PGVStartRecording", new Object[]{});
    }

    @Override
    public void PGVCancelRecording() {
        ClassUtils.invokeStaticMethod(className, "PGVCancelRecording", new Object[]{});
    }

    @Override
    public void PGVStopRecording() {
        ClassUtils.invokeStaticMethod(className, "PGVStopRecording", new Object[]{});
    }

    @Override
    public void PGVDownRecordedFile(String fileId, String path) {
        // fileId and path are forwarded in that order as two strings; playing a server file below
        // uses the same pair.
        ClassUtils.invokeStaticMethod(className, "PGVDownRecordedFile", new Object[]{fileId, path}, String.class, String.class);
    }

    @Override
    public void PGVPlayLocalRecordedFile(String stream) {
        ClassUtils.invokeStaticMethod(className, "PGVPlayLocalRecordedFile", new Object[]{stream}, String.class);
    }

    @Override
    public void PGVPlayServerRecordedFile(String fileId, String path) {
        ClassUtils.invokeStaticMethod(className, "PGVPlayServerRecordedFile", new Object[]{fileId, path}, String.class, String.class);
    }

    @Override
    public void PGVStopPlayRecordedFile() {
        ClassUtils.invokeStaticMethod(className, "PGVStopPlayRecordedFile", new Object[]{});
    }

    @Override
    public void PGVTranslateRecordedFile(String fileId, int language) {
        // language is declared as a primitive int after the string file id.
        ClassUtils.invokeStaticMethod(className, "PGVTranslateRecordedFile", new Object[]{fileId, language}, String.class, Integer.TYPE);
    }

    /****************************语音 end*******************************/
    /******************************多媒体接口结束********************************/

    /********************************数据分析接口开始*******************************/
    @Override
    public void printGameEvent(Activity activity, String eventId, String params) {
        // The channel method name here is PDPrintGameEvent, not the interface method's own name,
        // so renaming either side breaks the lookup.
        ClassUtils.invokeStaticMethod(className, "PDPrintGameEvent", new Object[]{activity,eventId,params}, Activity.class,String.class,String.class);
    }

    /********************************数据分析接口结束*******************************/
    /*****************************************二维码登录接口********************************/
    @Override
    public void doStartQRLogin(Activity activity, String data) {
        // data is forwarded unchanged as the second argument, after the activity.
        ClassUtils.invokeStaticMethod(className, "doStartQRLogin", new Object[]{activity, data}, Activity.class, String.class);
    }

    /*****************************************二维码登录接口结束****************************/
    /****************************************绑定游客结构开始******************************/
    @Override
    public String getECID(Activity activity) {
        try {
            // Same fallback as the other string getters: "" after an exception, null passed
            // through if the channel returns null.
            return (String) ClassUtils.invokeStaticMethod(className, "getECID", new Object[]{activity},
                    Activity.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void doBindGuest(Activity activity, String info) {
        // info is forwarded as one string after the activity; the unbind call below takes only the
        // activity.
        ClassUtils.invokeStaticMethod(className, "doBindGuest", new Object[]{activity, info}, Activity.class, String.class);
    }

    @Override
    public void doUnbindGuest(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "doUnbindGuest", new Object[]{activity}, Activity.class);
    }

    @Override
    public String UserLoginType(Activity activity) {
        try {
            // This method name starts with a capital letter, and the lookup uses the same
            // spelling.
            return (String) ClassUtils.invokeStaticMethod(className, "UserLoginType", new Object[]{activity},
                    Activity.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /****************************************绑定游客结构结束******************************/
    /********************************** FB接口开始**************************************/
    @Override
    public void doOpenFBFanPage(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "doOpenFBFanPage", new Object[]{activity}, Activity.class);
    }

    /************************************FB接口结束***********************************/

    /*********************************多语言处理开始********************************/

    @Override
    public void setSDKLangue(Activity activity, String lang) {
        // lang is forwarded unchanged; getSDKLangue below reads back through a separate call and
        // shares nothing with this one in this class.
        ClassUtils.invokeStaticMethod(className, "setSDKLangue", new Object[]{activity, lang}, Activity.class, String.class);
    }

    @Override
    public String getSDKLangue(Activity activity) {
        try {
            // Returns "" only when the call or the String cast throws; a null result reaches the
            // caller as null.
            return (String) ClassUtils.invokeStaticMethod(className, "getSDKLangue", new Object[]{activity},
                    Activity.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getSysCountry(Activity activity) {
        try {
            // Same fallback rule as getSDKLangue, with the same single-Activity signature.
            return (String) ClassUtils.invokeStaticMethod(className, "getSysCountry", new Object[]{activity},
                    Activity.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /*********************************多语言处理结束********************************/

    /*******************************EU开始**************************************/
    @Override
    public Boolean isEuCountry(Activity act) {
        try {
            // As with getApiAvailable, the boxed Boolean return lets a null result through as
            // null, while an exception turns into false.
            return (Boolean) ClassUtils.invokeStaticMethod(className, "isEuCountry", new Object[]{act},
                    Activity.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Boolean requestPermission(Activity act, String permission, String customParams) {
        try {
            // Shares its signature and fallback with checkPermission below; the two differ only in
            // the channel method name they look up.
            return (Boolean) ClassUtils.invokeStaticMethod(className, "requestPermission", new Object[]{act,permission,customParams},
                    Activity.class, String.class, String.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Boolean checkPermission(Activity act, String permission, String customParams) {
        try {
            // An exception gives false, which callers cannot tell apart from the channel itself
            // answering false.
            return (Boolean) ClassUtils.invokeStaticMethod(className, "checkPermission", new Object[]{act,permission,customParams},
                    Activity.class, String.class, String.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /******************************EU结束*******************************************/

    /*******************************其他接口开始*********************************/
    @Override
    public void callStoreReview(Activity act) {
        // The remaining void forwards follow the single-call pattern and are not wrapped in
        // try/catch.
        ClassUtils.invokeStaticMethod(className, "callStoreReview", new Object[]{act}, Activity.class);
    }

    @Override
    public void getNoticeNodeState(Activity act, String nodeData) {
        // nodeData is forwarded unchanged as one string after the activity.
        ClassUtils.invokeStaticMethod(className, "getNoticeNodeState", new Object[]{act, nodeData}, Activity.class, String.class);
    }

    @Override
    public void doCheckGameForbidden(Activity act) {
        ClassUtils.invokeStaticMethod(className, "doCheckGameForbidden", new Object[]{act}, Activity.class);

    }

    /******************************其他接口结束**********************************/

    /**************************超级游客恢复**********************************************/
    @Override
    public void reSetGuest(Activity act) {
        // The reset call forwards only the activity.
        ClassUtils.invokeStaticMethod(className, "reSetGuest", new Object[]{act}, Activity.class);
    }
    /******************************点卡********************************************/
    @Override
    public void payGiftCard(Activity act, String s, String s1) {
        // The two strings are forwarded in the order given, after the activity.
        ClassUtils.invokeStaticMethod(className, "payGiftCard", new Object[]{act,s,s1}, Activity.class,String.class,String.class);
    }
    /******************************调整游戏视角********************************************/
    @Override
    public int getHorizontalOffset(Activity activity) {
        try {
            // The result is cast to Integer and then unboxed to int, so a null result throws a
            // NullPointerException inside the try and becomes 0. For example, a returned 12 gives
            // 12, while a null result gives 0, the same as a failed call.
            return (Integer) ClassUtils.invokeStaticMethod(className, "getHorizontalOffset", new Object[]{activity},
                    Activity.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getVerticalOffset(Activity activity) {
        try {
            // Same rule as getHorizontalOffset: a null result or an exception both yield 0.
            return (Integer) ClassUtils.invokeStaticMethod(className, "getVerticalOffset", new Object[]{activity},
                    Activity.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getSignalStrength(Activity activity) {
        try {
            // Same unboxing path as the offset getters, but the fallback is -1 instead of 0, so a
            // failure or null result returns -1 while a real 0 from the channel still returns 0.
            return (Integer) ClassUtils.invokeStaticMethod(className, "getSignalStrength", new Object[]{activity},
                    Activity.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

}

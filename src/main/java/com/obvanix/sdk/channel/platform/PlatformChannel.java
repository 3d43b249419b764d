/*
 * Gives the game one static entry point to the channel platform. Every method except
 * openTestProductList forwards its arguments to a single shared GameAccessImpl object, reached
 * either as GameAccessible or as LifeCycleAble. gameStarted, pay and payWithLimit first pack their
 * loose arguments into a ChannelGameInfo or GoodsItem bean. The class keeps no state of its own
 * beyond three static fields created when it loads. Nothing here checks call order, so a call such
 * as pay made before init reaches the implementation unchanged.
 */
package com.obvanix.sdk.channel.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.core.impl.GameTestImpl;
import com.obvanix.sdk.channel.platform.interfaces.GameAccessible;
import com.obvanix.sdk.channel.platform.interfaces.LifeCycleAble;

import java.util.Map;

public class PlatformChannel {

    /**
     * The one implementation object. It is built in the static initializer when the class first
     * loads, then shared by every caller and every Activity for the life of the process.
     */
    private static final GameAccessible GAME_ACCESSIBLE = new GameAccessImpl();

    /**
     * This is the same object as GAME_ACCESSIBLE, cast to its lifecycle interface, so the
     * lifecycle calls and the feature calls reach one instance. If GameAccessImpl did not
     * implement LifeCycleAble, this cast would throw during class initialization, and every method
     * of PlatformChannel would then fail.
     */
    private static final LifeCycleAble LIFE_CYCLE_ABLE = (LifeCycleAble) GAME_ACCESSIBLE;

    /**
     * This object is separate from GAME_ACCESSIBLE and shares nothing with it. Only
     * openTestProductList uses it.
     */
    private static final GameTestImpl GAME_TEST = new GameTestImpl();

    public static void init(Activity activity, boolean bNeedSPlash) {
        GAME_ACCESSIBLE.init(activity, bNeedSPlash);
    }

    public static void login(Activity activity, boolean autoLogin) {
        GAME_ACCESSIBLE.login(activity, autoLogin);
    }

    public static void loginWithType(Activity activity, String loginType, boolean autoLogin) {
        GAME_ACCESSIBLE.loginWithType(activity, loginType, autoLogin);
    }

    /**
     * Flattens the role and server details into one ChannelGameInfo before handing it on. balance
     * and vipLevel are primitive ints, so unlike the String fields they can never be null.
     */
    public static void gameStarted(Activity activity,
                                   String channelOid,
                                   String token,
                                   String gameUid,
                                   String roleId,
                                   String roleLevel,
                                   String serverId,
                                   String serverName,
                                   String gameName,
                                   String partyName,
                                   String pushInfo,
                                   int balance,
                                   int vipLevel,
                                   Long rolecreatetime,
                                   String exinfo1,
                                   String exinfo2) {
        // The arguments go in by position and most are Strings, so the compiler will not catch two
        // swapped ones; keep this order matched to the ChannelGameInfo constructor. rolecreatetime is a
        // boxed Long and can arrive as null.
        ChannelGameInfo info = new ChannelGameInfo(channelOid,
                token,
                gameUid,
                roleId,
                roleLevel,
                serverId,
                serverName,
                gameName,
                partyName,
                pushInfo,
                balance,
                vipLevel,
                rolecreatetime,
                exinfo1,
                exinfo2);
        // The Activity is passed beside the info object and is not stored in it.
        GAME_ACCESSIBLE.gameStarted(activity, info);
    }

    public static void getHost(Activity activity) {
        GAME_ACCESSIBLE.getHost(activity);
    }

    /**
     * params is a raw Map, so the compiler checks neither its key types nor its value types. No
     * Activity is passed with it.
     */
    public static void verifyToken(String host, Map params) {
        GAME_ACCESSIBLE.verifyToken(host, params);
    }

    public static void goodsData(Activity activity) {
        GAME_ACCESSIBLE.goodsData(activity);
    }

    /**
     * Returns a primitive boolean and takes no Activity. Compare getApiAvailable, which takes an
     * Activity and returns a boxed Boolean.
     */
    public static boolean apiAvailable(int apiId) {
        return GAME_ACCESSIBLE.apiAvailable(apiId);
    }

    /**
     * page and size are not range-checked here, so zero or negative values reach the
     * implementation as given.
     */
    public static void payHistory(Activity act, int page, int size) {
        GAME_ACCESSIBLE.payHistory(act, page, size);
    }

    public static void payHistoryActivity(Activity activity) {
        GAME_ACCESSIBLE.payHistoryActivity(activity);
    }

    public static void pay(Activity activity,
                           String goodsName,
                           String goodsNumber,
                           String goodsId,
                           String goodsRegisterId,
                           double goodsPrice,
                           String goodsIcon,
                           String goodsDescribe,
                           int goodsType,
                           String customParams) {
        // Only these five values go through the constructor; the description, icon and type are
        // added by setters below. customParams travels separately in the pay call and is never put
        // on the item.
        GoodsItem info = new GoodsItem(
                goodsName,
                goodsNumber,
                goodsId,
                goodsRegisterId,
                goodsPrice);
        // The setters are chained, so each returns the item.
        info.setGoodsDescribe(goodsDescribe).setGoodsIcon(goodsIcon).setType(goodsType);
        GAME_ACCESSIBLE.pay(activity, info, customParams);
    }

    public static void payWithLimit(Activity activity,
                           int limitLevel,
                           String goodsName,
                           String goodsNumber,
                           String goodsId,
                           String goodsRegisterId,
                           double goodsPrice,
                           String goodsIcon,
                           String goodsDescribe,
                           int goodsType,
                           String customParams) {
        GoodsItem info = new GoodsItem(
                goodsName,
                goodsNumber,
                goodsId,
                goodsRegisterId,
                goodsPrice);
        info.setGoodsDescribe(goodsDescribe).setGoodsIcon(goodsIcon).setType(goodsType);
        // limitLevel goes beside the item rather than into it, so GoodsItem itself carries no
        // limit.
        GAME_ACCESSIBLE.payWithLimit(activity, limitLevel, info, customParams);
    }

    public static void logout(Activity act) {
        GAME_ACCESSIBLE.logout(act);
    }

    public static void exit(Activity act) {
        GAME_ACCESSIBLE.exit(act);
    }

    public static void userCenter(Activity activity) {
        GAME_ACCESSIBLE.userCenter(activity);
    }

    public static void switchUser(Activity activity) {
        GAME_ACCESSIBLE.switchUser(activity);
    }

    public static void serviceCenter(Activity activity) {
        GAME_ACCESSIBLE.serviceCenter(activity);
    }

    public static void zdcCenter(Activity activity) {
        GAME_ACCESSIBLE.zdcCenter(activity);
    }

    /**
     * iPosX and iPosY are forwarded even when isShow is false.
     */
    public static void floatWindow(Activity activity, boolean isShow, int iPosX, int iPosY) {
        GAME_ACCESSIBLE.floatWindow(activity, isShow, iPosX, iPosY);
    }


    public static void extCommonAPI(Activity activity, Bundle bundle) {
        GAME_ACCESSIBLE.extCommonAPI(activity, bundle);
    }

    /**
     * The lifecycle methods do nothing on their own. They only pass along what the host Activity
     * reports from its own callbacks, through the LifeCycleAble view of the shared object.
     */
    public static void onResume(Activity activity) {
        LIFE_CYCLE_ABLE.onResume(activity);
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        LIFE_CYCLE_ABLE.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
    }

    public static void onStart(Activity activity) {
        LIFE_CYCLE_ABLE.onStart(activity);
    }

    public static void onPause(Activity activity) {
        LIFE_CYCLE_ABLE.onPause(activity);
    }

    public static void onStop(Activity activity) {
        LIFE_CYCLE_ABLE.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        LIFE_CYCLE_ABLE.onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LIFE_CYCLE_ABLE.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * This is the only method that does not reach the shared GameAccessImpl object.
     */
    public static void openTestProductList(Activity activity) {
        GAME_TEST.openTestProductList(activity);
    }

    public static void onRestart(Activity activity) {
        LIFE_CYCLE_ABLE.onRestart(activity);
    }

    public static void resourceClear(Activity act) {
        GAME_ACCESSIBLE.resourceClear(act);
    }

    public static String doSetExtData(Activity act,String extData,String dataType) {
        return GAME_ACCESSIBLE.doSetExtData(act,extData,dataType);
    }

    public static void addLocalNotification(Activity act,Bundle msg) {
        GAME_ACCESSIBLE.addLocalNotification(act, msg);
    }

    public static void clearLocalNotifications(Activity act) {
        GAME_ACCESSIBLE.clearLocalNotifications(act);
    }

    /**
     * onNewIntent, onSaveInstanceState and onConfigurationChanged take no Activity and go through
     * the GameAccessible view rather than LIFE_CYCLE_ABLE. Both views are still the same object.
     */
    public static void onNewIntent(Intent intent){
        GAME_ACCESSIBLE.onNewIntent(intent);
    }

    public static void onSaveInstanceState(Bundle outState){
        GAME_ACCESSIBLE.onSaveInstanceState(outState);
    }

    public static void onConfigurationChanged(Configuration newConfig){
        GAME_ACCESSIBLE.onConfigurationChanged(newConfig);
    }

    public static void doShare(Activity act, String shareInfo) {
        GAME_ACCESSIBLE.doShare(act, shareInfo);
    }

    public static String getPushToken(Activity act){
        return GAME_ACCESSIBLE.getPushToken(act);
    }

    public static void callCustomerService(Activity act){
        GAME_ACCESSIBLE.callCustomerService(act);
    }

    public static void callCustomerServiceWeb(Activity act){
        GAME_ACCESSIBLE.callCustomerServiceWeb(act);
    }

    public static void addCustomerServiceListen(Activity act, PDCsmCallback listener){
        GAME_ACCESSIBLE.addCustomerServiceListen(act,listener);
    }

    public static void removeCustomerServiceListen(Activity act, PDCsmCallback listener){
        GAME_ACCESSIBLE.removeCustomerServiceListen(act,listener);
    }

    public static String getChannelID(Activity act)
    {
        return GAME_ACCESSIBLE.getChannelID(act);
    }

    /**
     * Returns a boxed Boolean. If the implementation returns null, a caller that assigns the
     * result to a boolean gets a NullPointerException. The same holds for isEuCountry,
     * requestPermission and checkPermission.
     */
    public static Boolean getApiAvailable(Activity act,int apiId)
    {
        return GAME_ACCESSIBLE.getApiAvailable(act,apiId);
    }

    public static void getImagePath(Activity act,int width,int height)
    {
        GAME_ACCESSIBLE.getImagePath(act,width,height);
    }

    public static void doSaveImageToPhotoLibrary(Activity act,String filePath)
    {
        GAME_ACCESSIBLE.doSaveImageToPhotoLibrary(act,filePath);
    }

    public static void doQQVIP(Activity act)
    {
        GAME_ACCESSIBLE.doQQVIP(act);
    }

    public static void callWebView(Activity act, String title, int fullscreenFlag, int titleFlag, String url, String customParams)
    {
        GAME_ACCESSIBLE.callWebView(act, title, fullscreenFlag, titleFlag, url, customParams);
    }

    public static void WebInvestigation(Activity act)
    {
        GAME_ACCESSIBLE.WebInvestigation(act);
    }

    public static void doStartQRLogin(Activity act, String customParams)
    {
        GAME_ACCESSIBLE.doStartQRLogin(act, customParams);
    }


    public static void PDPrintGameEvent(Activity act, String eventId, String params){
        GAME_ACCESSIBLE.PDPrintGameEvent(act, eventId, params);
    }

    /**
     * The PGV methods take no Activity. PlatformChannel holds none of their state, such as the
     * current room or a recording in progress, so it must live in the shared implementation object
     * between calls.
     */
    public static void PGVLoop(){GAME_ACCESSIBLE.PGVLoop();}

    public static void PGVSetMode(int mode){GAME_ACCESSIBLE.PGVSetMode(mode);}

    public static void PGVJoinTeamRoom(String roomId){GAME_ACCESSIBLE.PGVJoinTeamRoom(roomId);}

    public static void PGVJoinNationalRoom(String nation, int naType){GAME_ACCESSIBLE.PGVJoinNationalRoom(nation,naType);}

    public static void PGVQuitRoom(String extJson){GAME_ACCESSIBLE.PGVQuitRoom(extJson);}

    public static void PGVOpenMic(){GAME_ACCESSIBLE.PGVOpenMic();}

    public static void PGVCloseMic(){GAME_ACCESSIBLE.PGVCloseMic();}

    public static void PGVOpenSpeaker(){GAME_ACCESSIBLE.PGVOpenSpeaker();}

    public static void PGVCloseSpeaker(){GAME_ACCESSIBLE.PGVCloseSpeaker();}

    public static void PGVStartRecording(){GAME_ACCESSIBLE.PGVStartRecording();}

    public static void PGVCancelRecording(){GAME_ACCESSIBLE.PGVCancelRecording();}

    public static void PGVStopRecording(){GAME_ACCESSIBLE.PGVStopRecording();}

    public static void PGVPlayServerRecordedFile(String fileId, String fileToken){GAME_ACCESSIBLE.PGVPlayServerRecordedFile(fileId,fileToken);}

    public static void PGVStopPlayRecordedFile(){GAME_ACCESSIBLE.PGVStopPlayRecordedFile();}

    public static void PGVSetMaxMessageLength(int length){GAME_ACCESSIBLE.PGVSetMaxMessageLength(length);}

    public static void PGVDownRecordedFile(String fileId, String path){GAME_ACCESSIBLE.PGVDownRecordedFile(fileId,path);}

    public static void PGVPlayLocalRecordedFile(String path){GAME_ACCESSIBLE.PGVPlayLocalRecordedFile(path);}

    public static void PGVTranslateRecordedFile(String fileId, int language){GAME_ACCESSIBLE.PGVTranslateRecordedFile(fileId,language);}

    public static String getECID(Activity activity){
        return GAME_ACCESSIBLE.getECID(activity);
    }

    public static void doBindGuest(Activity activity, String bindType) {
        GAME_ACCESSIBLE.doBindGuest(activity, bindType);
    }

    public static void doUnbindGuest(Activity activity) {
        GAME_ACCESSIBLE.doUnbindGuest(activity);
    }

    public static String UserLoginType(Activity activity) {
        return GAME_ACCESSIBLE.UserLoginType(activity);
    }

    public static void doOpenFBFanPage(Activity activity) {
        GAME_ACCESSIBLE.doOpenFBFanPage(activity);
    }

    public static void setSDKLangue(Activity activity, String lang){
        GAME_ACCESSIBLE.setSDKLangue(activity,lang);
    };

    public static String getSDKLangue(Activity activity){
        return GAME_ACCESSIBLE.getSDKLangue(activity);
    };

    public static String getSysCountry(Activity activity){
        return GAME_ACCESSIBLE.getSysCountry(activity);
    };

    public static Boolean isEuCountry(Activity activity){
        return GAME_ACCESSIBLE.isEuCountry(activity);
    };

    /**
     * The result comes back directly from the implementation. customParams is passed through
     * unchanged.
     */
    public static  Boolean requestPermission(Activity activity, String permission, String  customParams){
        return GAME_ACCESSIBLE.requestPermission(activity,permission,customParams);
    };

    public static  Boolean checkPermission(Activity activity, String permission, String  customParams){
        return GAME_ACCESSIBLE.checkPermission(activity,permission,customParams);
    };

    public static void callStoreReview(Activity activity) {
        GAME_ACCESSIBLE.callStoreReview(activity);
    }

    public static void getNoticeNodeState(Activity activity, String noticeSource) {
        GAME_ACCESSIBLE.getNoticeNodeState(activity,noticeSource);
    }

    public static void doCheckGameForbidden(Activity activity) {
        GAME_ACCESSIBLE.doCheckGameForbidden(activity);
    }

    public static void reSetGuest(Activity activity) {
        GAME_ACCESSIBLE.reSetGuest(activity);
    }

    /**
     * The card number and password are forwarded as plain Strings with no checking here.
     */
    public static void payGiftCard(Activity activity, String cardNo, String cardPwd) {
        GAME_ACCESSIBLE.payGiftCard(activity,cardNo,cardPwd);
    }

    /**
     * getHorizontalOffset, getVerticalOffset and getSignalStrength return primitive ints straight
     * from the implementation, so none of them can return null.
     */
    public static int getHorizontalOffset(Activity activity) {
        return GAME_ACCESSIBLE.getHorizontalOffset(activity);
    }

    public static int getVerticalOffset(Activity activity) {
        return GAME_ACCESSIBLE.getVerticalOffset(activity);
    }

    public static int getSignalStrength(Activity activity) {
        return GAME_ACCESSIBLE.getSignalStrength(activity);
    }
}

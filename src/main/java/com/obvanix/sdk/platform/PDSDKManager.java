/*
 * A single app-wide facade for the platform service interface that hands each game request to the
 * PlatformGame handles: the game handle for account, payment, notification and utility calls, the
 * life-cycle handle for Activity events, and the voice handle for recording and playback. init
 * must run first, because it stores the Activity and callback that most methods later pass on.
 * Until then main_activity is null, and the calls that use it fail. login, pay, logout and exit
 * post their work to that Activity's UI thread, while the other methods forward on the calling
 * thread.
 */
package com.obvanix.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.SystemUtils;
import com.obvanix.sdk.platform.interfaces.PdPlatformServiceInterface;

public class PDSDKManager implements PdPlatformServiceInterface {
    /**
     * Built eagerly when the class loads, so getInstance needs no locking and always returns this
     * one object.
     */
    private static final PDSDKManager ourInstance = new PDSDKManager();
    private PlatformConfigAble mPlatformConfig;
    /**
     * Holds the argument of the most recent login call, replaced on each call.
     */
    private String loginCustomparams = "";
    /**
     * Holds the argument of the most recent logout call, replaced on each call.
     */
    private String logoutCustomparams = "";

    /**
     * Set only by init. It is the Activity handed to the platform by every method that does not
     * use its own activity argument.
     */
    private Activity main_activity;
    private OnGameHandleCallback game_callback;

    public static PDSDKManager getInstance() {
        return ourInstance;
    }

    private PDSDKManager() {
    }

    @Override
    public void init(Activity activity, boolean isTestVersion, OnGameHandleCallback callback) {
        // Both values are stored before the platform handle is initialised, so later calls can
        // reach them.
        main_activity = activity;
        game_callback = callback;
        PlatformGame.getGameHandle().init(activity, true, callback);
    }

    @Override
    public void login(String customparams) {
        loginCustomparams = customparams;
        try {
            // Records game event "5" through the MBI logger. Any exception from logging is caught
            // and printed so the login still goes ahead.
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "5",
                    "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The platform login is posted to the UI thread of the stored Activity, so this method
        // returns before the login runs.
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().login(main_activity, true);
            }
        });
    }

    @Override
    public void gameStarted(String roleId, String gameUid, String roleLevel, String serverId, String serverName,
                            String gameName, int balance, String partyName, int vip_level, String pushInfo,
                            Long rolecreatetime) {
        GameInfo mgameInfo = new GameInfo();
        // The setters chain because each one returns the same GameInfo. The whole role snapshot is
        // filled in before it is handed over in one call.
        mgameInfo.setRoleId(roleId).setGameUid(gameUid).setRoleLevel(roleLevel).setServerId(serverId)
                .setServerName(serverName).setGameName(gameName).setBalance(balance).setPartyName(partyName)
                .setVipLevel(vip_level).setRolecreatetime(rolecreatetime).setPushInfo(pushInfo);
        PlatformGame.getGameHandle().gameStarted(main_activity, mgameInfo);
    }

    @Override
    public void getProductsList() {
        PlatformGame.getGameHandle().goodsData(main_activity);
    }

    @Override
    public void pay(String orderId, String productId, int productCount, String productName, String type,
                    double price, String customparams) {
        // The product count is turned into a string for Goods. The product id has no constructor
        // slot, so it travels as the goods description set on the next line.
        final Goods mgoods = new Goods(orderId, String.valueOf(productCount), productName, type, price);
        mgoods.setGoodsDescribe(productId);

        // mgoods and customparams are captured by the Runnable and read later on the UI thread,
        // when the payment actually starts.
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().pay(main_activity, mgoods, customparams);
            }
        });
    }

    @Override
    public void logout(String customparams) {
        logoutCustomparams = customparams;
        // The customparams value is only stored. The platform logout takes just the Activity and
        // runs later on the UI thread.
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().logout(main_activity);
            }
        });
    }

    @Override
    public void exit() {
        // Posted to the UI thread like login, pay and logout.
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().exit(main_activity);
            }
        });
    }

    @Override
    public String GetDeviceID() {

        // Reads the device id from the Activity stored by init, not from the MBI context used in
        // login.
        return SystemUtils.getDeviceId(main_activity);
    }

    @Override
    public void printGameEventLog(String eventName, String eventParams) {
        PlatformGame.getGameHandle().printGameEvent(main_activity, eventName, eventParams);
    }

    @Override
    public void userCenter() {
        PlatformGame.getGameHandle().userCenter(main_activity);
    }

    @Override
    public String doSetExtData(String method, String data) {
        return PlatformGame.getGameHandle().doSetExtData(main_activity, method, data);
    }

    @Override
    public void clearLocalNotifications() {

        PlatformGame.getGameHandle().clearLocalNotifications(main_activity);
    }

    @Override
    public void addLocalNotification(String title, String content, String date, String hour, String min) {
        // The five values go into a Bundle under the fixed keys Title, Content, Date, Hour and
        // Min, all kept as the strings the caller passed.
        Bundle data = new Bundle();
        data.putString("Title", title);

        data.putString("Content", content);

        data.putString("Date", date);

        data.putString("Hour", hour);

        data.putString("Min", min);

        PlatformGame.getGameHandle().addLocalNotification(main_activity, data);

    }

    @Override
    public void onStart(final Activity activity) {
        // The life-cycle methods forward the Activity they receive rather than the one stored by
        // init.
        PlatformGame.getGameLifeCycle().onStart(activity);
    }

    @Override
    public void onResume(final Activity activity) {
        PlatformGame.getGameLifeCycle().onResume(activity);
    }

    @Override
    public void onPause(final Activity activity) {
        PlatformGame.getGameLifeCycle().onPause(activity);
    }

    @Override
    public void onStop(final Activity activity) {
        PlatformGame.getGameLifeCycle().onStop(activity);
    }

    @Override
    public void onDestroy(final Activity activity) {
        PlatformGame.getGameLifeCycle().onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PlatformGame.getGameLifeCycle().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRestart(Activity activity) {
        PlatformGame.getGameLifeCycle().onRestart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        PlatformGame.getGameLifeCycle().onNewIntent(intent);
    }

    @Override
    public String getPushToken() {
        return PlatformGame.getGameHandle().getPushToken(main_activity);
    }

    @Override
    public void WebInvestigation() {
        PlatformGame.getGameHandle().WebInvestigation(main_activity);
    }

    @Override
    public void doShare(String shareInfo) {
        PlatformGame.getGameHandle().doShare(main_activity, shareInfo);
    }

    @Override
    public void callCustomerService(Activity activity) {
        // The activity argument is ignored here and in several methods below; the Activity stored
        // by init is used instead.
        PlatformGame.getGameHandle().callCustomerService(main_activity);
    }

    @Override
    public void callCustomerServiceWeb(Activity activity) {
        PlatformGame.getGameHandle().callCustomerServiceWeb(main_activity);
    }

    @Override
    public String getChannelID(Activity activity) {
        return PlatformGame.getGameHandle().getChannelID(main_activity);
    }

    @Override
    public Boolean getApiAvailable(Activity activity, int api) {
        return PlatformGame.getGameHandle().getApiAvailable(main_activity, api);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        PlatformGame.getGameLifeCycle().onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(final Bundle state) {
        PlatformGame.getGameLifeCycle().onSaveInstanceState(state);
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity activity, String filePath) {
        PlatformGame.getGameHandle().doSaveImageToPhotoLibrary(main_activity, filePath);
    }

    @Override
    public void doQQVIP(Activity activity) {
        PlatformGame.getGameHandle().doQQVIP(main_activity);
    }

    @Override
    public void callWebView(Activity activity, String windowsTitle, int textSize, int backgroundColor,
                            String leftText, String targetURL) {
        // Unlike most methods here, this one forwards the caller's activity, so it does not depend
        // on init having run.
        PlatformGame.getGameHandle().callWebView(activity, windowsTitle, textSize, backgroundColor, leftText,
                targetURL);

    }

    @Override
    public void PGVLoop() {
        // The voice methods take no Activity and forward straight to the voice handle.
        PlatformGame.getGameVoiceHandle().PGVLoop();

    }

    @Override
    public void PGVSetMode(int mode) {
        PlatformGame.getGameVoiceHandle().PGVSetMode(mode);
    }

    @Override
    public void PGVStartRecording() {
        PlatformGame.getGameVoiceHandle().PGVStartRecording();

    }

    @Override
    public void PGVCancelRecording() {
        PlatformGame.getGameVoiceHandle().PGVCancelRecording();

    }

    @Override
    public void PGVStopRecording() {
        PlatformGame.getGameVoiceHandle().PGVStopRecording();

    }

    @Override
    public void PGVPlayServerRecordedFile(String serverfileurl, String identifier) {
        PlatformGame.getGameVoiceHandle().PGVPlayServerRecordedFile(serverfileurl, identifier);

    }

    @Override
    public void PGVStopPlayRecordedFile() {
        PlatformGame.getGameVoiceHandle().PGVStopPlayRecordedFile();

    }

    @Override
    public String getECID(Activity activity) {
        return PlatformGame.getGameHandle().getECID(main_activity);
    }

    @Override
    public void doBindGuest(Activity activity, String method) {
        // This method and the next several pass the caller's activity through unchanged.
        PlatformGame.getGameHandle().doBindGuest(activity, method);

    }

    @Override
    public String UserLoginType(Activity activity) {
        return PlatformGame.getGameHandle().UserLoginType(activity);

    }

    @Override
    public void doOpenFBFanPage(Activity activity) {
        PlatformGame.getGameHandle().doOpenFBFanPage(activity);

    }

    @Override
    public Boolean requestPermission(Activity activity, String description, String permission) {
        return PlatformGame.getGameHandle().requestPermission(activity, description, permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PlatformGame.getGameLifeCycle().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Boolean checkPermission(Activity activity, String description, String permission) {
        return PlatformGame.getGameHandle().checkPermission(activity, description, permission);
    }

    @Override
    public void doOpenRequestReview(Activity activity) {
        // The review request is forwarded as the store-review call on the game handle.
        PlatformGame.getGameHandle().callStoreReview(activity);
    }

    @Override
    public void doUnbindGuest(Activity activity) {
        PlatformGame.getGameHandle().doUnbindGuest(activity);

    }

    @Override
    public void payWithLimit(Activity activity, int productPriceLimit, String orderId, int productCount,
                             String productName, String type, double price, String ExtraInfo_productId, String customItem) {

        // Unlike pay, this builds Goods with no description and does not post to the UI thread.
        // The product id is passed as a separate argument, and customItem is not forwarded.
        Goods mgoods = new Goods(orderId, String.valueOf(productCount), productName, type, price);
        PlatformGame.getGameHandle().payWithLimit(activity, productPriceLimit, mgoods, ExtraInfo_productId);
    }

    @Override
    public void reSetGuest(Activity activity) {
        PlatformGame.getGameHandle().reSetGuest(activity);
    }

    @Override
    public void payGiftCard(Activity activity, String cardNo, String cardPwd) {
        PlatformGame.getGameHandle().payGiftCard(activity, cardNo, cardPwd);
    }

    @Override
    public void doStartQRLogin(String headImage) {
        PlatformGame.getGameHandle().doStartQRLogin(main_activity, headImage);
    }

    @Override
    public String getSysCountry() {
        return PlatformGame.getGameHandle().getSysCountry(main_activity);
    }

    @Override
    public String getSysLangue() {
        // Returns the SDK language kept by the game handle, the same value that setSDKLangue
        // changes.
        return PlatformGame.getGameHandle().getSDKLangue(main_activity);
    }

    @Override
    public void setSDKLangue(String languageCode) {
        PlatformGame.getGameHandle().setSDKLangue(main_activity, languageCode);
    }

    @Override
    public void getNoticeNodeState(Activity activity, int type, String nodeIds) {
        // Only nodeIds reaches the platform, together with the Activity from init; the type
        // argument is not passed on.
        PlatformGame.getGameHandle().getNoticeNodeState(main_activity, nodeIds);
    }

    @Override
    public int getHorizontalOffset(Activity activity) {
        // This method and the next two forward the caller's activity and return the handle's
        // integer result unchanged.
        return PlatformGame.getGameHandle().getHorizontalOffset(activity);
    }

    @Override
    public int getVerticalOffset(Activity activity) {
        return PlatformGame.getGameHandle().getVerticalOffset(activity);
    }

    @Override
    public int getSignalStrength(Activity activity) {
        return PlatformGame.getGameHandle().getSignalStrength(activity);
    }


}

/*
 * Declares every entry point a game calls on the SDK: account, payment, sharing, notifications,
 * voice, permissions and device queries, plus hooks that mirror the Android Activity lifecycle and
 * result callbacks. Most methods return void, so any result they produce can only reach the game
 * through the callback given to init. A few, such as GetDeviceID, getPushToken and
 * getSignalStrength, return a value directly.
 */
package com.obvanix.sdk.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

/**
 * The calls a game makes on the SDK (implemented by PDSDKManager). Results come back through the
 * OnGameHandleCallback given to init.
 */
public interface PdPlatformServiceInterface {

    void init(Activity activity, boolean isTestVersion, OnGameHandleCallback callback);

    void login(String customparams);

    /**
     * rolecreatetime is a boxed Long and may be passed as null. balance and vip_level are plain
     * ints, so they cannot be null.
     */
    void gameStarted(String roleId, String gameUid, String roleLevel, String serverId, String serverName,
                     String gameName, int balance, String partyName, int vip_level, String pushInfo,
                     Long rolecreatetime);

    void getProductsList();

    /**
     * The game passes its own orderId alongside productId. Quantity is an int and price a double.
     */
    void pay(String orderId, String productId, int productCount, String productName, String type,
             double price, String customparams);

    void logout(String customparams);

    void exit();

    String GetDeviceID();

    void printGameEventLog(String eventName, String eventParams);

    void userCenter();

    String doSetExtData(String method, String data);

    void clearLocalNotifications();

    void addLocalNotification(String title, String content, String date, String hour, String min);

    String getPushToken();

    void WebInvestigation();

    void doShare(String shareInfo);

    /**
     * Hooks from here through onRequestPermissionsResult share the names and arguments of the
     * Activity callbacks, with the Activity added to several, so a host activity can forward each
     * call from its own matching method.
     */
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle state);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void callCustomerService(Activity activity);

    void callCustomerServiceWeb(Activity activity);

    String getChannelID(Activity activity);

    /**
     * getApiAvailable, requestPermission and checkPermission return a boxed Boolean, so a caller
     * that unboxes the result must allow for null.
     */
    Boolean getApiAvailable(Activity activity, int api);

    void doSaveImageToPhotoLibrary(Activity activity, String filePath);

    void doQQVIP(Activity activity);

    void callWebView(Activity activity, String windowsTitle, int textSize, int backgroundColor, String leftText,
                     String targetURL);

    String getECID(Activity activity);

    /**
     * The PGV methods take no callback. Their only inputs are a mode int and, for playback, a
     * server file URL with an identifier.
     */
    void PGVLoop();

    void PGVSetMode(int mode);

    void PGVStartRecording();

    void PGVCancelRecording();

    void PGVStopRecording();

    void PGVPlayServerRecordedFile(String serverfileurl, String identifier);

    void PGVStopPlayRecordedFile();

    void doBindGuest(Activity activity, String method);

    String UserLoginType(Activity activity);

    void doOpenFBFanPage(Activity activity);

    Boolean requestPermission(Activity activity, String description, String permission);

    Boolean checkPermission(Activity activity, String description, String permission);

    void doOpenRequestReview(Activity activity);

    void doUnbindGuest(Activity activity);

    void reSetGuest(Activity activity);

    /**
     * productPriceLimit is an int, separate from the double price. The product id travels in
     * ExtraInfo_productId rather than as its own leading argument, as it does in pay.
     */
    void payWithLimit(Activity activity, int productPriceLimit, String orderId, int productCount, String productName,
                      String type, double price, String ExtraInfo_productId, String customItem);

    void payGiftCard(Activity activity, String cardNo, String cardPwd);

    void doStartQRLogin(String headImage);

    String getSysCountry();

    String getSysLangue();

    void setSDKLangue(String languageCode);

    void getNoticeNodeState(Activity activity, int type, String nodeIds);

    /**
     * The offsets and signal strength come back as plain ints, so they cannot be null.
     */
    int getHorizontalOffset(Activity activity);

    int getVerticalOffset(Activity activity);

    int getSignalStrength(Activity activity);
}

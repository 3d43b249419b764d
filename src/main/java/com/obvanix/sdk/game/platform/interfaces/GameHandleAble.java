/*
 * Declares the game-facing contract of the platform SDK. It covers account flows such as login,
 * user switching and guest binding, along with payments, web and service pages, notifications,
 * permissions, device and region queries, sharing and event logging. Nearly every method takes the
 * calling Activity. init also takes the only callback type in the interface. verifyToken,
 * apiAvailable, onRequestPermissionsResult and onNewIntent take no Activity. The last two mirror
 * Activity callbacks, so a host activity can pass its own lifecycle results through.
 */
package com.obvanix.sdk.game.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import java.util.Map;

public interface GameHandleAble {

    /**
     * This is the only method that receives an OnGameHandleCallback. None of the other void
     * methods takes a per-call listener.
     */
    void init(Activity activity, boolean isDebug, OnGameHandleCallback callback);

    void login(Activity activity, boolean isAlwaysShowAccountPage);

    void switchUser(Activity activity);

    void pay(Activity activity, Goods goods, String ext);

    void payWithLimit(Activity activity, int limitLevel, Goods goods, String ext);

    void gameStarted(Activity activity, GameInfo info);

    int getSignalStrength(Activity activity);

    void logout(Activity activity);

    void exit(Activity activity);

    void resourceClear(Activity activity);

    /**
     * A Boolean wrapper return, here and in the permission and API checks below, can be null, so
     * unboxing it without a null check can throw.
     */
    Boolean isEuCountry(Activity activity);

    String getSysCountry(Activity activity);

    String UserLoginType(Activity activity);

    void getHost(Activity activity);

    /**
     * Position arrives as ints while width and height arrive as strings.
     */
    void callWebView(Activity activity, String url, int x, int y, String width, String height);

    void callCustomerService(Activity activity);

    void callCustomerServiceWeb(Activity activity);

    void floatWindow(Activity activity, boolean forceShow, int hiddenPosition, int xMove);


    String getPushToken(Activity activity);

    String getECID(Activity activity);

    int getHorizontalOffset(Activity activity);

    int getVerticalOffset(Activity activity);

    void addLocalNotification(Activity activity, Bundle list);

    void clearLocalNotifications(Activity activity);

    void getImagePath(Activity activity, int mOutputX, int mOutputY);

    void setSDKLangue(Activity activity,String sdkLangue);

    String getSDKLangue(Activity activity);

    Boolean requestPermission(Activity activity, String permission, String tag);

    Boolean checkPermission(Activity activity, String permission, String tag);

    /**
     * Takes an Activity and returns a nullable Boolean. apiAvailable, by contrast, takes only a
     * version number and returns a primitive.
     */
    Boolean getApiAvailable(Activity activity, int versionCode);

    boolean apiAvailable(int apiVersion);

    String doSetExtData(Activity activity, String featureName, String data);

    void callStoreReview(Activity activity);

    void zdcCenter(Activity activity);

    void userCenter(Activity activity);

    void serviceCenter(Activity activity);

    void getNoticeNodeState(Activity activity,String pMode);

    void payHistory(Activity activity,int pLimited,int pStatusType);

    void payHistoryActivity(Activity activity);

    String getChannelID(Activity activity);

    void doSaveImageToPhotoLibrary(Activity activity, String pPathImage);

    void payGiftCard(Activity activity, String cardGameId, String cardNumber);

    void goodsData(Activity activity);

    void WebInvestigation(Activity activity);

    void doCheckGameForbidden(Activity activity);

    void doUnbindGuest(Activity activity);

    void doBindGuest(Activity activity, String deviceCode);

    void reSetGuest(Activity activity);

    void doStartQRLogin(Activity activity, String accessToken);

    void doShare(Activity activity, String shareContent);

    void printGameEvent(Activity activity, String eventID, String eventName);

    /**
     * Has the same parameters as Activity.onRequestPermissionsResult, so the host's override can
     * forward its arguments unchanged.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * The parameter matches Activity.onNewIntent, so the host can forward the intent it receives.
     */
    void onNewIntent(Intent intent);

    void extCommonAPI(Activity activity, Bundle pExtBundle);

    void doOpenFBFanPage(final Activity pActivity);

    void loginWithType(final Activity pActivity, String pType, boolean switchUser);

    void doQQVIP(final Activity pActivity);

    void verifyToken(String pToken,Map<String, String> paramsMap);
}

/*
 * Declares the full set of operations a channel integration offers the game: login and account
 * actions, payment, sharing, permissions, notifications, queries, lifecycle forwarding and a block
 * of PGV voice calls. Most methods take the current Activity as their first argument. The three
 * lifecycle forwards, verifyToken and all PGV calls take none. Most methods return void, and only
 * a few hand back a value directly. The one callback type here, PDCsmCallback, is passed to an add
 * and remove pair.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;

import java.util.Map;

public abstract interface GameAccessible
{
  /**
   * Returns a primitive boolean and takes no Activity. getApiAvailable instead returns a boxed
   * Boolean, which callers must null-check before unboxing.
   */
  public abstract boolean apiAvailable(int apiId);

  public abstract void callCustomerService(Activity activity);

  public abstract void callStoreReview(Activity activity);

  public abstract void callCustomerServiceWeb(Activity activity);

  public abstract void doShare(Activity activity, String shareInfo);

  public abstract void extCommonAPI(Activity activity, Bundle params);

  public abstract Boolean getApiAvailable(Activity activity, int apiId);

  public abstract void exit(Activity activity);

  /**
   * Visibility and the x and y values arrive in one call, so showing and placing are a single
   * request.
   */
  public abstract void floatWindow(Activity activity, boolean isShow, int x, int y);

  public abstract void getNoticeNodeState(Activity activity, String noticeSource);

  public abstract void doBindGuest(Activity activity, String bindType);
  
  public abstract void doUnbindGuest(Activity activity);
  
  public abstract void reSetGuest(Activity activity);

  public abstract void doQQVIP(Activity activity);

  public abstract void doCheckGameForbidden(Activity activity);

  public abstract void goodsData(Activity activity);

  public abstract void login(Activity activity, boolean autoLogin);

  /**
   * Adds a loginType string to the parameters of login; both keep the autoLogin flag.
   */
  public abstract void loginWithType(Activity activity, String loginType, boolean autoLogin);

  public abstract void PDPrintGameEvent(Activity activity, String eventId, String params);

  public abstract void logout(Activity activity);

  /**
   * These three share the signatures of the Activity callbacks of the same names and, unlike most
   * methods here, receive no Activity.
   */
  public abstract void onConfigurationChanged(Configuration newConfig);

  public abstract void onNewIntent(Intent intent);

  public abstract void onSaveInstanceState(Bundle outState);

  public abstract void pay(Activity activity, GoodsItem goodsItem, String customparams);

  /**
   * Takes the same goods item and customparams as pay, plus an int limitLevel.
   */
  public abstract void payWithLimit(Activity activity, int limitLevel, GoodsItem goodsItem, String customparams);

  /**
   * Paging is passed as a page number and a page size.
   */
  public abstract void payHistory(Activity activity, int page, int size);

  public abstract void payHistoryActivity(Activity activity);
  
  public abstract void payGiftCard(Activity activity, String cardNum, String cardPwd);

  public abstract String UserLoginType(Activity activity);

  public abstract void init(Activity activity, boolean existingUser);

  public abstract void getHost(Activity activity);
  
  public abstract void gameStarted(Activity activity, ChannelGameInfo channelGameInfo);
  
  /**
   * Also receives no Activity; the tokens arrive as a String-to-String map alongside the oid.
   */
  public abstract void verifyToken(String oid, Map<String, String> tokensMap);

  public abstract Boolean isEuCountry(Activity activity);

  public abstract String getSysCountry(Activity activity);

  public abstract void WebInvestigation(Activity activity);

  /**
   * requestPermission and checkPermission share a parameter list, and both return a boxed Boolean
   * that may be null.
   */
  public abstract Boolean requestPermission(Activity activity, String permissionName, String customParams);

  public abstract Boolean checkPermission(Activity activity, String permissionName, String customParams);
  
  /**
   * The vertical and horizontal offsets are returned directly as ints.
   */
  public abstract int getVerticalOffset(Activity activity);
  
  public abstract int getHorizontalOffset(Activity activity);
  
  public abstract String getChannelID(Activity activity);
  
  public abstract void userCenter(Activity activity);
  
  public abstract void resourceClear(Activity activity);   
  
  public abstract void serviceCenter(Activity activity);
  
  public abstract void switchUser(Activity activity);
  
  public abstract void zdcCenter(Activity activity);
  
  public abstract void getImagePath(Activity activity, int width , int height);
  
  public abstract void doSaveImageToPhotoLibrary(Activity activity, String imagePath);

  public abstract void callWebView(Activity activity, String title, int fullscreenFlag, int titleFlag, String url, String customParams);
  
  /**
   * One of the few methods that returns a String directly.
   */
  public abstract String doSetExtData(Activity activity, String extData, String dataType);
  
  public abstract String getSDKLangue(Activity activity);
  
  public abstract void setSDKLangue(Activity activity, String language);
  
  public abstract void addLocalNotification(Activity activity,Bundle extras);
  
  public abstract void clearLocalNotifications(Activity activity);

    
  public abstract void doOpenFBFanPage(Activity activity);
  public abstract void doStartQRLogin(Activity activity,String qrcode);
  public abstract int getSignalStrength(Activity activity);
  public abstract String getPushToken(Activity activity);
  public abstract String getECID(Activity activity);
  /**
   * Listeners are added by passing a PDCsmCallback instance here and removed through
   * removeCustomerServiceListen.
   */
  public abstract void addCustomerServiceListen(Activity activity,PDCsmCallback callback);
  public abstract void removeCustomerServiceListen(Activity activity,PDCsmCallback callback);
//pgv
  public abstract void PGVStartRecording();
  public abstract void PGVStopRecording();
  public abstract void PGVCancelRecording();
  public abstract void PGVOpenMic();
  public abstract void PGVCloseMic();
  public abstract void PGVOpenSpeaker();
  public abstract void PGVCloseSpeaker();
  public abstract void PGVSetMode(int type);
  public abstract void PGVPlayServerRecordedFile(String fileID,String fileformat);
  public abstract void PGVStopPlayRecordedFile();
  public abstract void PGVLoop();
  public abstract void PGVJoinTeamRoom(String roomname);
  public abstract void PGVJoinNationalRoom(String roomname,int countryCode);
  public abstract void PGVQuitRoom(String roomname);
  public abstract void PGVSetMaxMessageLength(int length);
  public abstract void PGVDownRecordedFile(String fileId, String path);
  public abstract void PGVPlayLocalRecordedFile(String path);
  public abstract void PGVTranslateRecordedFile(String fileId, int language);
//pgv
  
}

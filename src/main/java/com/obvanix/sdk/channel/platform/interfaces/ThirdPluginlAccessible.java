/*
 * Defines the full set of calls a plug-in must accept: SDK actions such as login, pay and the user
 * centers, the activity lifecycle, and a few queries. Only payHistory, apiAvailable and
 * doSetExtData return values; the other methods report nothing back through this interface.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * A third-party plug-in (analytics etc.) built by name from platform_third_plugin_list; PDThirdPluginManager forwards every call to each.
 */
public interface ThirdPluginlAccessible {
    void init(Activity activity, PlatformConfig config);

    void login(Activity activity, boolean autoLogin);

    void logout(Activity activity);

    void exit(Activity activity);

    void userCenter(Activity activity);

    void serviceCenter(Activity activity);

    void switchUser(Activity activity);

    void zdcCenter(Activity activity);

    void resourceClear(Activity activity);

    void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    /**
     * @param orderId the order created at the server for this item
     */
    void pay(Activity activity, String orderId, GoodsItem goodsItem);

    /**
     * ThirdPluginEmptyImpl answers false here and in apiAvailable, and the empty string in
     * doSetExtData.
     */
    boolean payHistory(Activity activity);

    /**
     * x and y are passed along with the show flag; the interface sets no unit or range for them.
     */
    void floatWindow(Activity activity, boolean isShow, int x, int y);

    void extCommonAPI(Activity activity, Bundle bundle);

    boolean apiAvailable(int api);

    String doSetExtData(Activity activity, String key, String value);

    void onPrintAdGameEvent(Activity activity, String eventId, String params);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * This method, onSaveInstanceState and onNewIntent get no activity, unlike the other lifecycle
     * calls.
     */
    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);
}

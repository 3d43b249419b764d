/*
 * Stands in for a third-party plug-in whose class could not be made, so the manager can make every
 * ThirdPluginlAccessible call on it as on any other plug-in. The void calls ignore their arguments
 * and return at once, and no method keeps any state.
 */
package com.obvanix.sdk.channel.platform.core.impl.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;

/**
 * Plug-in used when a name in platform_third_plugin_list has no class: does nothing.
 */
public class ThirdPluginEmptyImpl implements ThirdPluginlAccessible {

    @Override
    public void init(Activity activity, PlatformConfig config) {
    }

    @Override
    public void login(Activity activity, boolean autoLogin) {
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void exit(Activity activity) {
    }

    @Override
    public void userCenter(Activity activity) {
    }

    @Override
    public void serviceCenter(Activity activity) {
    }

    @Override
    public void switchUser(Activity activity) {
    }

    @Override
    public void zdcCenter(Activity activity) {
    }

    @Override
    public void resourceClear(Activity activity) {
    }

    /**
     * Ignores the role info; nothing is kept for later calls.
     */
    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
    }

    /**
     * The order id and item are dropped; no payment starts and no result is reported.
     */
    @Override
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
    }

    /**
     * Returns false without opening anything.
     */
    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    @Override
    public void floatWindow(Activity activity, boolean isShow, int x, int y) {
    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {
    }

    /**
     * Returns false for every api number, so this plug-in offers none of them.
     */
    @Override
    public boolean apiAvailable(int api) {
        return false;
    }

    /**
     * Returns the empty string, not null, for any key and value, so a caller can use the result
     * without a null check.
     */
    @Override
    public String doSetExtData(Activity activity, String key, String value) {
        return "";
    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String eventId, String params) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}

package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.ui.activity.ProductTestActivity;

/**
 * Test tools: the product list screen that creates an order for a tapped product and pays it.
 */
public class GameTestImpl {

    /**
     * Needs gameStarted to have run (the orders are made for the stored role).
     */
    public void openTestProductList(Activity activity) {
        PlatformLog.d("openTestProductList() -> start");
        ProductTestActivity.launchActivity(activity, InstanceCore.getGameInfo());
        PlatformLog.d("openTestProductList() -> finish");
    }
}

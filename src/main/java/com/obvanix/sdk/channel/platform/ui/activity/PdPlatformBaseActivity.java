/*
 * Base class for the SDK's activities. Each subclass window keeps the screen on and is laid out
 * into a display notch through NotchScreenManager. Its base context is replaced by the one
 * LangueManager returns, before any resources are loaded.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.NotchScreenManager;

public class PdPlatformBaseActivity extends Activity {

    public PdPlatformBaseActivity() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    /**
     * 设置语言
     *
     * @param newBase
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LangueManager.UpdateLangue(newBase));
    }


}

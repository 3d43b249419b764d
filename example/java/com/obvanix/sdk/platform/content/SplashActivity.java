package com.obvanix.sdk.platform.content;

import android.content.Intent;

import com.obvanix.sdk.channel.platform.ui.activity.PlatformSplashActivity;

/**
 * The example game's launcher activity: the platform splash, then the game (MainActivity).
 */
public class SplashActivity extends PlatformSplashActivity {

    @Override
    public void initSplash() {
    }

    @Override
    public void endSplash() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

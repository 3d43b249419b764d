/*
 * Lifecycle hooks a game activity forwards to the SDK, each named after the Activity callback it
 * mirrors. Most take the activity; onConfigurationChanged, onSaveInstanceState, onNewIntent and
 * onRequestPermissionsResult do not, so implementers get no activity from those four.
 */
package com.obvanix.sdk.game.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Lifecycle calls the game forwards from its activity.
 */
public interface GameLifeCycleAble {

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

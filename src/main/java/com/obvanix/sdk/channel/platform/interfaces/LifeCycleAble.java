/*
 * Mirrors the game activity's lifecycle callbacks so the channel layer can react to each one. All
 * of them take the activity except onRequestPermissionsResult, which gets only the request code,
 * the permissions and the grant results.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * The game activity's lifecycle, forwarded to the channel layer.
 */
public interface LifeCycleAble {
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

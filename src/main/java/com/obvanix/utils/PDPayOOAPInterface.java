package com.obvanix.utils;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.utils.config.PDPayUserInfo;

/**
 * Optional on a pay plugin: gift-card (OOAP) redemption and the check made when a role enters
 * the game.
 */
public interface PDPayOOAPInterface {
    void doPayOoap(Activity activity, Bundle params);

    void doStartGame(Activity activity, PDPayUserInfo userInfo);
}

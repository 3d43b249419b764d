/*
 * Single test entry; the caller supplies the activity for the product list.
 */
package com.obvanix.sdk.game.platform.interfaces;

import android.app.Activity;

public interface GameTestable {

    void openTestProductList(Activity activity);
}

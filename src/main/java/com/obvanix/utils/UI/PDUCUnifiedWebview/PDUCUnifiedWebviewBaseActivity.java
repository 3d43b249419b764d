/*
 * A base Activity that keeps the screen on while its window is shown and wraps its base context
 * with LangueManager.UpdateLangue before the activity is attached.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.obvanix.utils.SystemUtils.LangueManager;

public class PDUCUnifiedWebviewBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so resources loaded later in any subclass come
        // through the wrapped context.
        super.attachBaseContext(LangueManager.UpdateLangue(newBase));
    }
}

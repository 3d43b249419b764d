// Stand-in for the Facebook Android SDK (core): FacebookActivity, the screen that signs the user in
// or posts shared content. It answers at once for the device's user: the user id is scoped to the
// app id and the device (as Facebook user ids are per app), the token is derived from both. With no
// app id configured it answers an error; a user who backs out leaves RESULT_CANCELED.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "com.facebook.action";
    public static final String EXTRA_APP_ID = "com.facebook.app_id";
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_CONTENT = "com.facebook.content";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";

    public static final String RESULT_ERROR = "com.facebook.error";
    public static final String RESULT_TOKEN = "com.facebook.token";
    public static final String RESULT_USER_ID = "com.facebook.user_id";
    public static final String RESULT_USER_NAME = "com.facebook.user_name";
    public static final String RESULT_POST_ID = "com.facebook.post_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String appId = request.getStringExtra(EXTRA_APP_ID);
        Intent result = new Intent();
        if (TextUtils.isEmpty(appId)) {
            result.putExtra(RESULT_ERROR, "No Facebook app id: set the meta-data " + FacebookSdk.APPLICATION_ID_PROPERTY);
        } else {
            String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String userId = new BigInteger(1, sha256(appId + "|" + device + "|" + getPackageName())).toString().substring(0, 15);
            if (ACTION_SHARE.equals(request.getStringExtra(EXTRA_ACTION))) {
                String content = String.valueOf(request.getStringExtra(EXTRA_CONTENT));
                result.putExtra(RESULT_POST_ID, userId + "_" + new BigInteger(1, sha256(content + "|" + System.currentTimeMillis())).toString().substring(0, 15));
            } else {
                String permissions = String.valueOf(request.getStringArrayListExtra(EXTRA_PERMISSIONS));
                result.putExtra(RESULT_USER_ID, userId);
                result.putExtra(RESULT_USER_NAME, "Facebook User " + userId.substring(userId.length() - 4));
                result.putExtra(RESULT_TOKEN, "EAA" + hex(sha256(appId + "|" + userId + "|" + permissions)));
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

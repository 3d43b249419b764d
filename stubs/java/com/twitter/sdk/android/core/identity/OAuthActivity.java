// Stand-in for Twitter Kit (core, identity): the authorize screen. It answers at once for the
// device's user: user id, screen name, token and secret are derived from the consumer key and the
// device, so the same user gets the same token and secret on every sign-in. Without a consumer key
// and secret it answers an error; a user who backs out leaves RESULT_CANCELED.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class OAuthActivity extends Activity {
    static final String EXTRA_CONSUMER_KEY = "com.twitter.sdk.android.consumer_key";
    static final String EXTRA_CONSUMER_SECRET = "com.twitter.sdk.android.consumer_secret";
    static final String RESULT_ERROR = "com.twitter.sdk.android.error";
    static final String RESULT_TOKEN = "tk";
    static final String RESULT_SECRET = "ts";
    static final String RESULT_USER_ID = "user_id";
    static final String RESULT_USER_NAME = "screen_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(EXTRA_CONSUMER_KEY);
        String secret = getIntent().getStringExtra(EXTRA_CONSUMER_SECRET);
        Intent result = new Intent();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            result.putExtra(RESULT_ERROR, "Twitter consumer key and secret are not configured");
        } else {
            String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            long userId = new BigInteger(1, sha256("twitter-user|" + device)).mod(BigInteger.valueOf(1000000000000000000L)).longValue();
            String stamp = key + "|" + userId;
            result.putExtra(RESULT_USER_ID, userId);
            result.putExtra(RESULT_USER_NAME, "user" + (userId % 100000000L));
            result.putExtra(RESULT_TOKEN, userId + "-" + hex(sha256("token|" + stamp)).substring(0, 40));
            result.putExtra(RESULT_SECRET, hex(sha256("secret|" + secret + "|" + stamp)).substring(0, 45));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

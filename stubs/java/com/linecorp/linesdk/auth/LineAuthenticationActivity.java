// Stand-in for the LINE SDK for Android: the LINE login screen. It answers at once for the device's
// user: the user id ("U" + 32 hex, scoped to the channel as LINE user ids are) and the access token
// are derived from the channel id and the device; the token is kept per channel until the API
// client logs out. A channel id that is not a number answers an error; a user who backs out leaves
// RESULT_CANCELED and no data.
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;

public class LineAuthenticationActivity extends Activity {
    static final String EXTRA_CHANNEL_ID = "com.linecorp.linesdk.channel_id";
    static final String RESULT_ERROR = "com.linecorp.linesdk.error";
    static final String RESULT_USER_ID = "com.linecorp.linesdk.user_id";
    static final String RESULT_DISPLAY_NAME = "com.linecorp.linesdk.display_name";
    static final String RESULT_ACCESS_TOKEN = "com.linecorp.linesdk.access_token";

    /** Where the access token of a channel is kept (see LineApiClient.logout). */
    public static String tokenStoreName(String channelId) {
        return "com.linecorp.linesdk.accesstoken." + channelId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String channelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        Intent result = new Intent();
        if (channelId == null || !channelId.matches("[0-9]+")) {
            result.putExtra(RESULT_ERROR, "invalid channel id: " + channelId);
        } else {
            String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] user = sha256(channelId + "|" + device);
            StringBuilder userId = new StringBuilder("U");
            for (int i = 0; i < 16; i++) {
                userId.append(String.format("%02x", user[i] & 0xff));
            }
            String token = Base64.encodeToString(sha256(channelId + "|" + userId),
                    Base64.NO_WRAP);
            getSharedPreferences(tokenStoreName(channelId), Context.MODE_PRIVATE).edit()
                    .putString("access_token", token).apply();
            result.putExtra(RESULT_USER_ID, userId.toString());
            result.putExtra(RESULT_DISPLAY_NAME, "LINE User " + userId.substring(userId.length() - 4));
            result.putExtra(RESULT_ACCESS_TOKEN, token);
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
}

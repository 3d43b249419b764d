// Stand-in for Google Play services (auth): the sign-in screen. It answers at once with the
// device's Google account: the account id is derived from the device, the id token (a JWT with no
// signature) names the requested server client id as its audience. An id token asked for without a
// client id answers DEVELOPER_ERROR; a user who backs out leaves RESULT_CANCELED and no data.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SignInHubActivity extends Activity {
    static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.server_client_id";
    static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.request_email";
    static final String RESULT_STATUS = "com.google.android.gms.auth.status";
    static final String RESULT_ID = "com.google.android.gms.auth.id";
    static final String RESULT_ID_TOKEN = "com.google.android.gms.auth.id_token";
    static final String RESULT_EMAIL = "com.google.android.gms.auth.email";
    static final String RESULT_DISPLAY_NAME = "com.google.android.gms.auth.display_name";
    static final String RESULT_PHOTO_URL = "com.google.android.gms.auth.photo_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
        Intent result = new Intent();
        // Only an empty client id is refused here; any other string is taken as the token's
        // audience, while the real service rejects a client id not registered for the app.
        if (clientId != null && clientId.isEmpty()) {
            result.putExtra(RESULT_STATUS, GoogleSignInResult.DEVELOPER_ERROR);
        } else {
            try {
                String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String id = new BigInteger(1, sha256("google-account|" + device)).toString().substring(0, 21);
                String name = "Google User " + id.substring(id.length() - 4);
                String email = getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false) ? "user" + id.substring(id.length() - 8) + "@gmail.com" : null;
                result.putExtra(RESULT_STATUS, GoogleSignInResult.SUCCESS);
                result.putExtra(RESULT_ID, id);
                result.putExtra(RESULT_DISPLAY_NAME, name);
                result.putExtra(RESULT_EMAIL, email);
                if (clientId != null) {
                    JSONObject claims = new JSONObject();
                    claims.put("iss", "https://accounts.google.com");
                    claims.put("aud", clientId);
                    claims.put("sub", id);
                    claims.put("name", name);
                    if (email != null) {
                        claims.put("email", email);
                    }
                    // The third part is left empty: unlike Google's id tokens, this one has no
                    // signature and no iat or exp claims, so a server that verifies them will
                    // refuse it.
                    result.putExtra(RESULT_ID_TOKEN, base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".");
                }
            } catch (Exception e) {
                result.putExtra(RESULT_STATUS, GoogleSignInResult.DEVELOPER_ERROR);
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static String base64(String s) throws Exception {
        return Base64.encodeToString(s.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] sha256(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
    }
}

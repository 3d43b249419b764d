// Stand-in for the LINE SDK for Android: LineLoginApi. getLoginIntent names LineAuthenticationActivity
// for the channel; getLoginResultFromIntent reads what that activity returned (no data: the user
// backed out, CANCEL).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent(context, LineAuthenticationActivity.class);
        intent.putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("canceled by user"));
        }
        String error = data.getStringExtra(LineAuthenticationActivity.RESULT_ERROR);
        if (error != null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, new LineApiError(error));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(data.getStringExtra(LineAuthenticationActivity.RESULT_USER_ID),
                        data.getStringExtra(LineAuthenticationActivity.RESULT_DISPLAY_NAME)),
                new LineCredential(new LineAccessToken(data.getStringExtra(LineAuthenticationActivity.RESULT_ACCESS_TOKEN))),
                null);
    }
}

// Stand-in for the LINE SDK for Android: LineApiClient, bound to one channel. logout drops the
// access token kept for that channel.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.auth.LineAuthenticationActivity;

public class LineApiClient {
    private final Context context;
    private final String channelId;

    LineApiClient(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void logout() {
        context.getSharedPreferences(LineAuthenticationActivity.tokenStoreName(channelId), Context.MODE_PRIVATE)
                .edit().clear().commit();
    }
}

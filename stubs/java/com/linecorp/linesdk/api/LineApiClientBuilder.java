// Stand-in for the LINE SDK for Android: LineApiClientBuilder.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    private final Context context;
    private final String channelId;

    /**
     * A null or empty channel id is accepted here, while the LINE SDK throws
     * IllegalArgumentException for it.
     */
    public LineApiClientBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(context.getApplicationContext(), channelId);
    }
}

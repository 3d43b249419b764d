package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.net.Uri;

/**
 * The account centre's name for the platform's ImageFilePath.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        return com.obvanix.sdk.channel.platform.tools.ImageFilePath.getPath(context, uri);
    }
}

package com.obvanix.sdk.channel.platform.network.core.network.core.base.toolbox;

import com.android.volley.RequestQueue;

/**
 * Volley's image loader under the network core's name.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {
    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }
}

package com.obvanix.sdk.channel.platform.network.core.network.core.base;

import com.android.volley.VolleyLog;

/**
 * Volley's log under the network core's name.
 */
public class VLog extends VolleyLog {
}

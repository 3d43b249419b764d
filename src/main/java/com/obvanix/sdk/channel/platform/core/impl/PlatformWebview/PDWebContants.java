package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebContants;

/**
 * The web page constants (checkEmpty etc.) are those of the unified web view.
 */
public class PDWebContants extends PDUCUnifiedWebContants {
}

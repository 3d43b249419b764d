package com.obvanix.sdk.channel.platform.interfaces.thirdPlugin;

/**
 * Implemented by analytics plug-ins that want pay and login results.
 */
public interface AnalysisAccessible {
    /**
     * @param code  PDThirdPluginManager.ANALYSIS_PAYCALLBACK_CODE (value: the GoodsItem) or
     *              LOGIN_PAYCALLBACK_CODE (value: null)
     */
    void onCallAnysis(int code, Object value);
}

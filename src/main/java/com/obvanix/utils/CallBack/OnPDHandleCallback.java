package com.obvanix.utils.CallBack;

/**
 * Receives every SDK result as a JSON string with "state_code" at the top level.
 */
public interface OnPDHandleCallback {
    void onCommonResult(String result);
}

package com.obvanix.utils;

import com.obvanix.utils.config.PDThirdUserInfo;

/**
 * Result of a login plugin. Codes: 0 success, 1 error, 2 cancel, 3 Google services missing.
 */
public interface ThirdLoginCallback {
    void onSuccess(int code, PDThirdUserInfo userInfo);

    void onFailed(int code, PDThirdUserInfo userInfo);

    void onCancel(int code, PDThirdUserInfo userInfo);
}

package com.obvanix.utils;

import com.obvanix.utils.config.PDPayUserInfo;

/**
 * Optional on a login plugin: receives the role info when the game enters a server.
 */
public interface ThirdSDKUploadUserInfoInterface {
    void uploadUserInfo(PDPayUserInfo info);
}

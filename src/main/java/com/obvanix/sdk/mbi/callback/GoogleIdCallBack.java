/*
 * Single-method callback through which a Google ID string is delivered.
 */
package com.obvanix.sdk.mbi.callback;

public interface GoogleIdCallBack {

    void postGoogleID(String googleId);
}

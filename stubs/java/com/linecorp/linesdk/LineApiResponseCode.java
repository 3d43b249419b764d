// Stand-in for the LINE SDK for Android: LineApiResponseCode, the outcome of a LINE login.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}

/*
 * Bundles one error's code, backend response code and dispose flag with a message and a log text
 * that an optional ErrorParsable builds from the particular object, description and error code.
 * Both texts are computed once in the constructor and stored, so later calls only read fields.
 * showErrorToast shows the message through a single Toast shared by all instances, bound to the
 * first application context it receives.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.error;

import android.content.Context;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;

public class HandleError {
    private final int errorCode;
    private final String errorMessage;
    private final String errorLog;
    private final int responseCode;
    private final boolean needDispose;

    private final Object particular;
    private final String description;

    /**
     * Shared by every instance: a new message replaces the text of the existing Toast instead of
     * creating a second one.
     */
    private static Toast mToast;
    /**
     * Set from the first caller's application context and never replaced, so later context
     * arguments are ignored.
     */
    private static Context mContext;

    public HandleError(Object particular, String description, ErrorParsable errorParser, int errorCode, int responseCode, boolean needDispose) {
        this.particular = particular;
        this.description = description;
        this.errorCode = errorCode;
        // particular and description must already be assigned above, because both parser calls
        // read those fields.
        this.errorMessage = getErrorMessage(errorParser, errorCode);
        this.errorLog = getErrorLog(errorParser, errorCode);
        this.responseCode = responseCode;
        this.needDispose = needDispose;
    }

    /**
     * 获取错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获取错误信息
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 获取错误日志
     */
    public String getErrorLog() {
        return errorLog;
    }

    /**
     * 错误处理后是否需要后继处理
     */
    public boolean isNeedDispose() {
        return needDispose;
    }

    /**
     * 获取后台的返回码
     */
    public int getResponseCode() {
        return responseCode;
    }

    public void showErrorToast(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        // A null or empty message, as happens when no parser was given, shows nothing.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            showToast(errorMessage);
        }
    }

    private void showToast(String msg) {
        if (mToast != null) {
            mToast.setText(msg);
        } else {
            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    private String getErrorMessage(ErrorParsable errorParser, int errorCode) {
        String msg = null;
        if (errorParser != null) {
            // Locks on the parser so that a parser shared between threads formats one error at a
            // time.
            synchronized (errorParser) {
                msg = errorParser.errorMessageParser(particular, description, errorCode);
            }
        }
        return msg;
    }

    private String getErrorLog(ErrorParsable errorParser, int errorCode) {
        String msg = null;
        if (errorParser != null) {
            synchronized (errorParser) {
                msg = errorParser.errorLogParser(particular, description, errorCode);
            }
        }
        return msg;
    }

}

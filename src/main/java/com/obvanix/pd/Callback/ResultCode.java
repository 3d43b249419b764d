package com.obvanix.pd.Callback;

/**
 * Outcome of an SDK operation, mapped to a result code by PDMessage.
 */
public enum ResultCode {
    RESULT_CODE_SUCCESS, RESULT_CODE_FAIL, RESULT_CODE_CANCEL
}

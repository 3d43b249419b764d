package com.obvanix.utils.CallBack;

/**
 * Outcome of a payment, mapped to a result code by PDPaymentMessage.
 */
public enum PDPaymentResultCode {
    RESULT_CODE_SUCCESS, RESULT_CODE_FAIL, RESULT_CODE_CANCEL
}

/*
 * Translates PDPaymentResultCode values into numeric codes for two payment families, ordinary and
 * OOAP, and turns those codes into short Chinese status text. Any result the methods do not match,
 * including null, maps to -1, and any unknown code maps to empty text.
 */
package com.obvanix.utils.config;

import com.obvanix.utils.CallBack.PDPaymentResultCode;

public class PDPaymentMessage {

    /**
     * SUCCESS gives 108, FAIL gives 109 and CANCEL gives 110. Any other value, or null, gives -1,
     * since == comparison on null does not throw.
     */
    public static int getPayCode(PDPaymentResultCode resultCode) {

        if (resultCode == PDPaymentResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_PAY_SUCCESS;
        } else if (resultCode == PDPaymentResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_PAY_FAIL;
        } else if (resultCode == PDPaymentResultCode.RESULT_CODE_CANCEL) {
            return Code.PD_MSG_PAY_CANCEL;
        }
        return -1;
    }


    /**
     * Both FAIL and CANCEL map to 131, so a caller cannot tell a cancel from a failure in the OOAP
     * family.
     */
    public static int getPayOoapCode(PDPaymentResultCode resultCode) {

        if (resultCode == PDPaymentResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_PAY_OOAP_SUCCESS;
        } else if (resultCode == PDPaymentResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_PAY_OOAP_FAILED;
        } else if (resultCode == PDPaymentResultCode.RESULT_CODE_CANCEL) {
            return Code.PD_MSG_PAY_OOAP_FAILED;
        }
        return -1;
    }


    /**
     * Codes not listed here, including the -1 from the mappers, fall through the switch and return
     * "".
     */
    public static String getContentByCode(int code) {

        String text = "";

        // The case labels work only because the Code values are static final int constants known
        // at compile time.
        switch (code) {
            case Code.PD_MSG_PAY_FAIL:
                text = "支付失败";
                break;
            case Code.PD_MSG_PAY_SUCCESS:
                text = "支付成功";
                break;
            case Code.PD_MSG_PAY_CANCEL:
                text = "支付取消";
                break;
            case Code.PD_MSG_PAY_OOAP_SUCCESS:
                text = "OOAP支付成功";
                break;
            case Code.PD_MSG_PAY_OOAP_FAILED:
                text = "OOAP支付失败";
                break;
            case Code.PD_MSG_PAY_OOAP_CALLBACK:
                text = "OOAP支付回调";
                break;
        }
        return text;
    }

    /**
     * 需要CP接收的状态码
     */
    public static class Code {

        /**
         * 支付成功
         */
        public static final int PD_MSG_PAY_SUCCESS = 108;

        /**
         * 支付失败
         */
        public static final int PD_MSG_PAY_FAIL = 109;

        /**
         * 支付取消
         */
        public static final int PD_MSG_PAY_CANCEL = 110;

        /**
         * OOAP支付成功
         */
        public static final int PD_MSG_PAY_OOAP_SUCCESS = 130;

        /**
         * OOAP支付回调
         */
        public static final int PD_MSG_PAY_OOAP_CALLBACK = 135;


        /**
         * OOAP支付失败
         */
        public static final int PD_MSG_PAY_OOAP_FAILED = 131;

    }

    /**
     * 135 is not produced by either mapper; this is the only method here that returns it.
     */
    public static int getPayOOapCallbackCode() {
        return Code.PD_MSG_PAY_OOAP_CALLBACK;
    }
}

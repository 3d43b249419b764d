/*
 * Turns a generic callback result into a numeric SDK message code for each operation, and turns
 * such a code into a short Chinese text for display. Each getter compares the ResultCode by
 * identity against success, fail and cancel in that order and returns a constant from the nested
 * Code class. Callers can then pass that number to getContentByCode to get the matching text. Any
 * value not matched, including null, yields -1, which getContentByCode maps to an empty string.
 * The class keeps no state, so calls may come in any order.
 */
package com.obvanix.pd.config;

import com.obvanix.pd.Callback.ResultCode;

public class PDMessage {

    /**
     * Init has no cancel outcome: CANCEL throws IllegalArgumentException instead of returning a
     * code, so a caller forwarding every result must catch it or filter CANCEL first. SUCCESS
     * gives 100, FAIL gives 101.
     */
    public static int getInitCode(ResultCode result_code) {

        // Comparison is by reference with ==, so a null result_code matches no branch and returns
        // -1 instead of throwing.
        if (result_code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_INIT_SUCCESS;
        } else if (result_code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_INIT_FAIL;
        } else if (result_code == ResultCode.RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("init result is not support CANCEL");
        } else {
            return -1;
        }
    }

    /**
     * Same shape as getInitCode: SUCCESS gives 102, FAIL 103, CANCEL throws.
     */
    public static int getLoginCode(ResultCode result_code) {

        if (result_code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_LOGIN_SUCCESS;
        } else if (result_code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_LOGIN_FAIL;
        } else if (result_code == ResultCode.RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("login result is not support CANCEL");
        } else {
            return -1;
        }
    }

    /**
     * SUCCESS gives 104, FAIL 105; CANCEL throws IllegalArgumentException.
     */
    public static int getLogoutCode(ResultCode result_code) {

        if (result_code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_LOGOUT_SUCCESS;
        } else if (result_code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_LOGOUT_FAIL;
        } else if (result_code == ResultCode.RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("login result is not support CANCEL");
        } else {
            return -1;
        }
    }

    /**
     * SUCCESS gives 106, FAIL 107; CANCEL throws IllegalArgumentException.
     */
    public static int getUsercenterCode(ResultCode result_code) {

        if (result_code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_USERCENTER_SUCCESS;
        } else if (result_code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_USERCENTER_FAIL;
        } else if (result_code == ResultCode.RESULT_CODE_CANCEL) {
            throw new IllegalArgumentException("login result is not support CANCEL");
        } else {
            return -1;
        }
    }

    /**
     * Unlike init, login, logout and user center, payment treats CANCEL as a normal outcome and
     * maps it to 110 instead of throwing; SUCCESS gives 108 and FAIL 109.
     */
    public static int getPayCode(ResultCode result_code) {

        if (result_code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_PAY_SUCCESS;
        } else if (result_code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_PAY_FAIL;
        } else if (result_code == ResultCode.RESULT_CODE_CANCEL) {
            return Code.PD_MSG_PAY_CANCEL;
        } else {
            return -1;
        }
    }

    /**
     * Only SUCCESS has a code here (111); FAIL and CANCEL both fall through to -1 without
     * throwing.
     */
    public static int getUsercenterInitCode(ResultCode result_code) {

        if (result_code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_USERCENTER_INIT_SUCCESS;
        } else {
            return -1;
        }
    }

    /**
     * Only SUCCESS maps, to 112; every other value returns -1.
     */
    public static int getFAQCode(ResultCode result_code) {

        if (result_code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_USERCENTER_OPEN_FAQ;
        } else {
            return -1;
        }
    }

    /**
     * All three outcomes map here: 113, 114 and 115, with no exception for CANCEL.
     */
    public static int getQrcodeLogin(ResultCode result_code) {

        if (result_code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_QRCODE_LOGIN_SUCCESS;
        } else if (result_code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_QRCODE_LOGIN_FAILED;
        } else if (result_code == ResultCode.RESULT_CODE_CANCEL) {
            return Code.PD_MSG_QRCODE_LOGIN_CANCEL;
        } else {
            return -1;
        }
    }

    /**
     * Success, fail and cancel give 116, 117 and 118.
     */
    public static int getBindGUest(ResultCode result_code) {

        if (result_code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_BIND_GUEST_SUCCESS;
        } else if (result_code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_BIND_GUEST_FAILED;
        } else if (result_code == ResultCode.RESULT_CODE_CANCEL) {
            return Code.PD_MSG_BIND_GUEST_CANCEL;
        } else {
            return -1;
        }
    }

    /**
     * Codes run 120 to 122; 119 belongs to PD_MSG_AUTOLOGIN_EMPTY.
     */
    public static int getUnbindGUest(ResultCode result_code) {

        if (result_code == ResultCode.RESULT_CODE_SUCCESS) {
            return Code.PD_MSG_UNBIND_GUEST_SUCCESS;
        } else if (result_code == ResultCode.RESULT_CODE_FAIL) {
            return Code.PD_MSG_UNBIND_GUEST_FAILED;
        } else if (result_code == ResultCode.RESULT_CODE_CANCEL) {
            return Code.PD_MSG_UNBIND_GUEST_CANCEL;
        } else {
            return -1;
        }
    }

    /**
     * Takes no result: the OOAP payment callback has a single code, 135, whatever the outcome.
     */
    public static int getPayOOapCallbackCode() {
        return Code.PD_MSG_PAY_OOAP_CALLBACK;
    }


    /**
     * The constants are compile-time ints, which lets getContentByCode use them as switch case
     * labels. Values must stay unique: two equal constants would be duplicate case labels and the
     * switch would not compile.
     */
    public static class Code {

        /**
         * No getter in this class returns 119, so it reaches getContentByCode only when a caller
         * passes it directly.
         */
        public static final int PD_MSG_AUTOLOGIN_EMPTY = 119;
        public static final int PD_MSG_INIT_SUCCESS = 100;
        public static final int PD_MSG_INIT_FAIL = 101;
        public static final int PD_MSG_LOGIN_SUCCESS = 102;
        public static final int PD_MSG_LOGIN_FAIL = 103;
        public static final int PD_MSG_LOGOUT_SUCCESS = 104;
        public static final int PD_MSG_LOGOUT_FAIL = 105;
        public static final int PD_MSG_USERCENTER_SUCCESS = 106;
        public static final int PD_MSG_USERCENTER_FAIL = 107;
        public static final int PD_MSG_PAY_SUCCESS = 108;
        public static final int PD_MSG_PAY_FAIL = 109;
        public static final int PD_MSG_PAY_CANCEL = 110;
        public static final int PD_MSG_USERCENTER_INIT_SUCCESS = 111;
        public static final int PD_MSG_USERCENTER_OPEN_FAQ = 112;
        public static final int PD_MSG_QRCODE_LOGIN_SUCCESS = 113;
        public static final int PD_MSG_QRCODE_LOGIN_FAILED = 114;
        public static final int PD_MSG_QRCODE_LOGIN_CANCEL = 115;
        public static final int PD_MSG_BIND_GUEST_SUCCESS = 116;
        public static final int PD_MSG_BIND_GUEST_FAILED = 117;
        public static final int PD_MSG_BIND_GUEST_CANCEL = 118;
        public static final int PD_MSG_UNBIND_GUEST_SUCCESS = 120;
        public static final int PD_MSG_UNBIND_GUEST_FAILED = 121;
        public static final int PD_MSG_UNBIND_GUEST_CANCEL = 122;

        /**
         * OOAP payment codes start at 130, apart from the 100 to 122 range used by the getters
         * above.
         */
        public static final int PD_MSG_PAY_OOAP_SUCCESS = 130;
        public static final int PD_MSG_PAY_OOAP_FAILED = 131;
        public static final int PD_MSG_PAY_OOAP_CALLBACK = 135;
    }

    /**
     * Maps a code back to its display text through a switch; any code without a case, such as -1
     * from a getter or 123, leaves msg as the empty string. Example:
     * getPayCode(RESULT_CODE_CANCEL) gives 110, and getContentByCode(110) gives the
     * payment-cancelled text.
     */
    public static String getContentByCode(int code) {

        String msg = "";

        switch (code) {
            case PDMessage.Code.PD_MSG_INIT_SUCCESS:
                msg = "初始化成功";
                break;
            case PDMessage.Code.PD_MSG_INIT_FAIL:
                msg = "初始化失败";
                break;
            case Code.PD_MSG_AUTOLOGIN_EMPTY:
                msg = "无法自动登陆";
                break;
            case PDMessage.Code.PD_MSG_LOGIN_SUCCESS:
                msg = "登录成功";
                break;
            case PDMessage.Code.PD_MSG_LOGIN_FAIL:
                msg = "登录失败";
                break;
            case PDMessage.Code.PD_MSG_LOGOUT_SUCCESS:
                msg = "登出成功";
                break;
            case PDMessage.Code.PD_MSG_LOGOUT_FAIL:
                msg = "登出失败";
                break;
            case PDMessage.Code.PD_MSG_USERCENTER_SUCCESS:
                msg = "用户中心完成";
                break;
            case PDMessage.Code.PD_MSG_USERCENTER_FAIL:
                msg = "用户中心失败";
                break;
            case PDMessage.Code.PD_MSG_PAY_SUCCESS:
                msg = "支付成功";
                break;
            case PDMessage.Code.PD_MSG_PAY_FAIL:
                msg = "支付失败";
                break;
            case PDMessage.Code.PD_MSG_PAY_CANCEL:
                msg = "支付取消";
                break;
            case PDMessage.Code.PD_MSG_USERCENTER_INIT_SUCCESS:
                msg = "用户中心初始化完成";
                break;
            case PDMessage.Code.PD_MSG_USERCENTER_OPEN_FAQ:
                msg = "打开FAQ";
                break;
            case PDMessage.Code.PD_MSG_QRCODE_LOGIN_SUCCESS:
                msg = "二维码扫码成功";
                break;
            case PDMessage.Code.PD_MSG_QRCODE_LOGIN_FAILED:
                msg = "二维码扫码失败";
                break;
            case PDMessage.Code.PD_MSG_QRCODE_LOGIN_CANCEL:
                msg = "二维码扫码取消";
                break;
            case PDMessage.Code.PD_MSG_BIND_GUEST_SUCCESS:
                msg = "绑定游客账号成功";
                break;
            case PDMessage.Code.PD_MSG_BIND_GUEST_FAILED:
                msg = "绑定游客账号失败";
                break;
            case PDMessage.Code.PD_MSG_BIND_GUEST_CANCEL:
                msg = "绑定游戏账号取消";
                break;
            case PDMessage.Code.PD_MSG_UNBIND_GUEST_SUCCESS:
                msg = "解绑游戏账号成功";
                break;
            case PDMessage.Code.PD_MSG_UNBIND_GUEST_FAILED:
                msg = "解绑游戏账号失败";
                break;
            case PDMessage.Code.PD_MSG_UNBIND_GUEST_CANCEL:
                msg = "解绑游戏账号取消";
                break;
            case Code.PD_MSG_PAY_OOAP_SUCCESS:
                msg = "OOAP支付成功";
                break;
            case Code.PD_MSG_PAY_OOAP_FAILED:
                msg = "OOAP支付失败";
                break;
            case Code.PD_MSG_PAY_OOAP_CALLBACK:
                msg = "OOAP支付回调";
                break;
            default:
                break;
        }
        return msg;
    }
}

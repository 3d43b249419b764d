/*
 * Maps each SDK callback and outcome to an integer code for the game, and a code back to text.
 * Each callback owns a base constant, the bases spaced three apart, and getCode adds the Result's
 * ordinal, so Result must declare success, failed and cancel in that order, or every code shifts.
 * getContentByCode reverses the mapping by dividing the offset from PAY by three to pick a name
 * and using the remainder to pick an outcome. A new callback needs the next base, a getter and its
 * name appended to NAMES at the matching position.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.core.result.Result;

/**
 * Turns a Result into the state_code the game receives, and a state_code into its message.
 * The game gets only the code, so every callback has its own block of three codes:
 * base = SUCCESS, base + 1 = FAILED, base + 2 = CANCEL (a null Result gives -1).
 * Pay success must stay 100: PlatformCallbackHandle.callBackPay tells the analytics plug-ins only then.
 */
public class PlatformMessage {

    public static final int PAY = 100;
    public static final int INIT = 103;
    public static final int LOGIN = 106;
    public static final int SWITCH_USER = 109;
    public static final int LOGOUT = 112;
    public static final int EXIT = 115;
    public static final int GOODS_DATA = 118;
    public static final int PAY_HISTORY = 121;
    public static final int QUESTION = 124;
    public static final int BASE_WEBVIEW = 127;
    public static final int CHANGE_LANGUE = 130;
    public static final int SHARE = 133;
    public static final int QRCODE = 136;
    public static final int BIND_GUEST = 139;
    public static final int UNBIND_GUEST = 142;
    public static final int IMAGE_PATH = 145;
    public static final int SAVE_IMAGE = 148;
    public static final int GIFT_CARD_INFO = 151;
    public static final int GIFT_CARD_PAY = 154;
    public static final int NOTICE_NODE = 157;
    public static final int HOST = 160;
    public static final int VERIFY_TOKEN = 163;
    public static final int SET_EXT_DATA = 166;
    public static final int PG_VOICE = 169;
    /**
     * Last block, 172 to 174; the next would start at 175.
     */
    public static final int REQUEST_PERMISSION = 172;

    /**
     * Names of the blocks above, in code order.
     */
    private static final String[] NAMES = {"pay", "init", "login", "switch user", "logout", "exit",
            "product list", "pay history", "question", "webview", "change language", "share", "qrcode",
            "bind guest", "unbind guest", "image path", "save image", "gift card info", "gift card pay",
            "notice node", "host", "verify token", "set ext data", "voice", "request permission"};

    /**
     * Indexed by (code - PAY) % 3, matching the ordinal that getCode adds.
     */
    private static final String[] OUTCOMES = {"success", "failed", "cancel"};

    private static int getCode(Result result, int base) {
        // Example: LOGIN (106) with the third Result constant (ordinal 2) gives 108; a null Result
        // gives -1, which getContentByCode reports as "unknown".
        return result == null ? -1 : base + result.ordinal();
    }

    public static int getPayCode(Result result) {
        return getCode(result, PAY);
    }

    public static int getInitCode(Result result) {
        return getCode(result, INIT);
    }

    public static int getLoginCode(Result result) {
        return getCode(result, LOGIN);
    }

    public static int getSwitchUserCode(Result result) {
        return getCode(result, SWITCH_USER);
    }

    public static int getLogoutCode(Result result) {
        return getCode(result, LOGOUT);
    }

    public static int getExitCode(Result result) {
        return getCode(result, EXIT);
    }

    public static int getGoodsDataCode(Result result) {
        return getCode(result, GOODS_DATA);
    }

    /**
     * Used for the pay history result.
     */
    public static int getGoodsCode(Result result) {
        // Uses the PAY_HISTORY block (121), not GOODS_DATA (118); getGoodsDataCode covers 118.
        return getCode(result, PAY_HISTORY);
    }

    public static int getQuestionCode(Result result) {
        return getCode(result, QUESTION);
    }

    public static int getBaseWebviewCode(Result result) {
        return getCode(result, BASE_WEBVIEW);
    }

    public static int getChangeLangueCode(Result result) {
        return getCode(result, CHANGE_LANGUE);
    }

    public static int getShareCode(Result result) {
        return getCode(result, SHARE);
    }

    public static int getQrcodeCode(Result result) {
        return getCode(result, QRCODE);
    }

    public static int getBindGuestCode(Result result) {
        return getCode(result, BIND_GUEST);
    }

    public static int getUnBindGuestCode(Result result) {
        return getCode(result, UNBIND_GUEST);
    }

    public static int getImagePathCode(Result result) {
        return getCode(result, IMAGE_PATH);
    }

    public static int getDosaveImageToPhotoLibrarycode(Result result) {
        return getCode(result, SAVE_IMAGE);
    }

    public static int getGiftCardInfo(Result result) {
        return getCode(result, GIFT_CARD_INFO);
    }

    public static int getGiftCardPayCode(Result result) {
        return getCode(result, GIFT_CARD_PAY);
    }

    public static int getNoticeNodeCode(Result result) {
        return getCode(result, NOTICE_NODE);
    }

    public static int getHostCode(Result result) {
        return getCode(result, HOST);
    }

    public static int getVerifyTokenCode(Result result) {
        return getCode(result, VERIFY_TOKEN);
    }

    public static int getDoSetextDataCode(Result result) {
        return getCode(result, SET_EXT_DATA);
    }

    public static int getPGVoicecode(Result result) {
        return getCode(result, PG_VOICE);
    }

    public static int getRequestPermissionCode(Result result) {
        return getCode(result, REQUEST_PERMISSION);
    }

    /**
     * For example 100 gives "pay success" and 104 "init failed"; an unknown code gives "unknown".
     */
    public static String getContentByCode(int code) {
        // Integer division picks the block: 157 gives 57 / 3 = 19, "notice node", and 57 % 3 = 0,
        // "success". Codes below 100 are checked separately because Java division rounds toward
        // zero: 98 gives index 0 with remainder -2. 175 gives index 25, equal to NAMES.length, so
        // it is unknown.
        int index = (code - PAY) / 3;
        if (code < PAY || index >= NAMES.length) {
            return "unknown";
        }
        return NAMES[index] + " " + OUTCOMES[(code - PAY) % 3];
    }
}

/*
 * Builds full server URLs by joining a base domain with one of the path constants, for the
 * account, user-centre, billing, payment-web and activity servers. Each base comes from its debug
 * override when that is set. Otherwise the host name starts with the lower-cased domain area. The
 * overrides and strActivity are plain static fields, so a value set once applies to every URL
 * built afterwards. The user-centre override also replaces the base of the signed web pages.
 */
package com.obvanix.utils.config;

import android.text.TextUtils;

import com.obvanix.utils.PDUtils.PDAppInfoUtils;

/**
 * Server paths and domains of the account centre. The domains follow the domain area
 * (PDAppInfoUtils.getPDDoMainArea); the PDSet*DebugUrl setters (debug mode) replace them.
 */
public class PDHttpContants {

    /** DES keys of the phone / e-mail code requests (placeholders; the real keys are the server's) */
    public static final String PHONEKEY1 = "PHONE_KEY1_PLACEHOLDER";
    public static final String EMAILKEY1 = "EMAIL_KEY1_PLACEHOLDER";

    /** activity server, set through PDManager.setActivityIP; the account server when unset */
    public static String strActivity;

    /**
     * Null until the matching PDSet*DebugUrl setter runs. A non-null value replaces the whole
     * base, scheme and any port included.
     */
    private static String accountDebugUrl;
    private static String userCenterDebugUrl;
    private static String billingDebugUrl;
    private static String paymentPluginDebugUrl;

    // account server
    public static final String PD_LOGIN_URL = "/account/login";
    public static final String PD_AUTO_LOGIN_URL = "/account/autologin";
    public static final String PD_OPEN_LOGIN_URL = "/account/openlogin";
    public static final String PD_GUEST_RECODE_URL = "/account/guestrecode";
    public static final String PD_REGIST_DEVICE_URL = "/account/registdevice";
    public static final String PD_CREATE_DEVICE_URL = "/account/createdevice";
    public static final String PD_REGIST_EMAIl_SEND_EMAIL_URL = "/account/registemail";
    public static final String PD_REGIST_PHONE_SEND_PHONEMSG_URL = "/account/registphonecode";
    public static final String PD_REGIST_PHONE_URL = "/account/registphone";
    public static final String PD_RETIEVE_SEND_MSG_URL = "/account/retrievecode";
    public static final String PD_RETIEVE_RESET_URL = "/account/retrievereset";
    public static final String PD_RETIEVE_EMAIL_SENDEMAIl_URL = "/account/retrieveemail";
    public static final String PD_BIND_GUEST_URL = "/account/bindguest";
    public static final String PD_UNBIND_GUEST_URL = "/account/unbindguest";
    public static final String PD_USER_CENTER_GET_INFO_URL = "/usercenter/getinfo";
    public static final String PD_USER_CENTER_CHANGE_PASSWORD_URL = "/usercenter/changepassword";
    public static final String PD_USER_CENTER_BIND_PHONE_CODE_URL = "/usercenter/bindphonecode";
    public static final String PD_USER_CENTER_BIND_PHONE_URL = "/usercenter/bindphone";
    public static final String PD_USER_CENTER_REBIND_PHONE_CODE_URL = "/usercenter/rebindphonecode";
    public static final String PD_USER_CENTER_REBIND_PHONE_URL = "/usercenter/rebindphone";
    public static final String PD_USER_CENTER_BIND_EMAIL_URL = "/usercenter/bindemail";
    public static final String PD_USER_CENTER_REBIND_EMAIL_URL = "/usercenter/rebindemail";
    public static final String PD_USER_CENTER_SEND_EMAIL_URL = "/usercenter/sendemail";
    // activity server
    public static final String PD_ACTIVITY_ACTIVATION_URL = "/activity/activation";
    // user-centre server
    public static final String PD_USER_CENTER_POP_MEG = "/usercenter/popmsg";
    public static final String PD_QRCODE_URL = "/usercenter/qrcode";
    // payment web server
    public static final String PAYMENT_PLUGIN_SELELCT_URL = "/payment/select";

    public static final String PD_AGREEMENT_URL = "http://www.gamesite.example/agreement.html";

    /**
     * A null or empty area falls back to "tw"; otherwise the area is lower-cased, so an area of
     * "JP" yields hosts starting with "jp-".
     */
    private static String getArea() {
        String area = PDAppInfoUtils.getInstance().getPDDoMainArea();
        return TextUtils.isEmpty(area) ? "tw" : area.toLowerCase();
    }

    /**
     * Passing null restores the area-based domain, because each getter tests only for null.
     */
    public static void PDSetAccountDebugUrl(String url) {
        accountDebugUrl = url;
    }

    public static void PDSetUserCenterDebugUrl(String url) {
        userCenterDebugUrl = url;
    }

    public static void PDSetBillingDebugUrl(String url) {
        billingDebugUrl = url;
    }

    public static void PDSetPaymentPluginDebugUrl(String url) {
        paymentPluginDebugUrl = url;
    }

    /**
     * Concatenates with no separator, so path must start with "/", as the constants do; area "tw"
     * with PD_LOGIN_URL gives the tw account host followed by "/account/login".
     */
    public static String getAccountDomain(String path) {
        String domain = accountDebugUrl != null ? accountDebugUrl
                : "http://" + getArea() + "-account.platform-one.example";
        return domain + path;
    }

    public static String getUserCenterDomain() {
        return userCenterDebugUrl != null ? userCenterDebugUrl
                : "http://" + getArea() + "-member.platform-one.example";
    }

    public static String getUserCenterDomain(String path) {
        return getUserCenterDomain() + path;
    }

    /**
     * Only the default billing base carries its own port, 8081, so a billing override must include
     * whatever port it needs.
     */
    public static String getBillingDomain(String path) {
        String domain = billingDebugUrl != null ? billingDebugUrl
                : "http://" + getArea() + "-billing.platform-one.example:8081";
        return domain + path;
    }

    /**
     * &lt;payment web&gt;/&lt;appKey&gt;[/&lt;ecid&gt;]&lt;path&gt;
     */
    public static String getPluginPayDomain(String path, String appKey, String ecid) {
        // Worked example: appKey "k1", ecid "e9" and PAYMENT_PLUGIN_SELELCT_URL give base +
        // "/k1/e9/payment/select"; with ecid null or empty the segment is skipped, giving base +
        // "/k1/payment/select".
        String domain = paymentPluginDebugUrl != null ? paymentPluginDebugUrl
                : "http://" + getArea() + "-pay.platform-one.example";
        domain += "/" + appKey;
        if (!TextUtils.isEmpty(ecid)) {
            domain += "/" + ecid;
        }
        return domain + path;
    }

    /**
     * Falls back to the account server, with its debug override, only when strActivity is null or
     * empty. A set value is used as it stands, so it must carry the scheme and end without a slash
     * before the path.
     */
    public static String getActivityURL(String path) {
        if (TextUtils.isEmpty(strActivity)) {
            return getAccountDomain(path);
        }
        return strActivity + path;
    }

    /**
     * Base of the signed web pages (agreement, privacy, dispatch list).
     */
    public static String getBaseUserWebUrl() {
        // Shares userCenterDebugUrl with getUserCenterDomain, so one override redirects both the
        // user-centre requests and these pages, though their default hosts differ.
        return userCenterDebugUrl != null ? userCenterDebugUrl
                : "http://" + getArea() + "-www.platform-one.example";
    }

    /**
     * Page name of the user centre.
     */
    public static String getprofilekey() {
        // A constant, independent of the domain area and of any debug override.
        return "profile.obvanix";
    }
}

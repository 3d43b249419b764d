/*
 * Builds the absolute server addresses the SDK calls. It picks a base host from the channel
 * parameter PD_DOMAIN_AREA and from the configured debug mode, then appends an API path. Every
 * builder reads InstanceCore's config and PlatformConfig's channel parameters afresh on each call
 * and caches no host, so a changed region or mode takes effect on the next call. In debug mode
 * most builders first look for an override channel parameter and fall back to a built-in
 * per-region test host. The path constants are suffixes to pass as the api argument, and
 * PD_KEY_MODE is the one static value exposed for change, through its setter.
 */
package com.obvanix.sdk.channel.platform.network;

import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * URL管理器
 *
 */

public class UrlParser {

    /**
     * 使用不带 appKey 路径的网关地址的 appKey
     */
    private static final String QQH_APPKEY="YOUR_APP_KEY";
    // region 平台网关接口
    public static final String GEI_CHANNEL_INFO_KEY = "/cs/getChannelInfo.json";
    /**
     * Like the other path constants, these begin with a slash because the builders append api
     * directly after the host or the appKey segment and add no separator of their own.
     */
    public static final String GEI_NOTICE_NODE_KEY = "/notice-service/red/notice/singleNode.do";
    public static final String GEI_PLATFORM_PROPERTY_KEY = "/serverconfig/";
    public static final String GEI_HOST = "/serverlist/query.json";
    public static final String GEI_BASE_WEBVIEW = "/html/dispatch/list.html";
    public static final String GEI_BILLING_KEY = "/version/update.json";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking. The instance holds no fields, so sharing it across threads shares no per-instance
     * state.
     */
    private static UrlParser urlParser = new UrlParser();

    /**
     * Returns the same object on every call; all results come from global config read at call
     * time, not from this object.
     */
    public static UrlParser getInstance() {
        return urlParser;
    }

    /**
     * Private, so urlParser is the only instance and callers must go through getInstance.
     */
    private UrlParser() {

    }
    /**
     * These server endpoints are also bare suffixes without host or appKey; a builder such as
     * getGatewayURL prepends those parts.
     */
    public static final String GET_NEW_VERSION_FROM_SERVER = "/version/getNewVersion.json";
    public static final String CREATE_ORDER_FROM_SERVER = "/order/serverCreate.json";
    public static final String CREATE_ORDER_FROM_SERVER_FOR_JP = "/order/serverCreateJp.json";

    public static final String VERIFY_PAY_FROM_SERVER = "/order/orderPayback.json";
    public static final String CS_LOGIN = "/activity/im/connect.do";
    public static final String GET_VERIFY_TOKEN = "/superme";

    public static final String PAY_YYBBENFIT = "/order/getBalance.json";
    public static final String HW_AUTH = "/cs/verify.json";

    public static final String VERIFY_ORDER = "/order/verify.json";

    public static final String ORDER_LIST = "/order/query.json";
    public static final String GET_BILLING_CONNECT = "";

    public static final String PAY_NOTIFY = "/order/payNotify.json";

    public static final String PD_CHANNEL_ID = "2010011001";


    public static final String PRODUCT_LIST = "/goods/goodslist.json";

    public static final String GET_FIRST_SCREEN = "/screen/show.json";


    private static int flag_billing_ip = 1;

    /**
     * The forward reference to PD_KEY_MODE_OFF compiles because it is qualified with the class
     * name and is a compile-time constant, so this field starts at 0.
     */
    private static int PD_KEY_MODE = UrlParser.PD_KEY_MODE_OFF;
    /**
     * Only these two values are defined as named modes, but the setter stores whatever int it is
     * given without checking it against them.
     */
    public static final int PD_KEY_MODE_OFF = 0;
    public static final int PD_KEY_MODE_ON = 1;

    /**
     * Returns the process-wide mode last passed to setPdKeyMode, or PD_KEY_MODE_OFF if the setter
     * was never called.
     */
    public static int getPdKeyMode() {
        return PD_KEY_MODE;
    }

    /**
     * The field is static, so a new value applies to every caller in the process, not just the one
     * that set it.
     */
    public static void setPdKeyMode(int pdKeyMode) {
        PD_KEY_MODE = pdKeyMode;
    }

    /**
     * Chooses the billing gateway host. The region code is lowercased, so "TH" and "th" match, and
     * any unlisted code falls to the final branch. Mode 0 gives the release host. Mode 1 gives
     * debug_billing_url when it is non-null, else a test host. Any other mode breaks out of the
     * switch and the method returns null. Only null is checked, so an empty debug_billing_url is
     * returned as it is.
     */
    private String getHost() {
        // PD_DOMAIN_AREA must be non-null here: toLowerCase is called on it directly, so a null
        // value throws NullPointerException before any branch is chosen.
        String pd_domain_area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");
        if (pd_domain_area.toLowerCase().equals("th")) {
            // getDebugMode is read once per call inside the chosen region branch; only the values
            // 0 and 1 produce a host.
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    // Release hosts ignore any debug override; only the mode 1 case reads
                    // debug_billing_url.
                    return "http://sgp-billing.platform-one.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    // Example: with area "th", mode 1 and debug_billing_url unset, this returns
                    // the th test host on port 8081. When the parameter is set, its value is
                    // returned unchanged, with whatever scheme and port it carries.
                    return addressDebug == null ? "http://sgp-billingtest.platform-one.example:8081" : addressDebug;
                default:
                    break;
            }
        } else if (pd_domain_area.toLowerCase().equals("kr")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://billing.platform-kr.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    // In debug, the kr branch falls back to the same test host as the final
                    // branch, while its release host is kr-specific.
                    return addressDebug == null ? "http://billingtest.platform-one.example:8081" : addressDebug;
                default:
                    break;
            }
        } else if (pd_domain_area.toLowerCase().equals("us")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://us-billing.platform-two.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    return addressDebug == null ? "http://us-billingtest.platform-two.example:8081" : addressDebug;
                default:
                    break;
            }
        }else if (pd_domain_area.toLowerCase().equals("jp")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://jp-billing.platform-two.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    return addressDebug == null ? "http://jp-billingtest.platform-two.example:8081" : addressDebug;
                default:
                    break;
            }
        } else if (pd_domain_area.toLowerCase().equals("as")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://sea-billing.platform-two.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    return addressDebug == null ? "http://sea-billingtest.platform-two.example:8081" : addressDebug;
                default:
                    break;
            }
        } else if (pd_domain_area.toLowerCase().equals("vn")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://vn-billing.platform-two.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    return addressDebug == null ? "http://vn-billingtest.platform-two.example:8081" : addressDebug;
                default:
                    break;
            }
        } else {
            // Reached for any area besides th, kr, us, jp, as and vn, including an empty string
            // and codes such as tw.
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://billing.platform-one.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    return addressDebug == null ? "http://billingtest.platform-one.example:8081" : addressDebug;
                default:
                    break;
            }
        }
        // Reached only when the debug mode is neither 0 nor 1. Callers that concatenate the result
        // then get a URL beginning with the text "null", because Java string concatenation renders
        // a null reference that way.
        return null;
    }

    /**
     * Joins the billing host, the /sdk-service prefix, an optional appKey segment and api.
     * Example: with appKey "abc" and api "/order/query.json", the result is host +
     * "/sdk-service/abc/order/query.json". When the appKey equals QQH_APPKEY, ignoring case, the
     * segment is dropped and the result is host + "/sdk-service/order/query.json".
     */
    public String getGatewayURL(String api) {
        // getAppKey must return non-null, since equalsIgnoreCase is called on its result.
        if(InstanceCore.getConfig().getAppKey().equalsIgnoreCase(QQH_APPKEY)){
            return getHost() + "/sdk-service"  + api;
        }
        return getHost() + "/sdk-service/" + InstanceCore.getConfig().getAppKey()  + api;
    }

    /**
     * Unlike the billing builders, this one never returns null. The default arm covers every mode
     * except 1, and an unknown region falls to the same host as "as". In mode 1,
     * debug_noticenode_url wins when non-empty. TextUtils.isEmpty treats both null and "" as
     * missing, so an empty override falls back to the test hosts here, unlike the null-only checks
     * elsewhere.
     */
    public String getNoticeServiceUrl(String api){
        String pdDomain_area=PlatformConfig.getChannelParam("PD_DOMAIN_AREA");//获得渠道语言设置
        String noticenode_url="";
        // The default label is written first, but it is still taken only when no case matches. So
        // mode 1 goes to case 1, and every other value, 0 included, uses the release hosts.
        switch (InstanceCore.getConfig().getDebugMode()){
            default://正式
                PlatformLog.d("使用正式notice地址");
                // Switching on pdDomain_area.toLowerCase() throws NullPointerException when the
                // channel parameter is null; lowercasing first makes the match case-insensitive.
                switch (pdDomain_area.toLowerCase()){
                    case "th":
                        noticenode_url="http://th-notify.platform-two.example";
                        break;
                    case "kr":
                        noticenode_url="http://kr-notify.platform-two.example";
                        break;
                    case "us":
                        noticenode_url="http://us-notify.platform-two.example";
                        break;
                    case "jp":
                        noticenode_url="http://jp-notify.platform-two.example";
                        break;
                    case "as":
                        noticenode_url="http://sea-notify.platform-two.example";
                        break;
                    case "vn":
                        noticenode_url="http://vn-notify.platform-two.example";
                        break;
                    default:
                        noticenode_url="http://sea-notify.platform-two.example";
                        break;
                }
                // Without this break, control would fall through into case 1 and the release
                // address would be overwritten by the debug override or a test host.
                break;
            case 1: {//测试
                // Read once before the region switch, so a configured override replaces the host
                // for every region alike.
                String addressDebug = PlatformConfig.getChannelParam("debug_noticenode_url");
                if (TextUtils.isEmpty(addressDebug)) {
                    PlatformLog.d("没有配置debug_noticenode_url,使用默认debug_notice_url");
                    switch (pdDomain_area.toLowerCase()) {
                        case "th":
                            noticenode_url = "http://th-notifytest.platform-two.example:7181";
                            break;
                        case "kr":
                            noticenode_url = "http://kr-notifytest.platform-two.example:7181";
                            break;
                        case "us":
                            noticenode_url = "http://us-notifytest.platform-two.example:7181";
                            break;
                        case "jp":
                            noticenode_url = "http://jp-notifytest.platform-two.example:7181";
                            break;
                        case "as":
                            noticenode_url = "http://sea-notifytest.platform-two.example:7181";
                            break;
                        case "vn":
                            noticenode_url = "http://vn-notifytest.platform-two.example:7181";
                            break;
                        default:
                            noticenode_url = "http://sea-notifytest.platform-two.example:7181";
                            break;
                    }
                } else {
                    PlatformLog.d("使用common。property里面配置的noticeurl");
                    noticenode_url=addressDebug;
                }

            }
        }
        // api is appended with no separator, so the leading slash must come from api. Example:
        // area "jp" in release plus GEI_NOTICE_NODE_KEY gives the jp notify host followed by
        // /notice-service/red/notice/singleNode.do.
        String url=noticenode_url + api;
        PlatformLog.d("noticenode url is :"+url);
        return url;
    }


    /**
     * 获取平台配置key接口地址
     *
     * @return url地址
     */
    public String getPlatformKeyUrl(String api, String fileName) {
        // Always includes the appKey segment, even when the key equals QQH_APPKEY, unlike
        // getGatewayURL. Because it uses getHost, a debug mode other than 0 or 1 also yields a URL
        // starting with "null".
        String gatewayURL = getHost() + "/sdk-service/" + InstanceCore.getConfig().getAppKey() + api;
        // A "/ecid/" segment is inserted only for channel id "1000000002" with a non-empty ecid
        // parameter. Example: api "/cfg", ecid "e1" and fileName "a.json" give host +
        // "/sdk-service/<appKey>/cfg/e1/a.json". Without that segment, fileName follows api
        // directly, so any separator between them must come from api.
        if (InstanceCore.getConfig().getChannelId().equals("1000000002") && !TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid"))) {
            gatewayURL += "/" + PlatformConfig.getChannelParam("ecid") + "/";
        }
        return gatewayURL + fileName;
    }

    /**
     * 获取客服中心 host
     *
     * @return host
     */
    public String getCustomerServiceHost(String api) {


        // Picks the customer-service host from the area and appends api. Any mode other than 1
        // counts as release, so unlike getHost this never returns null for an unexpected mode. In
        // mode 1, debug_customer_url is used when non-null, else a per-region test address on port
        // 9181.
        String pdDomain_area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");//获得渠道语言设置
        if (pdDomain_area.toLowerCase().equals("th")) {
            String address;
            // The check is "not 1" rather than "equals 0", so negative or larger mode values also
            // select the release address.
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address = "http://sgp-activity.platform-one.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_url");
                if (address == null) {
                    address = "http://sgp-activitytest.platform-one.example:9181";
                }
            }
            return address + api;
        } else if (pdDomain_area.toLowerCase().equals("kr")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address = "http://activity.platform-kr.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_url");
                if (address == null) {
                    address = "http://activitytest.platform-kr.example:9181";
                }
            }
            return address + api;
        } else if (pdDomain_area.toLowerCase().equals("us")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address = "http://us-activity.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_url");
                if (address == null) {
                    address = "http://us-activitytest.platform-two.example:9181";
                }
            }
            return address + api;
        } else if (pdDomain_area.toLowerCase().equals("as")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address = "http://sea-activity.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_url");
                if (address == null) {
                    // For as, jp and vn, the debug fallback is the release host name with port
                    // 9181 added. For th, kr, us and the final branch, it is a separate test host.
                    address = "http://sea-activity.platform-two.example:9181";
                }
            }
            return address + api;
        } else if (pdDomain_area.toLowerCase().equals("jp")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address = "http://jp-activity.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_url");
                if (address == null) {
                    address = "http://jp-activity.platform-two.example:9181";
                }
            }
            return address + api;
        } else if (pdDomain_area.toLowerCase().equals("vn")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address = "http://vn-activity.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_url");
                if (address == null) {
                    address = "http://vn-activity.platform-two.example:9181";
                }
            }
            return address + api;
        }else {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address = "http://activity.platform-one.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_url");
                if (address == null) {
                    address = "http://activitytest.platform-one.example:9181";
                }
            }
            return address + api;
        }
    }


    /**
     * Returns a profile name that depends only on the area: th and tw give profile.game-beans, and
     * every other code gives profile.obvanix. The debug mode is read, but the result does not
     * depend on it.
     */
    public String getprofilekey() {
        String pdDomain_area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");//获得渠道语言设置
        if (pdDomain_area.toLowerCase().equals("th")) {
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
            } else {//测试
            }
            return "profile.game-beans";
        } else if (pdDomain_area.toLowerCase().equals("kr")) {
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
            } else {//测试
            }
            return "profile.obvanix";
        } else if (pdDomain_area.toLowerCase().equals("tw")) {
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
            } else {//测试
            }
            return "profile.game-beans";
        }else if (pdDomain_area.toLowerCase().equals("us")) {
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
            } else {//测试
            }
            return "profile.obvanix";
        }
        if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
        } else {//测试
        }
        return "profile.obvanix";
    }

    /**
     * Returns a bare host with no path appended, so callers add their own path. Any mode other
     * than 1 selects the release member host. Mode 1 takes debug_customer_web_url, and when that
     * is null it logs an error and uses a per-region test host on port 9080. An empty override is
     * returned unchanged.
     */
    public String getCustomerServiceWebUrl() {
        String pdDomain_area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");//获得渠道语言设置
        if (pdDomain_area.toLowerCase().equals("th")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "http://sgp-member.platform-one.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_web_url");
                if (address == null) {
                    // Logged at error level so the fallback to a built-in test host is visible
                    // even when debug-level logging is filtered out.
                    PlatformLog.e("use default debug_customer_web_url debug url" );
                    address = "http://sgp-accounttest.platform-one.example:9080";
                }
            }
            return address;
        } else if (pdDomain_area.toLowerCase().equals("kr")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "http://member.platform-kr.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_customer_web_url debug url" );
                    address = "http://accounttest.platform-kr.example:9080";
                }
            }
            return address;
        }else if (pdDomain_area.toLowerCase().equals("us")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "http://us-member.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_customer_web_url debug url" );
                    address = "http://us-accounttest.platform-two.example:9080";
                }
            }
            return address;
        }else if (pdDomain_area.toLowerCase().equals("as")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "http://sea-member.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_customer_web_url debug url" );
                    address = "http://sea-accounttest.platform-two.example:9080";
                }
            }
            return address;
        }else if (pdDomain_area.toLowerCase().equals("jp")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "http://jp-member.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_customer_web_url debug url" );
                    address = "http://jp-accounttest.platform-two.example:9080";
                }
            }
            return address;
        }else if (pdDomain_area.toLowerCase().equals("vn")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "http://vn-member.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_customer_web_url debug url" );
                    address = "http://vn-accounttest.platform-two.example:9080";
                }
            }
            return address;
        }else {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "http://member.platform-one.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_customer_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_customer_web_url debug url" );
                    address = "http://accounttest.platform-one.example:9080";
                }
            }
            return address;
        }
    }

    //-------------BASE URL---------------------

    public String getBaseWebUrl() {
        // Same shape as getCustomerServiceWebUrl, with debug_base_web_url as the override. The
        // scheme is part of the returned string: release hosts for us, as, jp and vn use https,
        // while th, kr and the default use http, so callers must not prepend a scheme.
        String pdDomain_area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");//获得渠道语言设置
        if (pdDomain_area.toLowerCase().equals("th")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "http://sgp-www.platform-one.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_base_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_base_web_url debug url" );
                    // The th test address differs in form from the other regions' qa hosts, so a
                    // region cannot be derived by prefixing "qa-" to its release host.
                    address = "http://sgp-qa.test-www.platform-one.example";
                }
            }
            return address;
        } else if (pdDomain_area.toLowerCase().equals("kr")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "http://www.platform-kr.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_base_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_base_web_url debug url" );
                    address = "http://qa-www.platform-kr.example";
                }
            }
            return address;
        }else if (pdDomain_area.toLowerCase().equals("us")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "https://us.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_base_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_base_web_url debug url" );
                    address = "https://qa-us.platform-two.example";
                }
            }
            return address;
        }else if (pdDomain_area.toLowerCase().equals("as")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "https://sea.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_base_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_base_web_url debug url" );
                    address = "https://qa-sea.platform-two.example";
                }
            }
            return address;
        }else if (pdDomain_area.toLowerCase().equals("jp")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "https://jp.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_base_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_base_web_url debug url" );
                    address = "https://qa-jp.platform-two.example";
                }
            }
            return address;
        }else if (pdDomain_area.toLowerCase().equals("vn")) {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "https://vn.platform-two.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_base_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_base_web_url debug url" );
                    address = "https://qa-vn.platform-two.example";
                }
            }
            return address;
        }else {
            String address;
            if (InstanceCore.getConfig().getDebugMode() != 1) {//正式
                address= "http://www.platform-one.example";
            } else {//测试
                address = PlatformConfig.getChannelParam("debug_base_web_url");
                if (address == null) {
                    PlatformLog.e("use default debug_base_web_url debug url" );
                    address = "http://qa-www.platform-one.example";
                }
            }
            return address;
        }
    }

    /**
     * Returns the same release and test hosts as getHost for the regions it lists, but it has no
     * kr branch. So kr falls to the final branch and gets the default hosts; in debug these match
     * getHost's kr fallback. A missing debug_billing_url is logged before the test host is used.
     * Modes other than 0 and 1 end at the null return.
     */
    private String getTokenHost() {
        String pdDomain_area = PlatformConfig.getChannelParam("PD_DOMAIN_AREA");//获得渠道语言设置
        if (pdDomain_area.toLowerCase().equals("th")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://sgp-billing.platform-one.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    if (addressDebug == null) {
                        // Uses the two-argument log form with a tag, unlike the single-message
                        // calls elsewhere in this class.
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        addressDebug = "http://sgp-billingtest.platform-one.example:8081";
                    }
                    return addressDebug;
                default:
                    break;
            }
        } else if (pdDomain_area.toLowerCase().equals("us")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://us-billing.platform-two.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    if (addressDebug == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        addressDebug = "http://us-billingtest.platform-two.example:8081";
                    }
                    return addressDebug;
                default:
                    break;
            }
        }else if (pdDomain_area.toLowerCase().equals("jp")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://jp-billing.platform-two.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    if (addressDebug == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        addressDebug = "http://jp-billingtest.platform-two.example:8081";
                    }
                    return addressDebug;
                default:
                    break;
            }
        } else if (pdDomain_area.toLowerCase().equals("as")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://sea-billing.platform-two.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    if (addressDebug == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        addressDebug = "http://sea-billingtest.platform-two.example:8081";
                    }
                    return addressDebug;
                default:
                    break;
            }
        } else if (pdDomain_area.toLowerCase().equals("vn")) {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://vn-billing.platform-two.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    if (addressDebug == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        addressDebug = "http://vn-billingtest.platform-two.example:8081";
                    }
                    return addressDebug;
                default:
                    break;
            }
        }else {
            switch (InstanceCore.getConfig().getDebugMode()) {
                case 0://Release
                    return "http://billing.platform-one.example:8081";
                case 1://Debug
                    String addressDebug = PlatformConfig.getChannelParam("debug_billing_url");
                    if (addressDebug == null) {
                        PlatformLog.e("get host", "请配置debug billing 的url");
                        addressDebug = "http://billingtest.platform-one.example:8081";
                    }
                    return addressDebug;
                default:
                    break;
            }
        }
        // Reached only for a debug mode other than 0 or 1; concatenating callers then produce a
        // URL that starts with "null".
        return null;
    }

    /**
     * Builds a game-server URL on the token host: host + "/sdk-gameserver/" + appKey + api, or
     * without the appKey segment when the key equals QQH_APPKEY, ignoring case. Example: appKey
     * "abc" with GET_VERIFY_TOKEN as api gives host + "/sdk-gameserver/abc/superme".
     */
    public String getGetVerifyTokenUrl(String api) {
        if(InstanceCore.getConfig().getAppKey().equalsIgnoreCase(QQH_APPKEY)){
            return getTokenHost() + "/sdk-gameserver" + api;
        }
        return getTokenHost() + "/sdk-gameserver/" + InstanceCore.getConfig().getAppKey() + api;
    }

    /**
     * Ignores PD_DOMAIN_AREA: one upload address serves every region, chosen only by whether the
     * debug mode is 1. Any other mode gets the release address, and the test and release addresses
     * differ in both host and port.
     */
    public  String getVoiceUploadUrl(){
        //语音上传地址
        String url;
        if(InstanceCore.getConfig().getDebugMode()==1){
            url="http://pdvoicetest.platform-one.example:8888/pdvoice/api/upload";
        }else{
            url="http://pdvoice.platform-one.example:8080/pdvoice/api/upload";
        }
        return url;
    }
}

/*
 * Checks how UrlParser builds request URLs from the stored settings. configure writes debug_mode,
 * PD_DOMAIN_AREA and, if given, app_key for a fresh activity, rebuilds PlatformConfig into
 * InstanceCore, then returns UrlParser.getInstance(), so each call applies new settings before any
 * URL is asked for. The tests compare whole URLs for each area and for debug mode, and
 * clearSettings removes the keys afterwards so later tests start without them.
 */
package com.obvanix.sdk.channel.platform.network;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The server a request goes to: chosen by the setting PD_DOMAIN_AREA and the debug setting; in
 * debug mode the debug_*_url settings win. Settings kept by the server (SharedPreferences
 * "PlatformProperty") override common.properties, which is how these tests set them.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlParserTest {
    /**
     * The keys configure may write; clearSettings removes exactly these.
     */
    private static final String[] KEYS = {"debug_mode", "PD_DOMAIN_AREA", "app_key"};
    private Activity activity;

    /**
     * A null appKey writes nothing, so any app_key setting already present is left as it is.
     */
    private UrlParser configure(String debugMode, String area, String appKey) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformPropertySP.SetValueFormSP(activity, "debug_mode", debugMode);
        PlatformPropertySP.SetValueFormSP(activity, "PD_DOMAIN_AREA", area);
        if (appKey != null) {
            PlatformPropertySP.SetValueFormSP(activity, "app_key", appKey);
        }
        // Must follow the writes: the URLs come from the config set in InstanceCore, so settings
        // written after this call would not be used.
        InstanceCore.setConfig(PlatformConfig.build(activity));
        return UrlParser.getInstance();
    }

    @After
    public void clearSettings() {
        for (String key : KEYS) {
            PlatformPropertySP.getInstance().remove(key);
        }
    }

    @Test
    public void releaseGatewayHostFollowsTheArea() {
        String api = "/goods/goodslist.json";
        assertEquals("http://billing.platform-kr.example:8081/sdk-service/pdtestappkey" + api,
                configure("0", "kr", null).getGatewayURL(api));
        assertEquals("http://jp-billing.platform-two.example:8081/sdk-service/pdtestappkey" + api,
                configure("0", "JP", null).getGatewayURL(api));
        assertEquals("http://sea-billing.platform-two.example:8081/sdk-service/pdtestappkey" + api,
                configure("0", "as", null).getGatewayURL(api));
        assertEquals("http://billing.platform-one.example:8081/sdk-service/pdtestappkey" + api,
                configure("0", "tw", null).getGatewayURL(api));
    }

    @Test
    public void debugModeUsesTheDebugUrlSettings() {
        // With debug on, every URL kind below uses the debug host even though the area is kr.
        UrlParser parser = configure("1", "kr", null);
        assertEquals("http://127.0.0.1:18080/sdk-service/pdtestappkey/order/serverCreate.json",
                parser.getGatewayURL("/order/serverCreate.json"));
        assertEquals("http://127.0.0.1:18080/notice-service/red/notice/singleNode.do",
                parser.getNoticeServiceUrl("/notice-service/red/notice/singleNode.do"));
        assertEquals("http://127.0.0.1:18080", parser.getBaseWebUrl());
        assertEquals("http://127.0.0.1:18080/activity/im/connect.do", parser.getCustomerServiceHost("/activity/im/connect.do"));
    }

    @Test
    public void releaseNoticeAndWebHostsFollowTheArea() {
        UrlParser parser = configure("0", "us", null);
        // The us area has its own notice host and base web URL.
        assertEquals("http://us-notify.platform-two.example/n", parser.getNoticeServiceUrl("/n"));
        assertEquals("https://us.platform-two.example", parser.getBaseWebUrl());
        assertEquals("http://pdvoice.platform-one.example:8080/pdvoice/api/upload", parser.getVoiceUploadUrl());
        // an area without its own notice host uses the south-east Asia one
        assertEquals("http://sea-notify.platform-two.example/n", configure("0", "tw", null).getNoticeServiceUrl("/n"));
    }

    @Test
    public void placeholderAppKeyLeavesTheKeyOutOfThePath() {
        // The app key YOUR_APP_KEY is left out of the path, so the URL goes straight from
        // sdk-service to the API path.
        assertEquals("http://127.0.0.1:18080/sdk-service/version/update.json",
                configure("1", "tw", "YOUR_APP_KEY").getGatewayURL("/version/update.json"));
        assertEquals("http://127.0.0.1:18080/sdk-gameserver/superme",
                UrlParser.getInstance().getGetVerifyTokenUrl(UrlParser.GET_VERIFY_TOKEN));
    }
}

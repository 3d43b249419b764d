/*
 * Sends game events, a guest login, a role entry and a purchase through PDSDKManager. It reads
 * back what Firebase Analytics and AppsFlyer recorded, along with the newest line of the MBI
 * game-event log. setUp resets the process-wide state, sets Remote Config defaults and starts the
 * game. It then moves the events logged during startup into initEvents and clears both recorders,
 * so each test sees only its own events. tearDown restores the default time zone, the billing flag
 * and empty Remote Config defaults.
 */
package com.obvanix.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obvanix.example.Host;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.util.FileUtils;
import com.obvanix.sdk.platform.PDSDKManager;
import com.obvanix.sdk.platform.content.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubServer;

/**
 * Game events and the analytics plug-ins (firebase, appsflyer, named in platform_third_plugin_list), called from
 * PDSDKManager by the example game, with the stand-in server; what the plug-ins send is read from the Firebase and
 * AppsFlyer stand-ins, the MBI line from its log file. Event names come from fb_eventpoint / af_eventpoint in
 * common.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {
    /**
     * One SDK instance serves the whole process and is shared with the game activity.
     */
    private final PDSDKManager sdk = PDSDKManager.getInstance();
    private MainActivity game;
    private List<String> initEvents;
    /**
     * The zone is captured when the test instance is built, so tearDown can restore it after the
     * retention test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // The server is started in every setUp here, not once per class.
        StubServer.start(StubServer.DEFAULT_PORT);
        // The plug-in list, the property store, the pay debounce and the stand-ins' records are process-wide:
        // start each test afresh.
        if (PDThirdPluginManager.getInstance().getThirdPluginlAccessibleArrayList() != null) {
            PDThirdPluginManager.getInstance().getThirdPluginlAccessibleArrayList().clear();
        }
        // The cached preferenceUtils instance is nulled, so PlatformPropertySP builds a new one
        // rather than reusing one from an earlier test.
        ReflectionHelpers.setStaticField(PlatformPropertySP.class, "preferenceUtils", null);
        GameAccessImpl.canNormalPay = true;
        // With these defaults, startup logs prediction_pay and prediction_churn_false, and
        // remote_banner sends nothing; remoteConfigPredictionsAreSentAsEvents checks exactly this.
        Map<String, Object> remote = new HashMap<>();
        remote.put("prediction_pay", "1");
        remote.put("prediction_churn", "0");
        remote.put("remote_banner", "1");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);

        Host.reset();
        MainActivity.RESULTS.clear();
        game = Host.start(MainActivity.class, null);
        // Startup's posted work runs here, before the startup events are copied.
        ShadowLooper.idleMainLooper();
        // The copy must come before clear, because the list returned by getLoggedEvents is the one
        // clear empties.
        initEvents = new ArrayList<>(FirebaseAnalytics.getLoggedEvents());
        FirebaseAnalytics.getLoggedEvents().clear();
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        BillingClient.setPaidForTest(false);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<String, Object>());
    }

    /** Waits (idling the main looper) until the game got a result with this state code. */
    private static void awaitResult(int stateCode) {
        // Waits up to 60 rounds of 100 ms idle, 6 s of looper time. Each round scans all results
        // for the text "state_code":N followed by a comma.
        for (int t = 0; t < 6000; t += 100) {
            for (String r : MainActivity.RESULTS) {
                if (r.contains("\"state_code\":" + stateCode + ",")) {
                    return;
                }
            }
            Host.idle(100);
        }
        throw new AssertionError("no result " + stateCode + " in " + MainActivity.RESULTS);
    }

    private static List<String> afNames() {
        List<String> names = new ArrayList<>();
        // Tracked events are name and parameter pairs in order; only the names are kept.
        for (Map.Entry<String, Map<String, Object>> e : AppsFlyerLib.getInstance().getTrackedEvents()) {
            names.add(e.getKey());
        }
        return names;
    }

    private static String lastMbiLine() {
        // The whole gameevent.log is read, and its last line is the newest event written.
        String log = FileUtils.read(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR + "/gameevent.log");
        String[] lines = log.split("\n");
        return lines[lines.length - 1];
    }

    @Test
    public void gameEventGoesToTheMbiLogAndToEachPluginUnderItsConfiguredName() {
        sdk.printGameEventLog("1001", "{\"stage\":1}");
        // Event 1001 is logged to MBI between "gameevent|" and its JSON. It reaches Firebase as
        // tutorial_complete and AppsFlyer as af_tutorial_completion.
        assertTrue(lastMbiLine(), lastMbiLine().startsWith("gameevent|") && lastMbiLine().endsWith("|1001|{\"stage\":1}"));
        assertEquals(Arrays.asList("tutorial_complete"), FirebaseAnalytics.getLoggedEvents());
        assertEquals(Arrays.asList("af_tutorial_completion"), afNames());
    }

    @Test
    public void adEventGoesToAppsFlyerAloneWithItsParameters() {
        // This writes an MBI line first, so the final check can show that the ad event adds none.
        sdk.printGameEventLog("1001", "");
        String mbi = lastMbiLine();
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
        FirebaseAnalytics.getLoggedEvents().clear();

        // PDAF_reward_video reaches AppsFlyer once, under the same name, with slot taken from its
        // JSON. Firebase gets nothing.
        sdk.printGameEventLog("PDAF_reward_video", "{\"slot\":\"shop\"}");
        assertEquals(1, AppsFlyerLib.getInstance().getTrackedEvents().size());
        Map.Entry<String, Map<String, Object>> ad = AppsFlyerLib.getInstance().getTrackedEvents().get(0);
        assertEquals("PDAF_reward_video", ad.getKey());
        assertEquals("shop", ad.getValue().get("slot"));
        assertTrue(FirebaseAnalytics.getLoggedEvents().isEmpty());
        assertEquals(mbi, lastMbiLine());
    }

    @Test
    public void loginRoleEnteredAndPayEventsThePluginsSendThemselves() {
        // The billing client is made to report a paid purchase, so pay ends with a result.
        BillingClient.setPaidForTest(true);
        sdk.login("");
        Host.idle(300);
        // Guest path: the guest button, then confirm, then decline saving. awaitResult waits for
        // state code 106 before the login events are checked.
        Host.click("pd_sdk_dialog_login_gu");
        Host.idle(100);
        Host.click("pd_sdk_guest_login_confirm");
        Host.idle(100);
        Host.click("pd_sdk_guest_not_save");
        awaitResult(106);
        // This first guest login logs login and then register with both plug-ins.
        assertEquals(Arrays.asList("login", "register"), FirebaseAnalytics.getLoggedEvents());
        assertEquals(Arrays.asList("AF_LOGIN", "AF_REGISTER"), afNames());

        sdk.gameStarted("role1", "uid1", "10", "s1", "Server 1", "Hero", 100, "Party", 1, "", 0L);
        Host.idle(300);
        // The purchase is 0.99 for one gem_60. Once result 100 arrives, create_order,
        // first_purchase and finish_order follow the login events.
        sdk.pay("Item gem_60", "gem_60", 1, "1", "gem_60", 0.99, "cp");
        awaitResult(100);
        assertEquals(Arrays.asList("login", "register", "create_order", "first_purchase", "finish_order"),
                FirebaseAnalytics.getLoggedEvents());
        assertEquals(Arrays.asList("AF_LOGIN", "AF_REGISTER", "AF_ORDER", "AF_FIRSTPAY", "AF_PURCHASE"), afNames());
        // The fifth AppsFlyer event, AF_PURCHASE, carries revenue 0.99, currency USD and quantity
        // 1.
        Map<String, Object> paid = AppsFlyerLib.getInstance().getTrackedEvents().get(4).getValue();
        assertEquals("0.99|USD|1", paid.get("af_revenue") + "|" + paid.get("af_currency") + "|" + paid.get("af_quantity"));
    }

    @Test
    public void remoteConfigPredictionsAreSentAsEvents() {
        assertTrue(initEvents.toString(), initEvents.contains("prediction_pay"));
        assertTrue(initEvents.toString(), initEvents.contains("prediction_churn_false"));
        // remote_banner was set to "1" yet sends no event.
        assertFalse(initEvents.toString(), initEvents.contains("remote_banner"));
    }

    @Test
    public void retentionCountsCalendarDaysSinceTheFirstLoginAndIsSentOnce() {
        // Local time in the evening, so a 12-hour clock field would put "tomorrow 00:00" at noon.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset puts local time at 18:00 and is wrapped into the -12 to +14 range of real
        // zones. For example, UTC hour 3 gives 15, which is wrapped to -9, that is 18:00 of the
        // previous local day; UTC hour 22 gives -4, which is kept.
        int offset = 18 - utcHour;
        offset = offset < -12 ? offset + 24 : offset > 14 ? offset - 24 : offset;
        // The zone ID is formatted with a sign, such as "GMT-9" or "GMT+4".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));

        // first login six days ago at 06:00: days 2 and 3 are reached, day 7 not (it starts tomorrow 06:00)
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DATE, -6);
        first.set(Calendar.HOUR_OF_DAY, 6);
        first.set(Calendar.MINUTE, 0);
        // Both plug-ins get the same first-login time, so each counts retention from it.
        PlatformPropertySP.SetValueFormSP(game, "pd_firebase_first_time", first.getTimeInMillis());
        PlatformPropertySP.SetValueFormSP(game, "pd_appsflyer_first_time", first.getTimeInMillis());

        sdk.gameStarted("role1", "uid1", "10", "s1", "Server 1", "Hero", 100, "Party", 1, "", 0L);
        // The second gameStarted adds no events, so each retention event is sent once.
        sdk.gameStarted("role1", "uid1", "10", "s1", "Server 1", "Hero", 100, "Party", 1, "", 0L);
        assertEquals(Arrays.asList("remain_2", "remain_3"), FirebaseAnalytics.getLoggedEvents());
        assertEquals(Arrays.asList("AF_REMAIN_2DAYS", "AF_REMAIN_3DAYS"), afNames());
    }

    @Test
    public void eventNotConfiguredReachesOnlyTheMbiLog() {
        // Event 2001 has no configured name, so it is written to the MBI log only.
        sdk.printGameEventLog("2001", "x");
        assertTrue(lastMbiLine(), lastMbiLine().endsWith("|2001|x"));
        assertTrue(FirebaseAnalytics.getLoggedEvents().isEmpty());
        assertTrue(AppsFlyerLib.getInstance().getTrackedEvents().isEmpty());
    }
}

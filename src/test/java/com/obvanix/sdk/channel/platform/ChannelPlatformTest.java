/*
 * Drives the channel platform through PDSDKManager the way a game would, under Robolectric,
 * against a StubServer started once for the whole class. Most tests begin with initGame, which
 * builds a bare activity and registers the anonymous OnGameHandleCallback, so every config object
 * and JSON result the SDK hands the game lands in the shared got list in arrival order.
 * awaitResult, lastResult and count then search got for a JSON result by its state_code.
 * awaitResult idles the main looper and waits for network answers, while lastResult only looks at
 * what has already arrived. Results are picked out through PlatformMessage's code mappers, so the
 * assertions follow whatever codes it assigns.
 */
package com.obvanix.sdk.channel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.obvanix.example.Host;
import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.EuCountryWebviewImpl;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.EuCountryUtils;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PDSDKManager;
import com.obvanix.sdk.platform.content.MainActivity;
import com.obvanix.sdk.platform.content.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Jobs of the channel platform layer, called from PDSDKManager the way a game does, reading what
 * reaches the game's callback or the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPlatformTest {
    /**
     * Filled only by the callback below; JUnit makes a new test object for each test method, so
     * results never carry over from one test to the next.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * Configs are stored as objects and results as raw JSON strings, which the search helpers tell
     * apart with instanceof.
     */
    private final OnGameHandleCallback game = new OnGameHandleCallback() {
        public void onPlatformConfig(PlatformConfigAble config) { got.add(config); }
        public void onCommonResult(String json) { got.add(json); }
    };

    /**
     * Static, so the one server started in startServer is shared by every test; tests that change
     * its behaviour undo the change in a finally block.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Started once before any test runs and never stopped in this class.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    /**
     * Returns the activity so tests can read the intents it starts and pass it to SDK calls that
     * need a context.
     */
    private Activity initGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDSDKManager.getInstance().init(activity, true, game);
        // Runs the work init posted to the main thread, so the config and the init result are
        // already in got when a test reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Idles the main looper until a result with this code reaches the game (Volley answers there). */
    private JSONObject awaitResult(int stateCode) throws Exception {
        // Up to 1000 rounds of idling plus a 10 ms sleep, so a little over 10 seconds before it
        // fails; each round rescans got from the start, so the oldest matching result is the one
        // returned.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            for (Object o : got) {
                // optInt gives 0 when state_code is missing, so JSON without that field only
                // matches a search for code 0.
                if (o instanceof String && new JSONObject((String) o).optInt("state_code") == stateCode) {
                    return new JSONObject((String) o);
                }
            }
            // The sleep gives the network threads time to post their answers to the main looper
            // before the next idle.
            Thread.sleep(10);
        }
        throw new AssertionError("no result " + stateCode + " in " + got);
    }

    /**
     * Neither idles nor waits, and scans from the end so the newest match wins; it fails at once
     * if nothing has arrived, so it suits only results already delivered by an earlier idle or
     * synchronously.
     */
    private JSONObject lastResult(int stateCode) throws Exception {
        for (int i = got.size() - 1; i >= 0; i--) {
            if (got.get(i) instanceof String) {
                JSONObject json = new JSONObject((String) got.get(i));
                if (json.optInt("state_code") == stateCode) {
                    return json;
                }
            }
        }
        throw new AssertionError("no result " + stateCode + " in " + got);
    }

    @Test
    public void stateCodesAreUniqueAndPaySuccessIs100() {
        assertEquals(100, PlatformMessage.getPayCode(Result.SUCCESS));
        Set<Integer> codes = new HashSet<>();
        // Each mapper is looked up by name as a static method taking a Result, so a renamed or
        // removed mapper shows up as a ReflectiveOperationException, which is rethrown as an
        // AssertionError.
        for (String mapper : new String[]{"getPayCode", "getInitCode", "getLoginCode", "getSwitchUserCode",
                "getLogoutCode", "getExitCode", "getGoodsDataCode", "getGoodsCode", "getQuestionCode",
                "getBaseWebviewCode", "getChangeLangueCode", "getShareCode", "getQrcodeCode", "getBindGuestCode",
                "getUnBindGuestCode", "getImagePathCode", "getDosaveImageToPhotoLibrarycode", "getGiftCardInfo",
                "getGiftCardPayCode", "getNoticeNodeCode", "getHostCode", "getVerifyTokenCode",
                "getDoSetextDataCode", "getPGVoicecode", "getRequestPermissionCode"}) {
            for (Result r : Result.values()) {
                try {
                    // invoke with a null target only works because the mappers are static; the
                    // Integer cast unboxes their int return.
                    int code = (Integer) PlatformMessage.class.getMethod(mapper, Result.class).invoke(null, r);
                    // codes is shared across all mappers, so this fails whenever any two mapper
                    // and Result pairs give the same code, not only pairs within one mapper; the
                    // message names the pair that repeated a code.
                    assertTrue(mapper + " " + r, codes.add(code));
                    // Every code must also have non-empty text from getContentByCode.
                    assertTrue(PlatformMessage.getContentByCode(code).length() > 0);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @Test
    public void splashHandsOnToTheGameWhoseAnnouncementsShowTheServerPagesInTurn() {
        // Clears what earlier tests left in Host before the splash is started.
        Host.reset();
        Host.start(SplashActivity.class, null);
        Host.idle(2500);
        assertTrue(Host.topActivity() instanceof MainActivity);
        // The game screen's collected results must already include state_code 103 once the splash
        // has handed on.
        assertTrue(MainActivity.RESULTS.toString(), MainActivity.RESULTS.toString().contains("\"state_code\":103"));
        // Pages are served by the StubServer at the port it actually runs on.
        String notice = "page: http://127.0.0.1:" + server.getPort() + "/notice/";
        Host.tap("announcements");
        Host.idle(1000);
        assertTrue(Host.texts().toString(), Host.texts().contains(notice + "1.html?location=86"));
        // "do not show again today", then close: the next page, then back in the game
        Host.click("mgp_first_screen_close_checkbox");
        // With the checkbox ticked, closing the first page brings up the second one rather than
        // returning to the game.
        Host.click("mgp_first_screen_imagebutton");
        assertTrue(Host.texts().toString(), Host.texts().contains(notice + "2.html?location=86"));
        Host.click("mgp_first_screen_imagebutton");
        Host.idle(100);
        assertTrue(Host.topActivity() instanceof MainActivity);
        // today the first page is left out
        Host.tap("announcements");
        Host.idle(1000);
        // Only page 2 appears now, because ticking the checkbox hid page 1 for the rest of the
        // day.
        assertTrue(Host.texts().toString(), Host.texts().contains(notice + "2.html?location=86"));
    }

    @Test
    public void initSendsTheConfigAndSuccessToTheGame() throws Exception {
        initGame();
        // Assumes the config reaches the game before any JSON result, since it is read from the
        // first slot.
        PlatformConfigAble config = (PlatformConfigAble) got.get(0);
        assertEquals("1000000001", config.getChannelId());
        assertEquals("pdtestappkey", config.getAppKey());
        assertEquals(1, config.getDebugMode());
        // lastResult is enough here because initGame has already idled the looper.
        lastResult(PlatformMessage.getInitCode(Result.SUCCESS));
    }

    @Test
    public void languageSetIsReadBack() throws Exception {
        initGame();
        PDSDKManager.getInstance().setSDKLangue("ja");
        // No idling after setSDKLangue, so the change-language result must be delivered
        // synchronously for lastResult to find it.
        lastResult(PlatformMessage.getChangeLangueCode(Result.SUCCESS));
        assertEquals("ja", PDSDKManager.getInstance().getSysLangue());
    }

    @Test
    public void channelIdAndApiSwitchesComeFromTheSettings() {
        Activity activity = initGame();
        assertEquals("1000000001", PDSDKManager.getInstance().getChannelID(activity));
        assertTrue(PDSDKManager.getInstance().getApiAvailable(activity, 1));
        // getApiAvailable returns a Boolean, so comparing with Boolean.FALSE also fails on null;
        // id 1 must be on while id 99 must be off.
        assertEquals(Boolean.FALSE, PDSDKManager.getInstance().getApiAvailable(activity, 99));
    }

    @Test
    public void callWebViewLoadsTheSignedDispatchPageAndItsBridgeAnswers() throws Exception {
        Activity activity = initGame();
        // Supplies the role and user ids that later appear as query parameters of the page URL.
        PDSDKManager.getInstance().gameStarted("role1", "uid1", "10", "s1", "server one", "hero", 5, "party", 2,
                "", 0L);
        PDSDKManager.getInstance().callWebView(activity, "Title", 1, 1, "event1", "{}");
        // callWebView only starts PlatformBaseWebActivity; Robolectric does not launch it, so the
        // test builds it from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlatformBaseWebActivity.class.getName(), intent.getComponent().getClassName());

        Activity web = Robolectric.buildActivity(PlatformBaseWebActivity.class, intent).setup().get();
        // The WebView is found by its resource name because the id is resolved at runtime.
        WebView webView = (WebView) web.findViewById(web.getResources()
                .getIdentifier("pd_question_webView", "id", web.getPackageName()));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/html/dispatch/list.html?action=event1&appkey=pdtestappkey"));
        // Besides the action and app key, the URL must carry the role, the user and a sign
        // parameter.
        assertTrue(url, url.contains("&roleid=role1&") && url.contains("&userid=uid1") && url.contains("&sign="));

        // The page talks to the SDK through the JavaScript interface registered under the name
        // pdActv.
        UserDefinedWebviewBaseImpl.JSNotify bridge =
                (UserDefinedWebviewBaseImpl.JSNotify) shadowOf(webView).getJavascriptInterface("pdActv");
        assertNotNull(bridge);
        // Calls commit as the page would; the result it produces and the activity finishing are
        // checked below.
        bridge.commit("done");
        ShadowLooper.idleMainLooper();
        JSONObject result = lastResult(PlatformMessage.getBaseWebviewCode(Result.SUCCESS));
        // The result's data field is itself a JSON string holding the action that opened the page
        // and the value passed to commit.
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals("event1", data.getString("action"));
        assertEquals("done", data.getString("res"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void productListCarriesTheServerGoodsToTheGame() throws Exception {
        initGame();
        PDSDKManager.getInstance().getProductsList();
        // awaitResult is needed because the goods list comes from the server; data is a JSON array
        // in string form.
        JSONArray goods = new JSONArray(awaitResult(PlatformMessage.getGoodsDataCode(Result.SUCCESS)).getString("data"));
        assertEquals(4, goods.length());
        assertEquals("gem_60", goods.getJSONObject(0).getString("goods_register_id"));
        assertEquals("60 Gems", goods.getJSONObject(0).getString("goods_name"));
        assertEquals(0.99, goods.getJSONObject(0).getDouble("goods_price"), 0.001);
    }

    /** Role entered, then pay: the order is made at the server and, its orderSign checked, handed to the channel. */
    private void enterRoleAndPay() {
        // gameStarted comes first so the order pay creates is tied to role1 and uid1, which the
        // tests then check.
        PDSDKManager.getInstance().gameStarted("role1", "uid1", "10", "s1", "server one", "hero", 5, "party", 2,
                "", 0L);
        PDSDKManager.getInstance().pay("cp-order", "1", 1, "60 Gems", "gem_60", 0.99, "cp");
    }

    @Test
    public void payCreatesAnOrderAtTheServerAndTheChannelTakesIt() throws Exception {
        Activity activity = initGame();
        try {
            enterRoleAndPay();
            // the billing stand-in answers unpaid: the channel reports the purchase cancelled for the role's user
            JSONObject pay = awaitResult(PlatformMessage.getPayCode(Result.CANCEL));
            assertEquals("uid1", new JSONObject(pay.getString("data")).getString("uid"));
            // Exactly one cancel or failed result, so a single pay call reports its outcome once.
            assertEquals(1, count(PlatformMessage.getPayCode(Result.CANCEL)) + count(PlatformMessage.getPayCode(Result.FAILED)));

            // the server keeps the order for the role (the newest in the user's pay history)
            PlatformGame.getGameHandle().payHistory(activity, 1, 1);
            // The history result's data is JSON whose own data array holds the orders.
            JSONObject history = new JSONObject(awaitResult(PlatformMessage.getGoodsCode(Result.SUCCESS)).getString("data"));
            JSONObject order = history.getJSONArray("data").getJSONObject(0);
            assertEquals("gem_60", order.getString("goodsRegisterId"));
            assertEquals("role1", order.getString("roleId"));
            // orderState reads the order from the StubServer, which must still report it as
            // created.
            assertEquals("created", server.orderState(order.getString("orderId")));
        } finally {
            // Runs even when an assertion fails, so the next pay test is not held up.
            ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);  // pay's repeat guard lifts
        }
    }

    @Test
    public void payRefusesAnOrderWhoseSignDoesNotMatch() throws Exception {
        initGame();
        // Makes the server return orders whose orderSign does not match.
        server.setForgeOrderSigns(true);
        try {
            enterRoleAndPay();
            JSONObject pay = awaitResult(PlatformMessage.getPayCode(Result.FAILED));
            // The failure result carries an empty uid.
            assertEquals("", new JSONObject(pay.getString("data")).getString("uid"));
            // About half a second more of idling, so a late result from the channel would have
            // time to arrive before its absence is asserted.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals("the channel never gets the order", 0, count(PlatformMessage.getPayCode(Result.CANCEL)));
        } finally {
            // The server is static and shared, so the forged signs must be switched off whatever
            // the outcome.
            server.setForgeOrderSigns(false);
            ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void permissionIsCheckedThenRequestedAndTheGrantReachesTheGame() throws Exception {
        Activity activity = initGame();
        PDSDKManager sdk = PDSDKManager.getInstance();
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // A permission name the SDK does not know also gives FALSE rather than an error.
        assertEquals(Boolean.FALSE, sdk.checkPermission(activity, "storage", "cp"));
        assertEquals(Boolean.FALSE, sdk.checkPermission(activity, "unknown", "cp"));

        // requestPermission answers FALSE at once and first shows a tips dialog; only its positive
        // button leads to the system permission request.
        assertEquals(Boolean.FALSE, sdk.requestPermission(activity, "storage", "cp"));
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(storage, request.requestedPermissions[0]);
        // Grants the permission in the shadow application so the later checkPermission sees it.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        // Hands the captured request code and permissions back to the SDK as the system callback
        // would.
        sdk.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        awaitResult(PlatformMessage.getRequestPermissionCode(Result.SUCCESS));
        assertEquals(Boolean.TRUE, sdk.checkPermission(activity, "storage", "cp"));
    }

    @Test
    public void euConsentAcceptedClosesOnlyItsPageAndLoginGoesOn() throws Exception {
        Activity activity = initGame();
        // as the server's operating parameters would turn the check on
        PlatformPropertySP.SetValueFormSP(activity, "check_eucountry_flag", "1");
        // Removing the confirmation makes login show the consent page again.
        PlatformPropertySP.getInstance().remove(EuCountryUtils.GPDR_CONFIRMED);
        Locale before = Locale.getDefault();
        // Germany as the default locale makes the consent URL end with country DE.
        Locale.setDefault(Locale.GERMANY);
        try {
            PDSDKManager.getInstance().login("");
            ShadowLooper.idleMainLooper();
            // login first starts the consent web page instead of the account screens.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlatformBaseWebActivity.class.getName(), intent.getComponent().getClassName());
            Activity web = Robolectric.buildActivity(PlatformBaseWebActivity.class, intent).setup().get();
            WebView webView = (WebView) web.findViewById(web.getResources()
                    .getIdentifier("pd_question_webView", "id", web.getPackageName()));
            String url = shadowOf(webView).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://127.0.0.1:18080/html/dispatch/list.html?action=gdpr&lang="));
            assertTrue(url, url.endsWith("&country=DE"));

            EuCountryWebviewImpl.JSNotify bridge =
                    (EuCountryWebviewImpl.JSNotify) shadowOf(webView).getJavascriptInterface("pdActv");
            // This bridge's commit takes no arguments, unlike the one for callWebView pages.
            bridge.commit();
            ShadowLooper.idleMainLooper();
            assertTrue(web.isFinishing());
            assertFalse("the game stays", activity.isFinishing());
            // Accepting stores the confirmation, so later logins skip the page.
            assertTrue(PlatformPropertySP.HasKeyFormSP(activity, EuCountryUtils.GPDR_CONFIRMED));
            // login goes on to the account screens
            assertEquals("com.obvanix.pd.UI.Account.PDSDKMainActivity",
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The default locale and the stored flag outlive this test, so both are restored even
            // when it fails.
            Locale.setDefault(before);
            PlatformPropertySP.getInstance().remove("check_eucountry_flag");
        }
    }

    /**
     * Counts every result with this code regardless of order, so tests can assert a result came
     * exactly once or never.
     */
    private int count(int stateCode) throws Exception {
        int n = 0;
        for (Object o : got) {
            if (o instanceof String && new JSONObject((String) o).optInt("state_code") == stateCode) {
                n++;
            }
        }
        return n;
    }
}

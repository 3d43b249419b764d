package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.obvanix.example.Host;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.platform.PDSDKManager;
import com.obvanix.sdk.platform.content.MainActivity;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.sdk.third.csm.impl.CustomerServiceImpl;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The account centre's jobs after a login, run as the example game runs them: from PDSDKManager,
 * through the SDK's screens, against the stand-in server, reading what reaches the game's
 * callback, the screen (the float ball is a window of its own) and the account store.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    // the state codes the game gets: a block's base is success, +1 failed, +2 cancel
    static final int LOGIN_OK = PlatformMessage.LOGIN;
    static final int LOGOUT_OK = PlatformMessage.LOGOUT;
    static final int EXIT_OK = PlatformMessage.EXIT;
    static final int BIND_GUEST_OK = PlatformMessage.BIND_GUEST;
    static final int UNBIND_GUEST = PlatformMessage.UNBIND_GUEST;

    private final PDSDKManager sdk = PDSDKManager.getInstance();
    private MainActivity game;

    @Before
    public void setUp() {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The SDK's statics outlive a test: start each logged out, with no float ball made yet and
        // no customer-service message waiting.
        ReflectionHelpers.setStaticField(ChannelAccessImpl.class, "isLogin", false);
        ReflectionHelpers.setStaticField(PDFloatWindowsManger.class, "myPDFloatWindows", null);
        ReflectionHelpers.setStaticField(PDFloatWindowsManger.class, "mActivity", null);
        CustomerServiceImpl.PDCSMLogout(null);
        ShadowSettings.setCanDrawOverlays(true);
        Host.reset();
        MainActivity.RESULTS.clear();
        game = Host.start(MainActivity.class, null);
        Host.idle(300);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Idles until the game's callback got a result with this state_code; returns the newest. */
    static JSONObject awaitResult(int code) {
        await(() -> find(code) != null, 8000, "game result " + code + " in " + MainActivity.RESULTS);
        return find(code);
    }

    static JSONObject find(int code) {
        for (int i = MainActivity.RESULTS.size() - 1; i >= 0; i--) {
            String r = MainActivity.RESULTS.get(i);
            if (r.startsWith("onCommonResult ")) {
                try {
                    JSONObject o = new JSONObject(r.substring("onCommonResult ".length()));
                    if (o.optInt("state_code") == code) {
                        return o;
                    }
                } catch (Exception ignored) {
                    // not JSON
                }
            }
        }
        return null;
    }

    static void await(BooleanSupplier done, long ms, String what) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            Host.idle(50);
        }
        assertTrue("waited for " + what + "; shown: " + Host.texts(), done.getAsBoolean());
    }

    /** Idles until a view with this id is in the top window. */
    static void shows(String id) {
        await(() -> {
            try {
                Host.find(id);
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }, 5000, id);
    }

    /** A guest login through the SDK's screens: login → "Play as guest" → "Don't save". */
    private String guestLogin() {
        sdk.login("");
        shows("pd_sdk_dialog_login_gu");
        Host.click("pd_sdk_dialog_login_gu");
        shows("pd_sdk_guest_not_save");
        Host.click("pd_sdk_guest_not_save");
        awaitResult(LOGIN_OK);
        Host.idle(100);
        assertTrue("back in the game", Host.topActivity() instanceof MainActivity);
        MainActivity.RESULTS.clear();
        return InstanceCore.getPd_uid();
    }

    /** The float ball's window (added on the application's window manager), or null. */
    static View ballWindow() {
        // the newest ball window: windows of earlier tests may still be listed
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        View ball = null;
        for (String name : wmg.getViewRootNames()) {
            View root = wmg.getRootView(name);
            if (root != null && root.findViewById(id("pd_float_ball_iv")) != null) {
                ball = root;
            }
        }
        return ball;
    }

    static boolean ballShown() {
        View w = ballWindow();
        return w != null && w.getVisibility() == View.VISIBLE;
    }

    static boolean redDotShown() {
        return ballWindow().findViewById(id("pd_float_tips_iv")).getVisibility() == View.VISIBLE;
    }

    static boolean welcomeBubbleShown() {
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        for (String name : wmg.getViewRootNames()) {
            if (hasWelcome(wmg.getRootView(name))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasWelcome(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith("Welcome, ")) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasWelcome(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Opens the user centre and returns its page (an activity the SDK starts by intent). */
    private PDFloatWebActivity openUserCentre() {
        sdk.userCenter();
        Host.idle(100);
        assertTrue(Host.topActivity() instanceof PDFloatWebActivity);
        return (PDFloatWebActivity) Host.topActivity();
    }

    /** The page's `pd` JavaScript bridge (the WebView loads nothing here, so call it directly). */
    static Object bridge(PDFloatWebActivity page) {
        WebView web = page.findViewById(id("pd_sdk_user_center_webview"));
        Object js = shadowOf(web).getJavascriptInterface("pd");
        assertNotNull("bridge 'pd' added", js);
        return js;
    }

    static void call(Object js, String method, Object... args) throws Exception {
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.invoke(js, args);
                return;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** Loads a page as the WebView would: control characters in the URL are sent %-escaped. */
    static String httpGet(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("\u0002", "%02")).openConnection();
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** An e-mail account made on the stand-in server, as another device would (set-up). */
    static String newEmailAccount(String password) throws Exception {
        String email = "c" + System.nanoTime() + "@mail.test";
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT
                + "/account/registemail").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + md5).getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertEquals(1, new JSONObject(in.next()).getInt("status"));
        }
        return email;
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    public void logoutStoresTheStateLogsPluginsOutHidesTheBallAndTellsTheGame() throws Exception {
        guestLogin();
        assertTrue(ballShown());
        AccessToken.setCurrentAccessToken(new AccessToken("fbtoken", "100000000000000", "fbuser"));

        sdk.logout("");
        awaitResult(LOGOUT_OK);

        for (PdAccBean row : PDDBManager.getInstance().getmPddbMaster().getAccList(5)) {
            assertEquals(row.getmAcc(), 0, row.getmState());
        }
        assertEquals("0", SPUtils.getLoginInfoSP("pdsdk_logininfo_state"));
        assertNull("the Facebook plug-in logged out", AccessToken.getCurrentAccessToken());
        assertFalse("ball hidden", ballShown());
        sdk.onPause(game);
        sdk.onResume(game);
        Host.idle(100);
        assertFalse("still hidden once the game resumes", ballShown());
        // the game info of the user is dropped
        assertTrue(PDManager.getInstance().getPdGameInfo().getGameUid() == null
                || PDManager.getInstance().getPdGameInfo().getGameUid().isEmpty());
        // logged out: the next login offers the saved account instead of logging it in again
        sdk.login("");
        shows("pd_sdk_dialog_spinner_login");
        assertNull(find(LOGIN_OK));
    }

    @Test
    public void exitAndFanPageAnswerAtOnce() {
        sdk.exit();
        awaitResult(EXIT_OK);

        // no app takes the fan page's app link here: the web page opens
        sdk.doOpenFBFanPage(game);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("fan page opened", web);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(PlatformConfig.getChannelParam("facebook_fanpage_http_url"), web.getDataString());
        // with the Facebook app installed, its page opens
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse(PlatformConfig.getChannelParam("facebook_fanpage_android_uri")));
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "FacebookPageActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(app, facebook);
        sdk.doOpenFBFanPage(game);
        assertEquals(app.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void loginTypeIsTheStoredAccountsType() {
        assertEquals("no account yet", "", sdk.UserLoginType(game));
        guestLogin();
        assertEquals("guest", sdk.UserLoginType(game));
    }

    @Test
    public void roleEnteredAndRoleDataReachTheSignedUserCentrePage() throws Exception {
        String uid = guestLogin();
        sdk.gameStarted("role1", "gameuid1", "10", "s1", "Server 1", "Hero", 100, "Party", 2, "", 1700000000L);
        Host.idle(100);
        PDGanmeInfo info = PDManager.getInstance().getPdGameInfo();
        assertEquals("role1|10|s1|Server 1|Hero|100|Party|2", info.getRoleId() + "|" + info.getRoleLevel() + "|"
                + info.getServerId() + "|" + info.getServerName() + "|" + info.getRolename() + "|" + info.getBalance()
                + "|" + info.getPartyName() + "|" + info.getVipLevel());
        assertEquals("the account stays the logged-in one", uid, info.getGameUid());
        assertEquals("role1", PDAppInfoUtils.getInstance().getPayUserInfo().getRoleId());

        assertEquals("", sdk.doSetExtData("{\"GameUid\":\"gameuid1\",\"RoleId\":\"role1\",\"RoleName\":\"Hero II\","
                + "\"ServerId\":\"s2\",\"ServerName\":\"Server 2\",\"RoleLevel\":\"11\"}", "RoleLevelUp"));
        PDFloatWebActivity page = openUserCentre();
        String url = shadowOf((WebView) page.findViewById(id("pd_sdk_user_center_webview"))).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/profile.obvanix?action=index&userid="
                + uid + "&"));
        assertTrue(url, url.contains("&roleid=role1&rolelevel=11&serverid=s2&servername=Server%2B2&gamename=Hero%2BII&balance=100&"));
        assertTrue("the server knows the user: " + url, httpGet(url).contains("Signed in as"));

        sdk.doSetExtData("{\"GameUid\":\"gameuid1\",\"RoleId\":\"role2\",\"RoleName\":\"Mage\","
                + "\"ServerId\":\"s2\",\"ServerName\":\"Server 2\",\"RoleLevel\":\"1\"}", "CreateRole");
        assertEquals("role2|1|Mage", info.getRoleId() + "|" + info.getRoleLevel() + "|" + info.getRolename());
        // role data that is not whole changes nothing
        sdk.doSetExtData("{\"RoleId\":\"role3\"}", "CreateRole");
        assertEquals("role2", info.getRoleId());
    }

    @Test
    public void userCentreBridgeExitFaqAndBindRequest() throws Exception {
        guestLogin();
        PDFloatWebActivity page = openUserCentre();
        Object js = bridge(page);

        call(js, "openim");   // FAQ: the SDK opens customer service
        call(js, "exit");
        Host.idle(100);
        assertTrue(page.isFinishing() || page.isDestroyed());
        assertTrue("customer service shown: " + Host.texts(), Host.texts().toString().contains("Customer service"));

        page = openUserCentre();
        call(bridge(page), "bindFacebook");
        Intent bind = shadowOf(page).getNextStartedActivity();
        assertEquals(PDSDKMainActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(1012, bind.getIntExtra("content", 0));
        assertEquals("bind_fb", bind.getStringExtra("bind_guest_type"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void userCentreBridgeBindSuccessStoresTheAccountAndTellsTheGame() throws Exception {
        String uid = guestLogin();
        PDFloatWebActivity page = openUserCentre();
        Object js = bridge(page);
        call(js, "onbindMobile", 1, "13800000000", uid, "t");   // the page reports a failed bind
        Host.idle(100);
        assertNull(find(BIND_GUEST_OK));
        assertFalse(page.isFinishing());

        String token = PDDBManager.getInstance().getLoginAcc().getmToken();
        call(js, "onbindMobile", 0, "13800000000", uid, token);
        awaitResult(BIND_GUEST_OK);
        assertTrue(page.isFinishing());
        PdAccBean now = PDDBManager.getInstance().getLoginAcc();
        assertEquals("13800000000", now.getmAcc());
        assertEquals("phone", sdk.UserLoginType(game));
    }

    @Test
    public void floatBallShownOnResumeHiddenOnPauseRedDotOnCustomerServiceMessage() {
        Host.idle(100);
        assertFalse("no ball before login", ballShown());
        guestLogin();
        assertTrue("shown once logged in and resumed", ballShown());
        assertFalse(redDotShown());

        PDFloatWebActivity page = openUserCentre();   // the game pauses
        assertFalse("hidden on pause", ballShown());
        page.finish();
        Host.settle();
        assertTrue("shown again on resume", ballShown());

        CustomerServiceImpl.PDCSMWebViewCallIMStart("{\"question\":\"where is my item\"}");   // service answers
        Host.idle(100);
        assertTrue("red dot on a customer-service message", redDotShown());
        View ball = ballWindow().findViewById(id("pd_float_ball_iv"));   // a tap on the ball
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle(100);
        assertTrue("the ball opens the user centre", Host.topActivity() instanceof PDFloatWebActivity);
        assertFalse("opening the user centre clears the dot", redDotShown());
    }

    @Test
    public void noOverlayPermissionNoBall() {
        ShadowSettings.setCanDrawOverlays(false);
        guestLogin();
        assertNull(ballWindow());
    }

    @Test
    public void popMessageFetchedAfterLoginShowsOnTheBall() throws Exception {
        guestLogin();                                  // the ball is made on resume
        sdk.logout("");
        awaitResult(LOGOUT_OK);
        String email = newEmailAccount("secret123");   // a new account has a welcome message waiting
        sdk.login("");
        shows("pd_login_phone_spinner_button");
        Host.click("pd_login_phone_spinner_button");
        shows("pd_sdk_user_login");
        Host.type("pd_sdk_username", email);
        Host.type("pd_sdk_user_password", "secret123");
        Host.click("pd_sdk_user_login");
        awaitResult(LOGIN_OK);
        // a red dot while the ball is not shown yet, else the message in a bubble beside the ball
        await(() -> Host.topActivity() instanceof MainActivity && (redDotShown() || welcomeBubbleShown()), 8000,
                "pop message");
        assertTrue(ballShown());
    }

    @Test
    public void unbindGuestConfirmCancelAndFailureReachTheGame() throws Exception {
        guestLogin();
        bindGuestToFacebook();
        unbindGuest("pd_sdk_unbind_guest_cancel", UNBIND_GUEST + 2);
        assertEquals("facebook", sdk.UserLoginType(game));
        unbindGuest("pd_sdk_unbind_guest_confirm", UNBIND_GUEST);
        // the unbound account is kept as a guest again, so it can be bound once more
        assertEquals("guest", sdk.UserLoginType(game));
        bindGuestToFacebook();

        // a token the server no longer knows: the unbind fails
        PdAccBean acc = PDDBManager.getInstance().getLoginAcc();
        PDDBManager.getInstance().login(acc.getmAcc(), "expiredtoken", acc.getmUserID(), "ACCOUNT", acc.getAccountType());
        unbindGuest("pd_sdk_unbind_guest_confirm", UNBIND_GUEST + 1);
    }

    private void bindGuestToFacebook() {
        MainActivity.RESULTS.clear();
        sdk.doBindGuest(game, "bind_fb");
        awaitResult(BIND_GUEST_OK);
        Host.idle(100);
        assertEquals("facebook", sdk.UserLoginType(game));
    }

    /** doUnbindGuest, the button, then the result the game gets; the screen closes. */
    private void unbindGuest(String button, int result) {
        MainActivity.RESULTS.clear();
        sdk.doUnbindGuest(game);
        shows(button);
        Host.click(button);
        awaitResult(result);
        Host.idle(100);
        assertEquals(1, MainActivity.RESULTS.size());
        assertTrue(Host.topActivity() instanceof MainActivity);
    }
}

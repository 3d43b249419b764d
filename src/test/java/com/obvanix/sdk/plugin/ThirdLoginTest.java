/*
 * Logs in through the third-party plug-ins in two ways: by clicking a provider button on the
 * choice screen that the game's login button opens, or with PlatformChannel.loginWithType.
 * result() then waits for a state code by polling MainActivity.RESULTS while idling the looper.
 * Each test compares the account stored by PDDBManager with the token the game received, checks
 * the login type the SDK reports, and checks the provider's own sign-in state. @Before signs
 * Facebook, Twitter and the Google client out, because they keep their state for the process.
 * @After removes the three property keys tests write, so an area or plug-in list does not reach
 * the next test.
 */
package com.obvanix.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;
import com.obvanix.example.Host;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.platform.PDSDKManager;
import com.obvanix.sdk.platform.content.MainActivity;
import com.obvanix.sdk.plugin.google.Impl.GLoginHelper;
import com.twitter.sdk.android.core.TwitterCore;

import org.json.JSONObject;

import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Login with the third-party plug-ins, as a game does it: from PDSDKManager.login() through the
 * choice screen, or by type through the channel, against the stand-in server; reading what
 * reaches the game, the stored account and the plug-ins' own sign-in state.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    /**
     * Login success and failure codes come from PlatformMessage. result() and gotResult() match on
     * them.
     */
    private static final int LOGIN_OK = PlatformMessage.getLoginCode(Result.SUCCESS);
    private static final int LOGIN_FAILED = PlatformMessage.getLoginCode(Result.FAILED);

    private Activity game;

    @BeforeClass
    public static void startServer() {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Before
    public void startGame() {
        // the outside SDKs keep their signed-in user for the process: start each test signed out
        LoginManager.getInstance().logOut();
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        // The private mGoogleApiClient field is cleared by reflection, so no Google client is left
        // from an earlier test. The field name must match GLoginHelper.
        ReflectionHelpers.setField(GLoginHelper.getInstance(), "mGoogleApiClient", null);
        Host.reset();
        // RESULTS is static, so it is emptied before each test; otherwise result() could return an
        // earlier test's login.
        MainActivity.RESULTS.clear();
    }

    @After
    public void clearSettings() {
        // PD_DOMAIN_AREA, pd_login_plugin_type and vtc.login.isused are the keys tests here write.
        for (String key : new String[]{"PD_DOMAIN_AREA", "pd_login_plugin_type", "vtc.login.isused"}) {
            PlatformPropertySP.getInstance().remove(key);
        }
    }

    private void start(String area) {
        // The area is written before the game starts, so startup reads it. With null the key stays
        // absent, since @After removed it; LINE and vtc use "vn".
        if (area != null) {
            PlatformPropertySP.SetValueFormSP(RuntimeEnvironment.getApplication(), "PD_DOMAIN_AREA", area);
        }
        game = Host.start(MainActivity.class, null);
        Host.idle(300);
    }

    private void openChoiceScreen(String area) {
        start(area);
        // The game's "login" button opens the choice screen, whose provider buttons are then
        // clicked by view id name.
        Host.tap("login");
        Host.idle(300);
    }

    /** The game's newest result with this state code, idling the main looper until it comes. */
    private static JSONObject result(int stateCode) throws Exception {
        // The list is polled up to 100 times with a 100 ms idle between scans, about 10 s of
        // looper time. After that the test fails and prints all results.
        for (int i = 0; i < 100; i++) {
            // Results are scanned newest first, so a later result with the same code wins, such as
            // the second LOGIN_OK after logout and login again.
            for (int k = MainActivity.RESULTS.size() - 1; k >= 0; k--) {
                String r = MainActivity.RESULTS.get(k);
                if (r.startsWith("onCommonResult ")) {
                    JSONObject json = new JSONObject(r.substring("onCommonResult ".length()));
                    if (json.optInt("state_code") == stateCode) {
                        return json;
                    }
                }
            }
            Host.idle(100);
        }
        throw new AssertionError("no result " + stateCode + " in " + MainActivity.RESULTS);
    }

    /**
     * Checks once, without idling, for the text "state_code": followed by the code and a comma in
     * any result. It is used to assert that a success never arrived.
     */
    private static boolean gotResult(int stateCode) {
        for (String r : MainActivity.RESULTS) {
            if (r.contains("\"state_code\":" + stateCode + ",")) {
                return true;
            }
        }
        return false;
    }

    /** The signed-in account the SDK stored, checked against the token the game was given. */
    private static PdAccBean stored(JSONObject login, String accountType) {
        // getLoginAcc gives the account the SDK stored. Its type and token must equal what the
        // game was handed.
        PdAccBean acc = PDDBManager.getInstance().getLoginAcc();
        assertEquals(accountType, acc.getAccountType());
        assertEquals(login.optString("token"), acc.getmToken());
        return acc;
    }

    /** Answers the sign-in screen the SDK has just started as a user who backs out of it. */
    private static void backOutOfSignIn() {
        Activity top = Host.topActivity();
        // The sign-in screen was started for result from the top activity. Its request code is
        // what the cancel must carry back.
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();   // so it is not launched
        // RESULT_CANCELED with no data, under that request code, is what a user backing out
        // returns.
        shadowOf(top).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
    }

    private static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        // com.google.android.gms is registered so the Google login finds Play services. Tests that
        // skip this step take the no-support path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    @Test
    public void facebookFromTheChoiceScreenThenLogoutSignsTheUserOut() throws Exception {
        openChoiceScreen(null);
        Host.click("pd_sdk_dialog_login_fb");
        JSONObject login = result(LOGIN_OK);
        PdAccBean acc = stored(login, "fb_acc_type");
        // The stored account name is "fb_" followed by the current Facebook profile's name.
        assertEquals("fb_" + com.facebook.Profile.getCurrentProfile().getName(), acc.getmAcc());
        assertEquals("facebook", PDSDKManager.getInstance().UserLoginType(game));
        Host.idle(300);   // the screen finishes after it reports
        assertTrue(Host.topActivity() == game);   // the choice screen closed

        // After logout the game gets the logout success code, and Facebook has no current access
        // token.
        PDSDKManager.getInstance().logout("");
        result(PlatformMessage.getLogoutCode(Result.SUCCESS));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void googleFromTheChoiceScreenFindsTheSameAccountNextTime() throws Exception {
        installPlayServices();
        openChoiceScreen(null);
        Host.click("pd_sdk_dialog_login_gp");
        JSONObject first = result(LOGIN_OK);
        // The first sign-in's user id is kept, so the second login can be checked against it.
        String userid = stored(first, "gp_acc_type").getmUserID();
        // Google account names start with "G_Google User ".
        assertTrue(stored(first, "gp_acc_type").getmAcc().startsWith("G_Google User "));
        assertEquals("google", PDSDKManager.getInstance().UserLoginType(game));

        PDSDKManager.getInstance().logout("");
        Host.idle(100);
        // RESULTS is emptied after logout, so result(LOGIN_OK) can only find the second login.
        MainActivity.RESULTS.clear();
        Host.tap("login");
        Host.idle(300);
        Host.click("pd_login_google");   // the screen that lists the stored account
        // The stored account's user id matches the first sign-in.
        assertEquals(userid, stored(result(LOGIN_OK), "gp_acc_type").getmUserID());
    }

    @Test
    public void lineFromTheChoiceScreenUsesTheConfiguredChannelAndLogoutDropsItsToken() throws Exception {
        openChoiceScreen("vn");
        Host.click("pd_sdk_dialog_login_line");
        JSONObject login = result(LOGIN_OK);
        // LINE account names start with "L_LINE User ".
        assertTrue(stored(login, "li_acc_type").getmAcc().startsWith("L_LINE User "));
        assertEquals("line", PDSDKManager.getInstance().UserLoginType(game));
        // the token is kept under the channel id of common.properties (line.login.appkey)
        String channel = LineAuthenticationActivity.tokenStoreName("1600000000");
        // tokenStoreName gives the name of the preferences file that holds LINE's token for this
        // channel.
        assertTrue(game.getSharedPreferences(channel, Context.MODE_PRIVATE).contains("access_token"));

        PDSDKManager.getInstance().logout("");
        // The 300 ms idle lets the logout finish before the token file is checked again.
        Host.idle(300);
        assertFalse(game.getSharedPreferences(channel, Context.MODE_PRIVATE).contains("access_token"));
    }

    @Test
    public void twitterSilentlyByType() throws Exception {
        start(null);
        // A login by type opens no choice screen and clicks no button; the game is still on top at
        // the end.
        PlatformChannel.loginWithType(game, "login_twitter", true);
        JSONObject login = result(LOGIN_OK);
        String name = TwitterCore.getInstance().getSessionManager().getActiveSession().getUserName();
        // The stored account name is "T_" followed by the active Twitter session's user name.
        assertEquals("T_" + name, stored(login, "tw_acc_type").getmAcc());
        assertEquals("twitter", PDSDKManager.getInstance().UserLoginType(game));
        assertTrue(Host.topActivity() == game);
    }

    @Test
    public void backingOutOfASignInFailsTheLogin() throws Exception {
        openChoiceScreen(null);
        Host.click("pd_sdk_dialog_login_fb");
        // Backing out of Facebook's sign-in screen ends in LOGIN_FAILED, with no Facebook token
        // set.
        backOutOfSignIn();
        result(LOGIN_FAILED);
        assertNull(AccessToken.getCurrentAccessToken());

        // LINE answers a cancel through its own branch; by type its screen closes with a message
        MainActivity.RESULTS.clear();
        // Earlier toasts are drained, so the later check sees only LINE's message.
        Host.newToasts();
        PlatformChannel.loginWithType(game, "login_line", true);
        // loginWithType only records its intent for PDSDKMainActivity. The test starts that
        // activity itself from the recorded intent.
        Host.start(PDSDKMainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the screen signs in by type 50 ms on
        backOutOfSignIn();
        result(LOGIN_FAILED);
        assertTrue(Host.newToasts().contains(game.getString(
                game.getResources().getIdentifier("pd_sdk_error_login_fail", "string", game.getPackageName()))));
        // The LINE screen finishes itself after the cancel.
        assertTrue(Host.topActivity().isFinishing());
        // RESULTS was cleared after the Facebook part, so this check covers the LINE part only.
        assertFalse(gotResult(LOGIN_OK));
    }

    @Test
    public void googleWithoutPlayServicesTellsTheUserAndFails() throws Exception {
        openChoiceScreen(null);
        Host.newToasts();
        // Play services was never registered in this test, so the Google click fails and shows the
        // no-support toast.
        Host.click("pd_sdk_dialog_login_gp");
        result(LOGIN_FAILED);
        assertTrue(Host.newToasts().contains(game.getString(
                game.getResources().getIdentifier("pd_sdk_tips_google_nosupport", "string", game.getPackageName()))));
        assertFalse(gotResult(LOGIN_OK));
    }

    @Test
    public void aConfiguredProviderWithNoPluginAnswersThroughTheEmptyOne() throws Exception {
        // vtc is listed alongside the four providers tested above, and marked as used, with area
        // "vn". At startup a toast naming [vtc] appears, and clicking the vtc button fails the
        // login.
        PlatformPropertySP.SetValueFormSP(RuntimeEnvironment.getApplication(), "pd_login_plugin_type",
                "facebook,google,line,twitter,vtc");
        PlatformPropertySP.SetValueFormSP(RuntimeEnvironment.getApplication(), "vtc.login.isused", "1");
        Host.newToasts();
        openChoiceScreen("vn");
        assertTrue(Host.newToasts().toString().contains("[vtc]"));
        Host.click("pd_sdk_dialog_login_vtc");
        result(LOGIN_FAILED);
        assertFalse(gotResult(LOGIN_OK));
        assertTrue(Host.topActivity() != game);   // the choice screen stays for another try
    }
}

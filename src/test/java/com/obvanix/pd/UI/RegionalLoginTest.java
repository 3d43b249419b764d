/*
 * Checks each area's account screens. Before starting the game, each test stores PD_DOMAIN_AREA,
 * and sometimes other settings, through PlatformPropertySP. It then taps login and checks by
 * fragment tag and class name whether the area's package or the default package supplies each
 * screen. A fresh StubServer runs for every test and is stopped afterwards, and the keys in
 * SETTINGS are removed, so areas and flags do not carry from one test to the next. The input-rule
 * tests compare toasts with the app's own string resources.
 */
package com.obvanix.pd.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.obvanix.example.Host;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.platform.PDSDKManager;
import com.obvanix.sdk.platform.content.MainActivity;
import com.obvanix.utils.PDUtils.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import stubserver.StubServer;

/**
 * The regional account screens: the area (setting PD_DOMAIN_AREA) is set where the values the
 * server sends at init are kept (PlatformPropertySP, which wins over common.properties), then the
 * game logs in from PDSDKManager and the area's screens are tapped against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionalLoginTest {
    /**
     * Every setting a test writes must be listed here, or tearDown leaves it for the next test.
     */
    private static final String[] SETTINGS = {"PD_DOMAIN_AREA", "showLoginUi_flag", "line.login.reserve3"};
    /**
     * State code of a successful login in the game's results.
     */
    private static final int LOGIN_OK = PlatformMessage.getLoginCode(Result.SUCCESS);

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Started on DEFAULT_PORT, which serverAccount also posts to directly, so the two must
        // match.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        Host.reset();
        MainActivity.RESULTS.clear();
    }

    @After
    public void tearDown() {
        // Stopping frees the port for the next test's server.
        server.stop();
        for (String key : SETTINGS) {
            PlatformPropertySP.getInstance().remove(key);
        }
    }

    /** Starts the game with the area set, as if the server had sent it. */
    private void startGame(String area) {
        // Stored before Host.start so the game reads the area during init.
        PlatformPropertySP.SetValueFormSP(app, "PD_DOMAIN_AREA", area);
        Host.start(MainActivity.class, null);
        Host.idle(300);
    }

    private void login() {
        Host.tap("login");
        Host.idle(300);
    }

    /** The screen shown under this name, checking it is the area's own (or the default) class. */
    private void screen(String name, String area) {
        // Screens are looked up by tag, the tag being the screen's simple class name.
        Fragment f = ((FragmentActivity) Host.topActivity()).getSupportFragmentManager().findFragmentByTag(name);
        assertNotNull(name + " not shown", f);
        // For example, screen("PDSDKLoginFragment", "as") expects
        // com.obvanix.pd.UI.as.Account.PDSDKLoginFragment, and a null area expects
        // com.obvanix.pd.UI.Account.PDSDKLoginFragment.
        assertEquals("com.obvanix.pd.UI." + (area == null ? "" : area + ".") + "Account." + name,
                f.getClass().getName());
    }

    /** The game's newest result with this state code, idling the main looper until it comes. */
    private static JSONObject result(int stateCode) throws Exception {
        // Up to 100 checks with Host.idle(100) between them, scanning RESULTS from newest to
        // oldest each time.
        for (int i = 0; i < 100; i++) {
            JSONObject json = newest(stateCode);
            if (json != null) {
                return json;
            }
            Host.idle(100);
        }
        throw new AssertionError("no result " + stateCode + " in " + MainActivity.RESULTS);
    }

    private static JSONObject newest(int stateCode) throws Exception {
        for (int k = MainActivity.RESULTS.size() - 1; k >= 0; k--) {
            String r = MainActivity.RESULTS.get(k);
            // Only "onCommonResult " entries hold JSON; a missing "state_code" reads as 0.
            if (r.startsWith("onCommonResult ")) {
                JSONObject json = new JSONObject(r.substring("onCommonResult ".length()));
                if (json.optInt("state_code") == stateCode) {
                    return json;
                }
            }
        }
        return null;
    }

    private static PdAccBean stored() {
        // The DB's current login account, read after LOGIN_OK to check what was saved.
        return PDDBManager.getInstance().getLoginAcc();
    }

    private String text(String name) {
        // Looks the string up by resource name at runtime, so expected toasts follow the app's own
        // text.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Registers an e-mail account on the stand-in server, as a player did earlier. */
    private static void serverAccount(String email, String password) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
            // Masking to an int gives the same lowercase hex as an unmasked byte, for example 0xff
            // for byte -1, so the server gets the 32-character MD5.
            md5.append(String.format("%02x", b & 0xff));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT
                + "/account/registemail").openConnection();
        c.setDoOutput(true);
        // Sent as an ordinary form body; the hex hash needs no encoding, so only the address is
        // encoded.
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + md5).getBytes(StandardCharsets.UTF_8));
        }
        // Only the HTTP status is checked, not the JSON status in the reply.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private void typeAndLogIn(String account, String password) {
        Host.type("pd_sdk_username", account);
        Host.type("pd_sdk_user_password", password);
        Host.click("pd_sdk_user_login");
    }

    // ---- each area's login path ----------------------------------------------------------------

    @Test
    public void asLogsInWithAccountAndPassword() throws Exception {
        serverAccount("as.player@example.com", "secret1");
        startGame("as");
        login();
        // The as area uses the default choice screen, while its login screen is its own.
        screen("PDSDKMainFragment", null);   // as has no choice screen of its own
        Host.click("pd_login_phone_button");
        Host.idle(100);
        screen("PDSDKLoginFragment", "as");
        // Typed with capitals and a trailing space, yet the stored account is the lower-case
        // trimmed address.
        typeAndLogIn("AS.Player@example.com ", "secret1");
        result(LOGIN_OK);
        assertEquals("as.player@example.com", stored().getmAcc());
        assertEquals("em_acc_type", stored().getAccountType());
    }

    @Test
    public void jpLogsInAsGuestAfterConfirming() throws Exception {
        startGame("jp");
        login();
        screen("PDSDKMainFragment", "jp");
        Host.click("pd_sdk_dialog_login_gu");
        Host.idle(100);
        Host.click("pd_sdk_guest_login_confirm");
        result(LOGIN_OK);
        assertTrue(stored().getmAcc().startsWith("Guest_"));
        assertEquals("guest_acc_type", stored().getAccountType());
    }

    @Test
    public void krLogsInAsGuestThroughItsConfirmScreen() throws Exception {
        startGame("kr");
        // Consent already stored lets kr skip its consent gate and open its choice screen.
        SPUtils.setConfigSP("isConfirmed", "1");   // consent given earlier
        login();
        screen("PDSDKMainFragment", "kr");
        Host.click("pd_sdk_login_guest_iv");
        Host.idle(100);
        screen("PDSDKGuestConfirmFragment", "kr");
        Host.click("pd_sdk_guest_login_confirm");
        result(LOGIN_OK);
        assertEquals("guest_acc_type", stored().getAccountType());
    }

    /** A logged-out player gets kr's returning-user screen, whose guest button skips the confirmation. */
    @Test
    public void krReturningUserGetsAGuestWithoutConfirming() throws Exception {
        startGame("kr");
        SPUtils.setConfigSP("isConfirmed", "1");
        // Logging in and then out leaves a saved but logged-out guest, which makes kr open its
        // returning-user screen.
        PDDBManager.getInstance().login("Guest_10000001", "token1", "10000001", "ACCOUNT", "guest_acc_type");
        PDDBManager.getInstance().logout();
        login();
        screen("PDSDKLoginFragmentSpinner", "kr");
        Host.click("pd_sdk_login_guest_iv");
        result(LOGIN_OK);
        assertEquals("guest_acc_type", stored().getAccountType());
        assertTrue(Host.topActivity() instanceof MainActivity);
    }

    /** Each area's saved-account screen comes from its own factory. */
    @Test
    public void eachAreasSpinnerFactoryGivesItsOwnScreen() throws Exception {
        // The game is started only so the app is running; the area does not affect the classes
        // checked below.
        startGame("kr");
        for (String area : new String[] {"as", "jp", "kr", "us", "vn"}) {
            Class<?> screen = Class.forName("com.obvanix.pd.UI." + area + ".Account.PDSDKLoginFragmentSpinner");
            // Calls each area's static newInstance(Bundle) by reflection, and its result must be
            // exactly that area's class, not a parent class.
            assertEquals(screen, screen.getMethod("newInstance", Bundle.class).invoke(null, new Bundle()).getClass());
        }
    }

    @Test
    public void twLogsInWithAccountFromItsChoiceScreen() throws Exception {
        serverAccount("tw.player@example.com", "secret2");
        startGame("tw");
        login();
        screen("PDSDKMainFragment", "tw");
        Host.click("pd_login_phone_button");
        Host.idle(100);
        // tw has its own choice screen but uses the default login screen.
        screen("PDSDKLoginFragment", null);
        typeAndLogIn("tw.player@example.com", "secret2");
        result(LOGIN_OK);
        assertEquals("tw.player@example.com", stored().getmAcc());
    }

    @Test
    public void usLogsInByEmail() throws Exception {
        serverAccount("us.player@example.com", "secret3");
        startGame("us");
        login();
        screen("PDSDKMainFragment", "us");
        Host.click("pd_sdk_dialog_login_email");
        Host.idle(100);
        screen("PDSDKLoginFragment", "us");
        typeAndLogIn("us.player@example.com", "secret3");
        result(LOGIN_OK);
        assertEquals("em_acc_type", stored().getAccountType());
    }

    @Test
    public void vnLogsInWithFacebook() throws Exception {
        startGame("vn");
        login();
        screen("PDSDKMainFragment", "vn");
        // In this set-up the Facebook button logs in directly, with no further screen.
        Host.click("pd_sdk_dialog_login_fb");
        result(LOGIN_OK);
        assertEquals("fb_acc_type", stored().getAccountType());
    }

    /** us "more": the grid lists the login plug-ins marked for it (reserve3=1); tapping one logs in. */
    @Test
    public void usMoreGridLogsInWithLine() throws Exception {
        // Marks the Line plug-in with reserve3 "1" so the us "more" grid lists it.
        PlatformPropertySP.SetValueFormSP(app, "line.login.reserve3", "1");
        startGame("us");
        login();
        Host.click("pd_sdk_dialog_login_more_bt");
        assertEquals(View.VISIBLE, Host.find("pd_sdk_dialog_login_more").getVisibility());
        GridView grid = (GridView) Host.find("pd_sdk_moreLogin_gridview");
        // Only the marked plug-in is listed; performItemClick at position 0 then starts its login.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        result(LOGIN_OK);
        assertEquals("li_acc_type", stored().getAccountType());
    }

    // ---- the other regional jobs ---------------------------------------------------------------

    /** jp silent login (SDK screens off) makes a guest; binding it to Facebook answers the game. */
    @Test
    public void jpGuestFromSilentLoginIsBoundToFacebook() throws Exception {
        // Login screens off, so the jp login makes a guest without any screen.
        PlatformPropertySP.SetValueFormSP(app, "showLoginUi_flag", "0");
        startGame("jp");
        login();
        result(LOGIN_OK);
        String guest = stored().getmUserID();
        assertEquals("guest_acc_type", stored().getAccountType());

        PDSDKManager.getInstance().doBindGuest(Host.topActivity(), "bind_fb");
        Host.idle(100);
        screen("PDSDKBindGuestFragment", "jp");
        result(PlatformMessage.getBindGuestCode(Result.SUCCESS));
        // Binding keeps the user id and changes only the stored account type.
        assertEquals(guest, stored().getmUserID());   // the same user, now kept as a Facebook one
        assertEquals("fb_acc_type", stored().getAccountType());
        assertTrue(Host.topActivity() instanceof MainActivity);
    }

    /** Outside jp the default screen binds the same way; it binds guests only. */
    @Test
    public void bindGuestRefusesAnAccountThatIsNoGuest() throws Exception {
        startGame("tw");
        // An e-mail account is the current login, so the bind screen must refuse it.
        PDDBManager.getInstance().login("tw.player@example.com", "token1", "10000009", "ACCOUNT", "em_acc_type");
        // Drains earlier toasts so the next newToasts() holds only the refusal.
        Host.newToasts();
        PDSDKManager.getInstance().doBindGuest(Host.topActivity(), "bind_fb");
        Host.idle(100);
        screen("PDSDKBindGuestFragment", null);
        // Gives the bind screen time to show its toast and close before the checks.
        Host.idle(600);
        assertEquals(text("pd_sdk_bind_guest_not_guest_error"), Host.newToasts().get(0));
        assertTrue(Host.topActivity() instanceof MainActivity);
        // No bind success may reach the game.
        assertNull(newest(PlatformMessage.getBindGuestCode(Result.SUCCESS)));
    }

    /** The kr consent gate needs both boxes ticked; then it keeps the consent and opens kr's choice screen. */
    @Test
    public void krConsentGateNeedsBothBoxes() throws Exception {
        startGame("kr");
        login();
        screen("PDSDKUserConfirmFragment", "kr");
        // Ticks only the first box; confirming must then show the tip and store no consent.
        Host.click("pd_sdk_user_checkBox_1");
        Host.newToasts();
        Host.click("pd_sdk_user_comfirm_iv");
        Host.idle(100);
        assertEquals(text("pd_sdk_User_need_confirm__tips"), Host.newToasts().get(0));
        // Before consent the stored value is the empty string.
        assertEquals("", SPUtils.getConfigSP("isConfirmed"));
        Host.click("pd_sdk_user_checkBox_2");
        Host.click("pd_sdk_user_comfirm_iv");
        Host.idle(100);
        assertEquals("1", SPUtils.getConfigSP("isConfirmed"));
        // Host.find throws if the id is absent, so this line fails unless kr's choice screen is on
        // top.
        Host.find("pd_sdk_login_guest_iv");   // kr's choice screen is on top
    }

    @Test
    public void twGuestSavesTheGuestPicture() throws Exception {
        // Granting storage permission lets the guest picture be written under external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startGame("tw");
        login();
        Host.click("pd_sdk_dialog_login_gu");
        Host.idle(100);
        screen("PDSDKGuestConfirmFragment", "tw");
        Host.click("pd_sdk_guest_save");
        result(LOGIN_OK);
        // The picture must be one non-empty .jpg in the Boohee folder.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Boohee").listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    @Test
    public void usRegistersByEmailAndIsLoggedIn() throws Exception {
        startGame("us");
        login();
        Host.click("pd_sdk_dialog_login_email");
        Host.idle(100);
        // Typed on the login screen only; the saved account below shows the address carried over
        // to registration.
        Host.type("pd_sdk_username", "new.player@example.com");
        Host.click("pd_sdk_user_regist");
        Host.idle(100);
        screen("PDSDKRegisterByEmailFragment", "us");
        Host.type("pd_sdk_email_dialog_user_pwd", "secret4");
        Host.type("pd_sdk_email_dialog_user_repwd", "secret4");
        Host.click("pd_sdk_email_user_regist");
        result(LOGIN_OK);
        assertEquals("new.player@example.com", stored().getmAcc());
    }

    @Test
    public void usPasswordResetByEmailCodeLogsIn() throws Exception {
        serverAccount("lost.player@example.com", "oldpass1");
        startGame("us");
        login();
        Host.click("pd_sdk_dialog_login_email");
        Host.idle(100);
        Host.type("pd_sdk_username", "lost.player@example.com");
        Host.click("pd_sdk_user_forget_pwd");
        Host.idle(100);
        screen("PDSDKRetrievePasswordFragment", "us");
        Host.click("pd_sdk_user_retrieve_getcode");   // the e-mail address is filled in
        // Waits up to 50 idles for the server to record a code for the address.
        for (int i = 0; i < 50 && server.lastCode("lost.player@example.com") == null; i++) {
            Host.idle(100);
        }
        Host.type("pd_sdk_user_retrieve_code", server.lastCode("lost.player@example.com"));
        Host.type("pd_sdk_user_retrieve_pwd", "newpass1");
        Host.type("pd_sdk_user_retrieve_repwd", "newpass1");
        Host.click("pd_sdk_user_retrieve_commit");
        result(LOGIN_OK);
        assertEquals("lost.player@example.com", stored().getmAcc());
    }

    // ---- the rules the screens check -----------------------------------------------------------

    /** us: a login button needs both consent ticks; the login screen takes only an overseas account name. */
    @Test
    public void usChecksConsentTicksAndTheAccountForm() throws Exception {
        startGame("us");
        login();
        ImageButton privacy = (ImageButton) Host.find("pd_inter_user_privacy_ib");
        // The privacy box starts ticked, so the first click unticks it.
        assertTrue(privacy.isSelected());
        privacy.performClick();
        Host.newToasts();
        Host.click("pd_sdk_dialog_login_email");
        Host.idle(100);
        // With a tick missing, the e-mail button shows the consent tip and opens no login screen.
        assertEquals(text("pd_sdk_inter_user_confirm_dialog_text"), Host.newToasts().get(0));
        assertNull(((FragmentActivity) Host.topActivity()).getSupportFragmentManager()
                .findFragmentByTag("PDSDKLoginFragment"));

        // Ticks the box again so the e-mail button opens the login screen.
        privacy.performClick();
        Host.click("pd_sdk_dialog_login_email");
        Host.idle(100);
        // A name with spaces is refused with a toast, no login is sent and the login screen stays.
        typeAndLogIn("no spaces allowed", "secret5");
        Host.idle(300);
        assertEquals(text("pd_sdk_error_account"), Host.newToasts().get(0));
        assertNull(newest(LOGIN_OK));
        screen("PDSDKLoginFragment", "us");
    }

    @Test
    public void usRegistrationRefusesPasswordsThatDiffer() throws Exception {
        startGame("us");
        login();
        Host.click("pd_sdk_dialog_login_email");
        Host.idle(100);
        Host.click("pd_sdk_user_regist");
        Host.idle(100);
        Host.type("pd_sdk_email_user_register_email", "other.player@example.com");
        Host.type("pd_sdk_email_dialog_user_pwd", "secret6");
        Host.type("pd_sdk_email_dialog_user_repwd", "secret7");
        Host.newToasts();
        Host.click("pd_sdk_email_user_regist");
        Host.idle(300);
        assertEquals(text("pd_sdk_password_not_same"), Host.newToasts().get(0));
        // Differing passwords stop registration before the auto-login screen that would follow it.
        assertNull(((FragmentActivity) Host.topActivity()).getSupportFragmentManager()
                .findFragmentByTag("PDSDKAutoLoginFragment"));
    }
}

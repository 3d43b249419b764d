/*
 * Drives the account screens end to end under Robolectric. Each test starts the example game's
 * MainActivity through Host, taps its login button and works the SDK screens by view id. It then
 * checks what reached the game's result list, the account DB and the login prefs. A StubServer
 * started once for the class answers the screens' requests and records the verification codes it
 * sent, and post() calls it directly to set up accounts. startGame runs before every test and
 * clears Host and MainActivity.RESULTS, so results from earlier tests never count.
 */
package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.obvanix.example.Host;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.platform.content.MainActivity;
import com.obvanix.utils.PDUtils.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * The account screens' jobs, each from PDSDKManager.login() (the example game's "login" button)
 * through the default (tw) screens against the stand-in server, reading what reaches the game,
 * the screen and the account store (DB and its prefs mirror).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Shared by every test of the class, so accounts and sent codes made by one test stay on it
     * for later ones.
     */
    static StubServer server;
    /**
     * Compared against each result's "state_code" field to recognise a successful login.
     */
    static final int LOGIN_OK = PlatformMessage.getLoginCode(Result.SUCCESS);

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Before
    public void startGame() {
        // Every test begins with the login screens enabled; a test wanting silent login calls
        // startGame(false), which resets and starts the game again.
        startGame(true);
    }

    static void startGame(boolean loginUi) {
        // Host.reset() and clearing RESULTS come before the start, so result() and seen() only
        // ever find what this run produced.
        Host.reset();
        MainActivity.RESULTS.clear();
        // a value fetched from the server wins over common.properties (showLoginUi_flag=1)
        PlatformPropertySP.SetValueFormSP(RuntimeEnvironment.getApplication(), "showLoginUi_flag", loginUi ? "1" : "0");
        Host.start(MainActivity.class, null);
        Host.idle(300);
    }

    @After
    public void loginUiBack() {
        // Puts the flag back to "1" after a test that ran with startGame(false), so that setting
        // does not carry into the next test.
        PlatformPropertySP.SetValueFormSP(RuntimeEnvironment.getApplication(), "showLoginUi_flag", "1");
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The game's newest result with this state code, waiting for it. */
    static JSONObject result(int stateCode) throws Exception {
        // Up to 100 checks, each followed by Host.idle(100), so queued callbacks and server
        // replies get the chance to deliver the result.
        for (int i = 0; i < 100; i++) {
            JSONObject r = seen(stateCode);
            if (r != null) {
                return r;
            }
            Host.idle(100);
        }
        // The failure message lists every result and the texts on screen, which usually shows
        // which step stopped.
        throw new AssertionError("no result " + stateCode + " in " + MainActivity.RESULTS + "; shown: " + Host.texts());
    }

    static JSONObject seen(int stateCode) throws Exception {
        // Scans from the end so the latest matching entry wins; with two successful logins in
        // RESULTS, the second is returned.
        for (int k = MainActivity.RESULTS.size() - 1; k >= 0; k--) {
            String r = MainActivity.RESULTS.get(k);
            // Only entries with the "onCommonResult " prefix carry JSON; other callback records
            // are skipped.
            if (r.startsWith("onCommonResult ")) {
                JSONObject json = new JSONObject(r.substring("onCommonResult ".length()));
                // optInt yields 0 when "state_code" is missing, so such an entry could only match
                // a requested code of 0.
                if (json.optInt("state_code") == stateCode) {
                    return json;
                }
            }
        }
        // Null means no such result yet; tests use this to assert that a login has not happened.
        return null;
    }

    /** Waits until a view with this id is in the top window. */
    static void shows(String id) {
        // Host.find throws IllegalArgumentException while the id is absent, so each miss idles 100
        // and retries, up to 50 times.
        for (int i = 0; i < 50; i++) {
            try {
                Host.find(id);
                return;
            } catch (IllegalArgumentException e) {
                Host.idle(100);
            }
        }
        throw new AssertionError("no " + id + " shown; shown: " + Host.texts() + " results " + MainActivity.RESULTS);
    }

    /** The verification code the server sent to this e-mail or phone, waiting for it. */
    static String codeSentTo(String target) {
        // Polls the server's record of the last code for this address until one appears or 100
        // idles pass.
        for (int i = 0; i < 100 && server.lastCode(target) == null; i++) {
            Host.idle(100);
        }
        assertTrue("a code was sent to " + target, server.lastCode(target) != null);
        // Reads the server's latest code, so a resend before this call returns the newer code.
        return server.lastCode(target);
    }

    /** The next toast shown, waiting for it. */
    static String nextToast() {
        // Returns the first non-empty batch from Host.newToasts(), formatted by List.toString, for
        // example "[text]".
        for (int i = 0; i < 100; i++) {
            List<String> toasts = Host.newToasts();
            if (!toasts.isEmpty()) {
                return toasts.toString();
            }
            Host.idle(100);
        }
        throw new AssertionError("no toast; shown: " + Host.texts());
    }

    static List<PdAccBean> stored() {
        // Callers take element 0 as the account that just logged in.
        return PDDBManager.getInstance().getmPddbMaster().getAccList(5);
    }

    /** The login reached the game (token), the channel (user id) and the store (DB row and prefs). */
    static PdAccBean assertLoggedIn(String account, String accountType) throws Exception {
        // Waits for the login result before reading the DB, so the row and prefs are written by
        // the time they are checked.
        JSONObject login = result(LOGIN_OK);
        PdAccBean row = stored().get(0);
        assertEquals(account, row.getmAcc());
        assertEquals(accountType, row.getAccountType());
        assertEquals(1, row.getmState());
        // The token handed to the game must be the stored one, and the channel's user id must be
        // the stored user id.
        assertEquals(row.getmToken(), login.getString("token"));
        assertEquals(row.getmUserID(), InstanceCore.getPd_uid());
        // The prefs mirror must hold the same account and token as the DB row.
        assertEquals(account, SPUtils.getLoginInfoSP("pdsdk_logininfo_account"));
        assertEquals(row.getmToken(), SPUtils.getLoginInfoSP("pdsdk_logininfo_token"));
        assertTrue("the login screens are closed", Host.topActivity() instanceof MainActivity);
        return row;
    }

    static void openLogin() {
        // The tap starts PDSDKMainActivity; the 200 idle lets it come to the top before the check.
        Host.tap("login");
        Host.idle(200);
        assertTrue(Host.topActivity() instanceof PDSDKMainActivity);
    }

    /**
     * The server's registration and login take the password's MD5 as lowercase hex rather than the
     * plain text. "%02x" on a byte prints its unsigned value, so byte -1 becomes "ff", and the
     * result is always 32 characters.
     */
    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A request to the stand-in server as another device would send it (test set-up). */
    static JSONObject post(String path, String... kv) throws Exception {
        // kv alternates key and value; values are URL-encoded and keys are not, so post("/p", "a",
        // "b c") sends "a=b+c". An odd count throws ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST carrying the body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes next() return the whole response as one token; an empty body
        // would throw NoSuchElementException.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    static String newEmailAccount(String password) throws Exception {
        // System.nanoTime makes each address new, since the shared server keeps every account
        // registered earlier in the class.
        String email = "u" + System.nanoTime() + "@mail.test";
        // Registers straight on the server with the hashed password, so the test only has to type
        // the plain one into the login screen.
        assertEquals(1, post("/account/registemail", "email", email, "password", md5(password)).getInt("status"));
        return email;
    }

    /** A guest logged in through the choice screen (set-up for the saved-account jobs). */
    static PdAccBean guestLogin() throws Exception {
        openLogin();
        // Picks guest on the choice screen, then the option not to save, which logs in without
        // further input.
        Host.click("pd_sdk_dialog_login_gu");
        shows("pd_sdk_guest_not_save");
        Host.click("pd_sdk_guest_not_save");
        result(LOGIN_OK);
        PdAccBean row = stored().get(0);
        // Clearing RESULTS here means the caller's next result(LOGIN_OK) can only match a later
        // login, not this set-up one.
        MainActivity.RESULTS.clear();
        return row;
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void guestFromTheChoiceScreen() throws Exception {
        openLogin();
        shows("pd_sdk_dialog_login_gu");
        Host.click("pd_sdk_dialog_login_gu");
        shows("pd_sdk_guest_not_save");
        Host.click("pd_sdk_guest_not_save");
        result(LOGIN_OK);
        // The expected account name is built from the stored user id, for example user id 123
        // gives "Guest_123".
        PdAccBean row = assertLoggedIn("Guest_" + stored().get(0).getmUserID(), "guest_acc_type");
        // Also checks that the part after "Guest_" is all digits.
        assertTrue(row.getmAcc(), row.getmAcc().matches("Guest_\\d+"));
    }

    @Test
    public void accountAndPassword() throws Exception {
        // The account exists on the server before the screens open, so this covers login only, not
        // registration.
        String email = newEmailAccount("secret1");
        openLogin();
        Host.click("pd_login_phone_button");
        shows("pd_sdk_username");
        Host.type("pd_sdk_username", email);
        Host.type("pd_sdk_user_password", "secret1");
        Host.click("pd_sdk_user_login");
        assertLoggedIn(email, "em_acc_type");
    }

    @Test
    public void forgottenPasswordCodeThenReset() throws Exception {
        String email = newEmailAccount("oldpass1");
        openLogin();
        Host.click("pd_sdk_dialog_login_forgetPassword");
        shows("pd_sdk_user_retrieve_account");
        Host.type("pd_sdk_user_retrieve_account", email);
        Host.click("pd_sdk_user_retrieve_getcode");
        // The code is read from the server's record of what it sent rather than from any screen.
        String code = codeSentTo(email);
        Host.type("pd_sdk_user_retrieve_code", code);
        Host.type("pd_sdk_user_retrieve_pwd", "newpass1");
        Host.click("pd_sdk_user_retrieve_commit");
        // the countdown screen logs in with the new password
        assertLoggedIn(email, "em_acc_type");
        // Checks that the server itself now accepts the new password.
        assertEquals(1, post("/account/login", "account", email, "password", md5("newpass1")).getInt("status"));
    }

    @Test
    public void autoLoginAfterItsCountdown() throws Exception {
        // Leaves one saved guest, so the next openLogin shows the auto-login screen with its
        // countdown.
        PdAccBean guest = guestLogin();
        openLogin();
        shows("pd_sdk_dialog_auto_login_acc_TextView");
        assertTrue(Host.texts().toString(), Host.texts().toString().contains(guest.getmAcc()));
        // After 1000 of idle the countdown has not logged in yet; assertLoggedIn then waits
        // through result() until it does.
        Host.idle(1000);
        assertEquals("no login before the countdown ends", null, seen(LOGIN_OK));
        PdAccBean row = assertLoggedIn(guest.getmAcc(), "guest_acc_type");
        // The relogin must give a new token, and it must update the saved row rather than add a
        // second one.
        assertNotEquals("a new token", guest.getmToken(), row.getmToken());
        assertEquals(1, stored().size());
    }

    @Test
    public void savedAccountPickerTokenLogin() throws Exception {
        PdAccBean guest = guestLogin();
        openLogin();
        shows("pd_sdk_dialog_auto_login_switch_Button");
        Host.click("pd_sdk_dialog_auto_login_switch_Button");
        shows("pd_sdk_dialog_spinner_login");
        // A wall-clock sleep rather than a looper idle, so a countdown that was still running
        // would have fired by now.
        Thread.sleep(2100);     // the countdown runs on a real-time timer
        Host.idle(300);
        assertEquals("switching stops the countdown's login", null, seen(LOGIN_OK));
        assertTrue(Host.texts().toString(), Host.texts().toString().contains(guest.getmAcc()));
        Host.click("pd_sdk_dialog_spinner_login");
        PdAccBean row = assertLoggedIn(guest.getmAcc(), "guest_acc_type");
        assertNotEquals(guest.getmToken(), row.getmToken());
    }

    @Test
    public void savedAccountPickerDeletesAnAccount() throws Exception {
        guestLogin();
        openLogin();
        shows("pd_sdk_dialog_auto_login_switch_Button");
        Host.click("pd_sdk_dialog_auto_login_switch_Button");
        shows("pd_sdk_user_RelativeLayout");
        // Opens the saved account's row so its delete button can be pressed.
        Host.click("pd_sdk_user_RelativeLayout");
        Host.idle(200);
        Host.click("pd_sdk_user_spinner_delete");
        // With the only saved account deleted, the login activity falls back to the choice screen
        // and no login is sent.
        shows("pd_sdk_dialog_login_gu");
        assertTrue(stored().toString(), PDDBManager.getInstance().getmPddbMaster().getAccList(5).isEmpty());
        assertEquals(null, seen(LOGIN_OK));
    }

    @Test
    public void registerByEmailThenLogin() throws Exception {
        // A fresh address that no earlier test registered on the shared server.
        String email = "r" + System.nanoTime() + "@mail.test";
        openLogin();
        Host.click("pd_login_phone_button");
        shows("pd_sdk_user_regist");
        Host.click("pd_sdk_user_regist");
        shows("pd_sdk_email_user_register_email");
        Host.type("pd_sdk_email_user_register_email", email);
        Host.type("pd_sdk_email_dialog_user_pwd", "secret2");
        Host.click("pd_sdk_email_user_regist");
        assertLoggedIn(email, "em_acc_type");
    }

    @Test
    public void registerByPhoneCodeThenRegister() throws Exception {
        // "09" plus the remainder of nanoTime modulo 100000000; for example nanoTime 123456789012
        // gives "0956789012". Small remainders give a shorter number, since nothing pads it.
        String phone = "09" + (System.nanoTime() % 100000000L);
        openLogin();
        Host.click("pd_login_phone_button");
        shows("pd_sdk_user_regist");
        // the default e-mail screen never offers the phone screen (only the us one does): open it
        // on the running login activity as that screen would
        ((PDSDKMainActivity) Host.topActivity()).changeDialogFragment("PDSDKRegisterByPhoneFragment",
                Host.topActivity().getIntent().getExtras());
        shows("pd_sdk_dialog_user_regist_phone");
        Host.type("pd_sdk_dialog_user_regist_phone", phone);
        Host.click("pd_sdk_diaolog_user_getcode");
        // Waits for the server to record the SMS code for this number, then types it as a player
        // would.
        String code = codeSentTo(phone);
        Host.type("pd_sdk_dialog_user_regist_code", code);
        Host.type("pd_sdk_dialog_user_pwd", "secret3");
        Host.click("pd_sdk_dialog_user_regist");
        // A phone registration is stored with the cu_acc_type type.
        assertLoggedIn(phone, "cu_acc_type");
    }

    @Test
    public void guestReloginWithIdAndCode() throws Exception {
        // Creates a guest as another device would; its data carries the id, the recovery code
        // "recode" and the user id.
        JSONObject other = post("/account/createdevice", "device", "other-phone", "appkey", "pdtestappkey")
                .getJSONObject("data");
        openLogin();
        Host.click("pd_login_phone_button");
        shows("pd_sdk_user_lookfor_account");
        Host.click("pd_sdk_user_lookfor_account");
        shows("pd_sdk_look_account_uid");
        Host.type("pd_sdk_look_account_uid", other.getString("id"));
        Host.type("pd_sdk_look_account_pwd", other.getString("recode"));
        Host.click("pd_sdk_look_account_button");
        // The typed id and code log in as that other guest, so the stored user id must be the
        // other device's.
        PdAccBean row = assertLoggedIn("Guest_" + other.getString("id"), "guest_acc_type");
        assertEquals(other.getString("userid"), row.getmUserID());
    }

    @Test
    public void activationCodeThenLogin() throws Exception {
        String email = newEmailAccount("secret4");
        // The server now answers a password login by asking for activation; the finally block
        // turns this off, since the server is shared.
        server.setActivationRequired(true);
        try {
            openLogin();
            Host.click("pd_login_phone_button");
            shows("pd_sdk_username");
            Host.type("pd_sdk_username", email);
            Host.type("pd_sdk_user_password", "secret4");
            Host.click("pd_sdk_user_login");
            shows("pd_sdk_act_input");
            // The activation screen must show without any login having reached the game.
            assertEquals(null, seen(LOGIN_OK));
            Host.type("pd_sdk_act_input", "ABC123XYZ");
            // offline the request fails at once; the button must take the next tap
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Saves the active network, removes it for one tap and restores it, so the second tap
            // runs with the network back.
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            Host.click("pd_sdk_btn_activation");
            shadowOf(cm).setActiveNetworkInfo(network);
            Host.click("pd_sdk_btn_activation");
            // activated: the countdown screen logs in with the typed account
            assertLoggedIn(email, "em_acc_type");
        } finally {
            server.setActivationRequired(false);
        }
    }

    @Test
    public void choiceViewWhenNoSavedAccountThenConsentAndGuest() throws Exception {
        // Starts a fresh game with the login screens off, so the login button goes through silent
        // auto-login.
        startGame(false);
        // Taken before login, so its child count shows whether a choice view was laid over the
        // game.
        ViewGroup content = Host.topActivity().findViewById(android.R.id.content);
        // no stored account: the silent auto-login ends (119) and the channel lays its choice view over the game
        Host.tap("login");
        shows("pd_guest_btn");
        Host.tap("login");
        Host.idle(200);
        shows("pd_guest_btn");
        // Two children are the game's own content plus one choice view; the second login tap must
        // not add another.
        assertEquals("a second 119 keeps the one view", 2, content.getChildCount());
        // an unticked box asks for consent first; its confirm goes on with the guest login
        Host.click("pd_inter_user_privacy_ib");
        Host.click("pd_guest_btn");
        shows("pd_inter_policy_tv");
        Host.click("pd_sdk_guest_login_confirm");
        // After the consent confirm a second guest confirmation appears, and that one logs in.
        Host.idle(300);
        shows("pd_sdk_guest_login_confirm");
        Host.click("pd_sdk_guest_login_confirm");
        result(LOGIN_OK);
        assertLoggedIn("Guest_" + stored().get(0).getmUserID(), "guest_acc_type");
        // A successful login removes the choice view, leaving only the game's content.
        assertEquals("the login takes the view away", 1, content.getChildCount());
    }

    @Test
    public void silentAutoLoginAndGuestByType() throws Exception {
        startGame(false);
        // no stored account: the silent auto-login ends without a login (code 119)
        Host.tap("login");
        Host.idle(200);     // the login activity starts
        // Gives the silent auto-login time to finish; with no saved account it must end without a
        // login and leave the game on top.
        Host.idle(1000);
        assertEquals(null, seen(LOGIN_OK));
        assertTrue(Host.topActivity() instanceof MainActivity);
        // a guest by type, confirmed on its one dialog
        PlatformGame.getGameHandle().loginWithType(Host.topActivity(), "login_guest", false);
        Host.idle(300);
        shows("pd_sdk_guest_login_confirm");
        Host.click("pd_sdk_guest_login_confirm");
        result(LOGIN_OK);
        PdAccBean guest = assertLoggedIn("Guest_" + stored().get(0).getmUserID(), "guest_acc_type");
        // Clearing RESULTS makes the next assertLoggedIn wait for the renewal rather than match
        // the guest login.
        MainActivity.RESULTS.clear();
        // now the silent auto-login renews the stored guest's token
        Host.tap("login");
        PdAccBean row = assertLoggedIn(guest.getmAcc(), "guest_acc_type");
        assertNotEquals(guest.getmToken(), row.getmToken());
    }
}

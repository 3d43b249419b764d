/*
 * Robolectric tests that drive the example game activity through PDSDKManager calls, clicks on SDK
 * screens and calls into web-page JS bridges. After each step they idle the main looper until the
 * game records a result or a view appears. Every test calls startGame first, because it sets game,
 * and most then call loginAsGuest. State that outlives a test is handled around each test: static
 * fields and MainActivity.RESULTS are reset before it, and the settings keys the tests write are
 * removed after it. Each wait lasts at most 8000 ms of idling, in 50 ms steps.
 */
package com.obvanix.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvanix.example.Host;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.CustomServiceWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.platform.PDSDKManager;
import com.obvanix.sdk.platform.content.MainActivity;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.sdk.third.csm.impl.CustomerServiceImpl;
import com.obvanix.utils.PDUtils.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The jobs that reach modules found by class name: QR-code login (QR reader), customer service
 * (IM) and voice, each started from PDSDKManager as the example game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    /**
     * The SDK is a process-wide singleton, so it carries state from test to test; reset() clears
     * the parts these tests depend on.
     */
    private final PDSDKManager sdk = PDSDKManager.getInstance();
    /**
     * Set only by startGame, so a helper or assertion that reads it before startGame sees null.
     */
    private Activity game;

    @BeforeClass
    public static void startServer() {
        // Runs once, before any test of this class.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Before
    public void reset() {
        // static state an earlier test (of any class) may have left behind
        ReflectionHelpers.setStaticField(ChannelAccessImpl.class, "isLogin", false);
        // Dropping the float window and its activity makes floatBall find a ball built for this
        // test's game rather than one tied to an earlier activity.
        ReflectionHelpers.setStaticField(PDFloatWindowsManger.class, "myPDFloatWindows", null);
        ReflectionHelpers.setStaticField(PDFloatWindowsManger.class, "mActivity", null);
        // Listeners left by earlier customer-service calls would otherwise also receive this
        // test's answers.
        ReflectionHelpers.<List<?>>getStaticField(CustomerServiceImpl.class, "sListeners").clear();
        CustomerServiceImpl.PDCSMLogout(null);
        // Allows overlays, so the float ball can open its own window.
        ShadowSettings.setCanDrawOverlays(true);
        Host.reset();
        // awaitResult checks only the newest entry, so a stale entry with the awaited code could
        // end a wait too early.
        MainActivity.RESULTS.clear();
    }

    @After
    public void clearSettings() {
        // the settings store is a singleton that outlives the test
        if (PlatformPropertySP.getInstance() != null) {
            // setting() writes these two keys; removing them keeps a used QR path or im_flag "0"
            // from reaching later tests.
            PlatformPropertySP.getInstance().remove("qrcode_image_path");
            PlatformPropertySP.getInstance().remove("im_flag");
        }
    }

    @Test
    public void qrLoginLogsTheScannedDeviceIn() throws Exception {
        startGame();
        loginAsGuest();
        showQrCode();
        sdk.doStartQRLogin("cp1");
        shows("pd_sdk_qrcode_confirm_ok");
        // The confirm screen must show the nickname that the guest login stored.
        assertTrue(Host.texts().contains("pd_sdk_qrcode_confirm_username_tv: " + SPUtils.getUserInfoSP("nickname")));
        Host.click("pd_sdk_qrcode_confirm_ok");
        awaitResult(136);   // the server logged the scanned code in with the user's token
        Host.idle(100);
        // Confirming closes the SDK screens and the game is back on top.
        assertSame(game, Host.topActivity());
    }

    @Test
    public void qrLoginFailsWhenNotLoggedInAndCancelsOnTheConfirmScreen() throws Exception {
        startGame();
        // No login yet, so this first scan ends with result 137 rather than a confirm screen.
        showQrCode();
        sdk.doStartQRLogin("cp1");
        awaitResult(137);
        Host.idle(500);
        assertSame(game, Host.topActivity());

        // After logging in, the same call reaches the confirm screen, and cancelling it gives 138.
        loginAsGuest();
        sdk.doStartQRLogin("cp1");
        shows("pd_sdk_qrcode_confirm_canel");
        Host.click("pd_sdk_qrcode_confirm_canel");
        awaitResult(138);
        Host.idle(100);
        assertSame(game, Host.topActivity());
    }

    @Test
    public void customerServiceAnswerLightsTheRedDotAndOpensFromTheUserCentre() throws Exception {
        startGame();
        loginAsGuest();
        askCustomerService("{\"question\":\"where is my gift\"}");
        assertEquals(View.VISIBLE, floatBall("pd_float_tips_iv").getVisibility());

        // the user taps the ball: the user centre opens and the dot goes
        View ball = floatBall("pd_float_ball_iv");
        // DOWN and UP at the same point with no time between them, so the ball sees a tap with no
        // movement.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        shows("pd_sdk_user_center_webview");
        assertEquals(View.GONE, floatBall("pd_float_tips_iv").getVisibility());
        ((PDFloatWebActivity.JSNotify) jsObject("pd_sdk_user_center_webview", "pd")).openim();
        // Lets the dialog that openim posts reach the shadow before it is read.
        Host.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("where is my gift"));
    }

    @Test
    public void customerServiceIsSilentWithImSwitchedOff() throws Exception {
        // Written before startGame, so init already finds IM switched off.
        setting("im_flag", "0");   // where the settings the server hands out at init are kept
        startGame();
        loginAsGuest();
        askCustomerService("{\"question\":\"hello\"}");
        assertEquals(View.GONE, floatBall("pd_float_tips_iv").getVisibility());
        // The dialog shown so far; if it is still the latest one after callCustomerService, that
        // call opened no new dialog.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        sdk.callCustomerService(game);
        Host.idle(100);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void voiceMessageIsRecordedAndPlayedBack() throws Exception {
        startGame();
        // Granted before recording starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        loginAsGuest();
        Host.tap("role entered");
        Host.idle(500);
        sdk.PGVSetMode(1);
        sdk.PGVStartRecording();
        Host.idle(1000);
        sdk.PGVStopRecording();
        // PGVLoop delivers the stopped recording as the newest result.
        sdk.PGVLoop();
        JSONObject recorded = lastResult();
        assertEquals(169, recorded.getInt("state_code"));
        assertEquals(7, recorded.getInt("func_code"));
        // The recorded file's URL is fed back to playback, and "msg1" must come back as the
        // identifier.
        String file = recorded.getJSONObject("data").getString("fileurl");

        sdk.PGVPlayServerRecordedFile(file, "msg1");
        Host.idle(1500);
        sdk.PGVLoop();
        JSONObject played = lastResult();
        assertEquals(169, played.getInt("state_code"));
        assertEquals(8, played.getInt("func_code"));
        assertEquals("msg1", played.getJSONObject("data").getString("identifier"));
    }

    /** Starts the example game, which inits the SDK. */
    private void startGame() {
        game = Host.start(MainActivity.class, null);
        awaitResult(103);
    }

    /** Logs in as a new guest through the SDK's login screens. */
    private void loginAsGuest() {
        // The empty argument is passed through unchanged; the guest button, then "not save", leads
        // to result 106.
        sdk.login("");
        shows("pd_sdk_dialog_login_gu");
        Host.click("pd_sdk_dialog_login_gu");
        shows("pd_sdk_guest_not_save");
        Host.click("pd_sdk_guest_not_save");
        awaitResult(106);
        Host.idle(100);
        assertSame(game, Host.topActivity());
    }

    /**
     * Opens the customer-service web page, hands a question to the IM through its JS bridge and
     * goes back to the game; the IM's answer waits there as an offline message.
     */
    private void askCustomerService(String question) throws Exception {
        // The page's JS bridge is then called directly; no page script runs.
        sdk.callCustomerServiceWeb(game);
        shows("pd_question_webView");
        ((CustomServiceWebviewBaseImpl.JSNotify) jsObject("pd_question_webView", "pdActv")).openim(question);
        Host.idle(100);
        ((CustomServiceWebviewBaseImpl.JSNotify) jsObject("pd_question_webView", "pdActv")).exit();
        Host.idle(500);
        assertSame(game, Host.topActivity());
    }

    private Object jsObject(String webViewId, String name) {
        // The shadow returns the object registered under this name with addJavascriptInterface, so
        // the bridge's Java methods can be called straight from the test.
        return shadowOf((WebView) Host.find(webViewId)).getJavascriptInterface(name);
    }

    /** A view of the float ball (a window of its own). */
    private View floatBall(String idName) {
        // The id is looked up by name at run time.
        int id = game.getResources().getIdentifier(idName, "id", game.getPackageName());
        // The ball sits in its own window, outside the game's view tree, so every root view known
        // to WindowManagerGlobal is searched.
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        for (String name : wmg.getViewRootNames()) {
            View dot = wmg.getRootView(name).findViewById(id);
            if (dot != null) {
                return dot;
            }
        }
        throw new AssertionError("no float ball shown");
    }

    /** Idles until the game's newest result has this state_code. */
    private void awaitResult(int code) {
        // The isEmpty check comes first, so lastResult never reads index -1. If another result
        // lands after the awaited one, the wait fails.
        await(() -> !MainActivity.RESULTS.isEmpty() && lastStateCode() == code, "result " + code);
    }

    /** Idles until a view with this id is in the top window. */
    private void shows(String idName) {
        await(() -> {
            try {
                // An IllegalArgumentException from Host.find counts as not shown yet, the same as
                // null.
                return Host.find(idName) != null;
            } catch (IllegalArgumentException e) {
                return false;
            }
        }, idName);
    }

    private void await(BooleanSupplier done, String what) {
        // At most 8000 / 50 = 160 idles; the loop ends as soon as done holds, and done is checked
        // once more for the assertion.
        for (int t = 0; t < 8000 && !done.getAsBoolean(); t += 50) {
            Host.idle(50);
        }
        // The failure message lists every result and the visible texts, to show where the flow
        // stopped.
        assertTrue("waited for " + what + "; results " + MainActivity.RESULTS + "; shown " + Host.texts(),
                done.getAsBoolean());
    }

    private JSONObject lastResult() throws Exception {
        String last = MainActivity.RESULTS.get(MainActivity.RESULTS.size() - 1);
        // Text before the first '{' is dropped. With no '{', indexOf gives -1, substring(-1)
        // throws, and lastStateCode turns that into -1.
        return new JSONObject(last.substring(last.indexOf('{')));
    }

    private int lastStateCode() {
        try {
            // optInt gives 0 when the result has no state_code.
            return lastResult().optInt("state_code");
        } catch (Exception e) {
            return -1;   // onPlatformConfig, not JSON
        }
    }

    /** Puts a fresh QR code in front of the (stand-in) camera. */
    private void showQrCode() throws Exception {
        // nanoTime makes the encoded text differ on each call.
        setting("qrcode_image_path", qrImage("uuid-" + System.nanoTime()));
    }

    private static void setting(String key, String value) {
        PlatformPropertySP.SetValueFormSP(RuntimeEnvironment.getApplication(), key, value);
    }

    /** A PNG showing a QR code of text, as the camera would see it. */
    private String qrImage(String text) throws Exception {
        // A 240 × 240 module matrix, copied one pixel per cell below.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set cells become opaque black, all others opaque white.
                bitmap.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // Every call writes the same cache file, replacing the previous image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}

/*
 * Drives PDSDKManager.doShare with JSON requests built by share(), then checks two things: the
 * share state codes the example game recorded in MainActivity.RESULTS, turned into words by
 * shareResults(), and the screens or intents each share target started under Robolectric. Before
 * each test the Twitter session is cleared, Host is reset, RESULTS is emptied, and the game
 * activity is started fresh and idled for 300 ms. picture() writes a real PNG into the game's
 * cache, so that image shares have a readable file.
 */
package com.obvanix.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.obvanix.example.Host;
import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.platform.PDSDKManager;
import com.obvanix.sdk.platform.content.MainActivity;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Sharing from PDSDKManager.doShare(json), as a game does it: each target's result reaching the
 * game's callback, and what the share screens were handed.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The success, failure and cancel codes are derived from PlatformMessage, so the tests follow
     * its numbering. shareResults() counts only these three codes and ignores every other result.
     */
    private static final int SHARED = PlatformMessage.getShareCode(Result.SUCCESS);
    private static final int SHARE_FAILED = PlatformMessage.getShareCode(Result.FAILED);
    private static final int SHARE_CANCELLED = PlatformMessage.getShareCode(Result.CANCEL);

    /**
     * A new activity is stored here before every test; picture() and the activity-result calls use
     * the current one.
     */
    private Activity game;

    @BeforeClass
    public static void startServer() {
        // The server is started once for the whole class, before any @Before method runs.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Before
    public void startGame() {
        // TwitterCore keeps its session for the process, so a session left by an earlier test is
        // dropped here.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        Host.reset();
        // RESULTS is static and collects every callback. It must be emptied before the game
        // starts, or shareResults() would also count earlier tests' shares.
        MainActivity.RESULTS.clear();
        game = Host.start(MainActivity.class, null);
        // The game's startup work gets 300 ms of looper time before a test calls doShare.
        Host.idle(300);
    }

    private static String share(int platform, int type, String url, String imagePath) throws Exception {
        // Text and Title are fixed, so tests look for "Play with me" in screens and intents. An
        // unused Url or ImagePath is passed as "" rather than left out; for example, share(9, 1,
        // "", "") gives sharePlatform 9, shareType 1 and two empty strings.
        return new JSONObject().put("sharePlatform", platform).put("shareType", type).put("Text", "Play with me")
                .put("Title", "PD Game").put("Url", url).put("ImagePath", imagePath).toString();
    }

    private String picture() throws Exception {
        // Each call overwrites the same shot.png, an 8x8 ARGB bitmap compressed as PNG at quality
        // 100.
        File file = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The share results the game got, oldest first. */
    private static String shareResults() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Results are read in arrival order, so the words keep that order; a failure followed by a
        // success gives "failed shared".
        for (String r : MainActivity.RESULTS) {
            if (r.startsWith("onCommonResult ")) {
                // The JSON follows the "onCommonResult " prefix. A missing state_code reads as 0
                // through optInt and matches none of the three codes.
                int code = new JSONObject(r.substring("onCommonResult ".length())).optInt("state_code");
                if (code == SHARED || code == SHARE_FAILED || code == SHARE_CANCELLED) {
                    sb.append(code == SHARED ? "shared " : code == SHARE_FAILED ? "failed " : "cancelled ");
                }
            }
        }
        // trim drops the space after the last word. With no share results the string is empty.
        return sb.toString().trim();
    }

    private static void installFacebookApp() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // Robolectric's package manager now reports com.facebook.katana as installed, which the
        // Facebook photo share checks for.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void twitterSignsInThenTheComposerPostsTheTweet() throws Exception {
        PDSDKManager.getInstance().doShare(share(7, 2, "", picture()));
        Host.idle(300);
        // After the idle, the composer is the top activity and shows the request's Text.
        assertTrue(Host.topActivity() instanceof ComposerActivity);
        assertTrue(Host.texts().contains("Play with me"));
        // the picture goes to the composer as a JPEG copy in the external cache
        assertTrue(Host.texts().toString(), Host.texts().toString().contains(game.getExternalCacheDir() + "/PDtempImge"));
        // Tapping the composer's Tweet button produces the success result. Afterwards the composer
        // is gone and the game is on top again.
        Host.tap("Tweet");
        Host.idle(300);
        assertEquals("shared", shareResults());
        assertTrue(Host.topActivity() == game);
    }

    @Test
    public void facebookLinkAnswersThroughTheGamesActivityResult() throws Exception {
        // A Facebook link share with a URL succeeds without the Facebook app installed, unlike the
        // photo share below.
        PDSDKManager.getInstance().doShare(share(4, 3, "https://game.example/invite", ""));
        Host.idle(300);
        assertEquals("shared", shareResults());
    }

    @Test
    public void facebookPhotoNeedsTheFacebookApp() throws Exception {
        String picture = picture();
        // Calling newToasts() here drops earlier toasts, so the later check sees only the toast
        // from this share.
        Host.newToasts();
        PDSDKManager.getInstance().doShare(share(4, 2, "", picture));
        Host.idle(300);
        assertEquals("failed", shareResults());
        assertEquals("[" + game.getString(game.getResources().getIdentifier("pd_sdk_share_facebook_not_intall_msg",
                "string", game.getPackageName())) + "]", Host.newToasts().toString());

        // The same request after installing the app succeeds. The new word is appended after the
        // earlier failure.
        installFacebookApp();
        PDSDKManager.getInstance().doShare(share(4, 2, "", picture));
        Host.idle(300);
        assertEquals("failed shared", shareResults());
    }

    @Test
    public void instagramAndKakaoOpenTheSystemChooser() throws Exception {
        String picture = picture();
        PDSDKManager.getInstance().doShare(share(8, 2, "", picture));
        // Robolectric records started activities instead of running them. The chooser is read back
        // from that record, and the send intent is unwrapped from its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", send.getType());
        // a file URI would leave the process and fail; the provider's content URI carries a read grant
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A text-only request puts Text in EXTRA_TEXT. Both shares report success as soon as the
        // chooser is started, with no idling before the check.
        PDSDKManager.getInstance().doShare(share(9, 1, "", ""));
        send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("shared shared", shareResults());
    }

    @Test
    public void closingAShareScreenCancels() throws Exception {
        PDSDKManager.getInstance().doShare(share(7, 2, "", picture()));
        Host.idle(300);
        // Leaving the composer with Back gives the first cancel.
        Host.back();   // out of the composer
        Host.idle(300);

        PDSDKManager.getInstance().doShare(share(4, 3, "https://game.example/invite", ""));
        // The request code of the screen the Facebook link share started for result is kept, so
        // the RESULT_CANCELED answer below reaches the handler waiting on it; that answer is the
        // second cancel.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();   // backed out: not launched
        shadowOf(game).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("cancelled cancelled", shareResults());
    }

    @Test
    public void aShareTheTargetCannotTakeFails() throws Exception {
        PDSDKManager.getInstance().doShare(share(8, 5, "", ""));                // no such Instagram type
        // A request without a shareType key fails as well.
        PDSDKManager.getInstance().doShare("{\"sharePlatform\":4,\"Text\":\"no type\",\"ImagePath\":\"\"}");
        PDSDKManager.getInstance().doShare(share(4, 2, "", "/nowhere/shot.png"));  // no picture there
        // None of the three opens a screen, so 100 ms is enough, and the game stays on top.
        Host.idle(100);
        assertEquals("failed failed failed", shareResults());
        assertTrue(Host.topActivity() == game);
    }
}

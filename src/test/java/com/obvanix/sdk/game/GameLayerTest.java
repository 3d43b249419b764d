/*
 * Checks the layer between the channel and the game. PDSDKManager.init stores an activity and an
 * OnGameHandleCallback. ReflectResultFromChannel's public static methods, looked up by name
 * through reflection, then forward channel results to that callback. The callback appends
 * everything it receives to got, and each test checks the last entry.
 */
package com.obvanix.sdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvanix.sdk.game.platform.ReflectResultFromChannel;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PDSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameLayerTest {
    /**
     * Collects, in arrival order, every config object and JSON string that the callback receives.
     */
    private final List<Object> got = new ArrayList<>();
    private final OnGameHandleCallback game = new OnGameHandleCallback() {
        public void onPlatformConfig(PlatformConfigAble config) { got.add(config); }
        public void onCommonResult(String json) { got.add(json); }
    };

    private Activity initGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDSDKManager.getInstance().init(activity, true, game);
        return activity;
    }

    @Test
    public void initStoresTheActivityAndTheCallback() {
        initGame();
        PDSDKManager.getInstance().login("");   // posted to the stored activity's UI thread
        // Runs the task that login posted to the main looper; without this the task would still be
        // queued when the device id is read.
        ShadowLooper.idleMainLooper();
        assertTrue(PDSDKManager.getInstance().GetDeviceID().length() > 0);
        // the channel layer hands its results to the game by class name
        invoke("onCommonResult", new Object[]{"{\"state_code\":100}"}, String.class);
        assertEquals("{\"state_code\":100}", got.get(got.size() - 1));
    }

    @Test
    public void platformConfigReachesTheGame() {
        initGame();
        // getMethod matches parameter types exactly, so these thirteen classes must equal the
        // declared list; int.class and boolean.class select primitive parameters, and the boxed
        // arguments are unboxed on invoke.
        invoke("onPlatformConfig", new Object[]{"app", "1.2", 12, "3.0", 30, "10.0.0.1", "dev", 1, true, "ch", "key",
                        "cmbiId", "cmbiKey"}, String.class, String.class, int.class, String.class, int.class,
                String.class, String.class, int.class, boolean.class, String.class, String.class, String.class,
                String.class);
        PlatformConfigAble c = (PlatformConfigAble) got.get(got.size() - 1);
        // Joining every getter with | checks that each value landed in its own field, in the order
        // it was passed.
        assertEquals("app|1.2|12|3.0|30|10.0.0.1|dev|1|true|ch|key|cmbiId|cmbiKey", c.getAppName() + "|"
                + c.getAppVersionName() + "|" + c.getAppVersionCode() + "|" + c.getSdkVersionName() + "|"
                + c.getSdkVersionCode() + "|" + c.getIp() + "|" + c.getDeviceId() + "|" + c.getDebugMode() + "|"
                + c.isLandscape() + "|" + c.getChannelId() + "|" + c.getAppKey() + "|" + c.getCmbiAppId() + "|"
                + c.getCmbiAppKey());
    }

    /**
     * Calls a static method (null receiver); any lookup or invocation failure, including an
     * exception thrown inside the method, becomes an AssertionError carrying the cause.
     */
    private static void invoke(String method, Object[] args, Class<?>... types) {
        try {
            ReflectResultFromChannel.class.getMethod(method, types).invoke(null, args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

package com.obvanix.sdk.channel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.core.PlatformMessage;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PDSDKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Jobs of the channel platform layer, called from PDSDKManager the way a game does, reading what
 * reaches the game's callback or the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPlatformTest {
    private final List<Object> got = new ArrayList<>();
    private final OnGameHandleCallback game = new OnGameHandleCallback() {
        public void onPlatformConfig(PlatformConfigAble config) { got.add(config); }
        public void onCommonResult(String json) { got.add(json); }
    };

    private Activity initGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDSDKManager.getInstance().init(activity, true, game);
        ShadowLooper.idleMainLooper();
        return activity;
    }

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
        for (String mapper : new String[]{"getPayCode", "getInitCode", "getLoginCode", "getSwitchUserCode",
                "getLogoutCode", "getExitCode", "getGoodsDataCode", "getGoodsCode", "getQuestionCode",
                "getBaseWebviewCode", "getChangeLangueCode", "getShareCode", "getQrcodeCode", "getBindGuestCode",
                "getUnBindGuestCode", "getImagePathCode", "getDosaveImageToPhotoLibrarycode", "getGiftCardInfo",
                "getGiftCardPayCode", "getNoticeNodeCode", "getHostCode", "getVerifyTokenCode",
                "getDoSetextDataCode", "getPGVoicecode", "getRequestPermissionCode"}) {
            for (Result r : Result.values()) {
                try {
                    int code = (Integer) PlatformMessage.class.getMethod(mapper, Result.class).invoke(null, r);
                    assertTrue(mapper + " " + r, codes.add(code));
                    assertTrue(PlatformMessage.getContentByCode(code).length() > 0);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    @Test
    public void initSendsTheConfigAndSuccessToTheGame() throws Exception {
        initGame();
        PlatformConfigAble config = (PlatformConfigAble) got.get(0);
        assertEquals("1000000001", config.getChannelId());
        assertEquals("pdtestappkey", config.getAppKey());
        assertEquals(1, config.getDebugMode());
        lastResult(PlatformMessage.getInitCode(Result.SUCCESS));
    }

    @Test
    public void languageSetIsReadBack() throws Exception {
        initGame();
        PDSDKManager.getInstance().setSDKLangue("ja");
        lastResult(PlatformMessage.getChangeLangueCode(Result.SUCCESS));
        assertEquals("ja", PDSDKManager.getInstance().getSysLangue());
    }

    @Test
    public void channelIdAndApiSwitchesComeFromTheSettings() {
        Activity activity = initGame();
        assertEquals("1000000001", PDSDKManager.getInstance().getChannelID(activity));
        assertTrue(PDSDKManager.getInstance().getApiAvailable(activity, 1));
        assertEquals(Boolean.FALSE, PDSDKManager.getInstance().getApiAvailable(activity, 99));
    }

    @Test
    public void callWebViewLoadsTheSignedDispatchPageAndItsBridgeAnswers() throws Exception {
        Activity activity = initGame();
        PDSDKManager.getInstance().gameStarted("role1", "uid1", "10", "s1", "server one", "hero", 5, "party", 2,
                "", 0L);
        PDSDKManager.getInstance().callWebView(activity, "Title", 1, 1, "event1", "{}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlatformBaseWebActivity.class.getName(), intent.getComponent().getClassName());

        Activity web = Robolectric.buildActivity(PlatformBaseWebActivity.class, intent).setup().get();
        WebView webView = (WebView) web.findViewById(web.getResources()
                .getIdentifier("pd_question_webView", "id", web.getPackageName()));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/html/dispatch/list.html?action=event1&appkey=pdtestappkey"));
        assertTrue(url, url.contains("&roleid=role1&") && url.contains("&userid=uid1") && url.contains("&sign="));

        UserDefinedWebviewBaseImpl.JSNotify bridge =
                (UserDefinedWebviewBaseImpl.JSNotify) shadowOf(webView).getJavascriptInterface("pdActv");
        assertNotNull(bridge);
        bridge.commit("done");
        ShadowLooper.idleMainLooper();
        JSONObject result = lastResult(PlatformMessage.getBaseWebviewCode(Result.SUCCESS));
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals("event1", data.getString("action"));
        assertEquals("done", data.getString("res"));
        assertTrue(web.isFinishing());
    }
}

/*
 * Exercises NetworkPlatform through NetworkCenter against a StubServer started before each test.
 * setUp builds the platform config from a fresh activity and initialises NetworkCenter with the
 * request-header, result-parser and error implementations, so NetworkPlatform requests can run.
 * The callbacks record their calls as strings in events, and waitFor idles the main looper until a
 * given event appears; the tests then assert which events arrived and in what order. keyModeOff
 * resets the static UrlParser key mode after every test, so a test that turns it on cannot change
 * the requests of the next.
 */
package com.obvanix.sdk.channel.platform.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The HTTP key: the answer of /version/update.json (code > 0 and four key parts) is handed to the
 * native library and switches key mode on; in key mode bodies go out through the native library
 * and answers come back through DesUtil.getPdxvReceiveString (the stand-in hands bytes back
 * unchanged), so the jobs keep working against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkKeyModeTest {
    /**
     * A new list for each test, filled only by the callbacks the tests pass in.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start(StubServer.DEFAULT_PORT);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InstanceCore.setConfig(PlatformConfig.build(activity));
        NetworkCenter.getInstance().initialize(activity, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());
        NetworkCenter.getInstance().configNetwork(true, "platform network");
    }

    @After
    public void keyModeOff() {
        UrlParser.setPdKeyMode(UrlParser.PD_KEY_MODE_OFF);
    }

    private void waitFor(String event) throws InterruptedException {
        // A 10-second wall-clock deadline; each round idles the main looper, where answers are
        // delivered, then sleeps 10 ms, and on timeout the assertion lists what did arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    @Test
    public void keyCheckSetsTheKeyAndKeyMode() throws Exception {
        // Read before the check because the key is set for the whole process and an earlier test
        // may already have set it; the expected events depend on that.
        final boolean keyWasSet = FWLUtil.isKeySet();
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            public void onHandlerResult() { events.add("result"); }
            public void onHandlerError() { events.add("error"); }
            public void onHandlerFinish() { events.add("finish"); }
        });
        waitFor("finish");
        assertTrue(FWLUtil.isKeySet());
        if (!keyWasSet) {
            // A first key check reports a result, then finish, and turns key mode on.
            assertEquals("[result, finish]", events.toString());
            assertEquals(UrlParser.PD_KEY_MODE_ON, UrlParser.getPdKeyMode());
        } else {
            // the key was already set in this process: the check answers at once
            assertEquals("[finish]", events.toString());
        }
    }

    @Test
    public void inKeyModeAnswersStillParse() throws Exception {
        // Key mode is switched on directly, without a key check.
        UrlParser.setPdKeyMode(UrlParser.PD_KEY_MODE_ON);
        // The receive path must hand this JSON text back as it is, which the parsing below relies
        // on.
        assertEquals("{\"a\":1}", DesUtil.getPdxvReceiveString("{\"a\":1}"));
        final List<GoodsList> lists = new ArrayList<>();
        NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
            public void onHandlerResult(Object[] params, HandleStatus status, GoodsList result) {
                lists.add(result);
                events.add("result " + status.particular);
            }

            public void onHandlerError(Object[] params, HandleStatus status, String message, HandleError error) {
                events.add("error " + message);
            }

            public void onHandlerFinish(Object[] params, HandleStatus status) {
                events.add("finish");
            }
        });
        waitFor("finish");
        // status.particular names the request, and the first event must be a result, not an error.
        assertEquals("result PRODUCT_LIST", events.get(0));
        // The four goods sent by the server are parsed into GoodsList beans.
        assertEquals(4, lists.get(0).getData().size());
        assertEquals("gem_60", lists.get(0).getData().get(0).getGoodsRegisterId());
    }

    @Test
    public void serverErrorsReachTheErrorCallbackThenFinish() throws Exception {
        // A path the server does not serve, so the request gets an HTTP error.
        NetworkPlatform.getInstance().requestBillingConnect("http://127.0.0.1:18080/sdk-service/pdtestappkey/no/such.json",
                new OnNetworkCallBack<String, String>() {
                    public void onHandlerResult(Object[] params, HandleStatus status, String result) {
                        events.add("result");
                    }

                    public void onHandlerError(Object[] params, HandleStatus status, String message, HandleError error) {
                        // Records the HTTP response code together with the error code the SDK
                        // assigned.
                        events.add("error " + status.responseCode + " " + error.getErrorCode());
                    }

                    public void onHandlerFinish(Object[] params, HandleStatus status) {
                        events.add("finish");
                    }
                });
        waitFor("finish");
        // A 404 from the server must be reported as NetworkCenter.ERROR_SERVER, ahead of finish.
        assertEquals("error 404 " + NetworkCenter.ERROR_SERVER, events.get(0));
    }
}

/*
 * Drives the pay plug-ins as a game would through PDSDKManager. Host starts MainActivity, a guest
 * logs in by clicking dialog views, gameStarted enters a role, and then pay calls run against the
 * local server and BillingClient's test hooks. Results reach MainActivity.RESULTS as
 * "onCommonResult <json>" strings, which next scans forward from resultsSeen. Server state is read
 * through the order query (orders, newestOrder), store state through owned. enterGame and
 * leaveGame reset static state that outlives a test: the property singleton, pay flags, testpay
 * records and the loaded plug-in map.
 */
package com.obvanix.sdk.payplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obvanix.example.Host;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Payment.ZlPaymentWebCallBackImpl;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.platform.PDSDKManager;
import com.obvanix.sdk.platform.content.MainActivity;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The Google pay plug-in as a game reaches it through PDSDKManager, after a guest login and
 * gameStarted, against the stand-in server and the billing stand-in (unpaid as it ships; switched
 * to paid here, in the tests, where a test buys).
 */
@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {

    private static final String GIFT_CARD = "giftcard_100.ooap";

    private final PDSDKManager sdk = PDSDKManager.getInstance();
    private StubServer server;
    private MainActivity game;
    private String uid;
    /**
     * Index of the first entry in MainActivity.RESULTS that next has not examined; reset together
     * with the list so each test reads only its own results.
     */
    private int resultsSeen;

    @Before
    public void enterGame() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // Unpaid by default, so a test that does not switch this sees every purchase fail.
        BillingClient.setPaidForTest(false);
        // singletons kept from an earlier test: the settings of its app, the pay debounce flags
        ReflectionHelpers.setStaticField(PlatformPropertySP.class, "preferenceUtils", null);
        GameAccessImpl.canNormalPay = true;
        GameAccessImpl.canLimitPay = true;
        GameAccessImpl.canOOAPPay = true;
        // A fresh PDPayUserInfo, an empty list of testpay payments and an empty result list, with
        // resultsSeen rewound to match.
        PDAppInfoUtils.getInstance().setPayUserInfo(new PDPayUserInfo());
        com.obvanix.sdk.payplugin.testpay.Impl.PayAccessImpl.PAID.clear();
        Host.reset();
        MainActivity.RESULTS.clear();
        resultsSeen = 0;
    }

    @After
    public void leaveGame() {
        BillingClient.setPaidForTest(false);
        ReflectionHelpers.setStaticField(PlatformPropertySP.class, "preferenceUtils", null);
        // Drops testpay from the loaded plug-ins so a later test configured with fewer plug-ins
        // does not find it; a null map leaves nothing to remove.
        Map<String, ?> plugins = ReflectionHelpers.getField(PDManager.getInstance(), "payPluginMaps");
        if (plugins != null) {
            plugins.remove("testpay");
        }
    }

    /** Starts the game, logs in as a new guest and enters with a role of a new game user. */
    private void startAndEnter() {
        // Each click finds its view by id and follows an idle long enough for that view to be
        // shown.
        game = Host.start(MainActivity.class, null);
        Host.idle(500);
        sdk.login("");
        Host.idle(300);
        Host.click("pd_sdk_dialog_login_gu");
        Host.idle(100);
        Host.click("pd_sdk_guest_login_confirm");
        Host.idle(100);
        Host.click("pd_sdk_guest_not_save");
        assertEquals("guest login", 106, next(106).optInt("state_code"));
        // A nanoTime-based uid makes each test a new game user, so orders() returns only this
        // test's orders.
        uid = "u" + System.nanoTime();
        roleEnters();
    }

    private void roleEnters() {
        // Role id "role1" and group "s1" given here come back as roleId and groupId on orders
        // credited for this role.
        sdk.gameStarted("role1", uid, "10", "s1", "Server 1", "Hero", 100, "Party", 1, "",
                System.currentTimeMillis() / 1000);
        Host.idle(300);
    }

    /** PDSDKManager.pay's arguments become goods name, description, count, goods id, SKU, price. */
    private void pay(String sku, double price) {
        sdk.pay("Item " + sku, sku, 1, "1", sku, price, "cp");
    }

    // ---- jobs ------------------------------------------------------------------------------

    @Test
    public void productListCarriesTheStorePrices() throws Exception {
        startAndEnter();
        sdk.getProductsList();
        // The data field of the 118 result holds the goods list as a JSON string, which is parsed
        // again here.
        JSONArray goods = new JSONArray(next(118).getString("data"));
        assertEquals(4, goods.length());
        // the server says "$0.99"; the store prices gem_60 at 0.60 USD
        JSONObject gem60 = goods.getJSONObject(0);
        assertEquals("gem_60", gem60.getString("goods_register_id"));
        assertEquals("0.6", gem60.getString("goods_dis_price"));
        assertEquals("USD", gem60.getString("goods_dis_currency"));
        assertEquals("9.8", goods.getJSONObject(2).getString("goods_dis_price"));
    }

    @Test
    public void payIsCreditedAfterTheServerChecksTheReceiptAndThenConsumed() throws Exception {
        BillingClient.setPaidForTest(true);
        startAndEnter();
        pay("gem_60", 0.99);
        // next stops at the first of the three pay outcome codes, so a wrong outcome fails on its
        // value instead of on a timeout.
        assertEquals(100, next(100, 101, 102).getInt("state_code"));
        JSONObject order = newestOrder();
        assertEquals("gem_60", order.getString("goodsRegisterId"));
        assertEquals("paid", order.getString("status"));
        // An empty store shows the purchase was consumed after the server accepted the receipt.
        assertTrue("consumed", owned().isEmpty());
        // With a single plug-in no chooser activity opens, so MainActivity stays on top.
        assertTrue("one plug-in: no chooser", Host.topActivity() instanceof MainActivity);
    }

    @Test
    public void payWithLimitIsCreditedAfterTheReceiptCheck() throws Exception {
        BillingClient.setPaidForTest(true);
        startAndEnter();
        sdk.payWithLimit(game, 1, "300 Gems", 1, "2", "gem_300", 4.99, "gem_300", "");
        assertEquals(100, next(100, 101, 102).getInt("state_code"));
        assertEquals("paid", newestOrder().getString("status"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void severalPayPluginsLetTheChooserPickTheOneThatPays() throws Exception {
        BillingClient.setPaidForTest(true);
        configurePlugins("google,testpay");
        startAndEnter();
        pay("gem_60", 0.99);
        ZlPaymentWebCallBackImpl.JSNotify page = chooser();
        // The chooser page's URL lists both configured plug-in names under paymentPlugins.
        String url = shadowOf((WebView) Host.find("pduc_unified_webview")).getLastLoadedUrl();
        assertTrue(url, url.contains("paymentPlugins=") && url.contains("google") && url.contains("testpay"));
        // The choice is made through the page's JavaScript bridge; the empty testpay list
        // afterwards shows only the chosen plug-in took the payment.
        page.onCallPaymentSelected("google", "");
        assertEquals(100, next(100, 101, 102).getInt("state_code"));
        assertEquals("paid", newestOrder().getString("status"));
        assertTrue(com.obvanix.sdk.payplugin.testpay.Impl.PayAccessImpl.PAID.isEmpty());
    }

    @Test
    public void giftCardRedeemedInTheStoreIsAnnouncedByItsSkuAndPaid() throws Exception {
        BillingClient.setPaidForTest(true);
        // Owned before startAndEnter, so it is already in the store when the role enters.
        BillingClient.addOwnedPurchaseForTest(GIFT_CARD);
        startAndEnter();
        JSONObject info = next(151);   // found when the role entered
        assertEquals(GIFT_CARD, info.getString("data"));
        sdk.payGiftCard(game, GIFT_CARD, "card-pwd");
        assertEquals(154, next(154, 155, 156).getInt("state_code"));
        JSONObject order = newestOrder();
        assertEquals(GIFT_CARD, order.getString("goodsRegisterId"));
        assertEquals("paid", order.getString("status"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void purchasesLeftUnfinishedAreCreditedWhenTheRoleEntersUnlessTheServerRefusesThem() throws Exception {
        BillingClient.setPaidForTest(true);
        // a store product the game's server does not sell, and one it does
        BillingClient.addOwnedPurchaseForTest("retired_199");
        BillingClient.addOwnedPurchaseForTest("gem_300");
        startAndEnter();
        // gem_300 is credited and consumed, while the SKU the server refuses stays owned in the
        // store.
        waitFor(() -> owned().size() == 1, 5000);
        assertEquals("retired_199", owned().get(0).getSku());
        JSONArray orders = orders();
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        // The only server order is gem_300's, tied to the role and group that gameStarted passed.
        assertEquals("gem_300", order.getString("goodsRegisterId"));
        assertEquals("paid", order.getString("status"));
        assertEquals("role1", order.getString("roleId"));
        assertEquals("s1", order.getString("groupId"));
    }

    @Test
    public void refundedOrderMustBePaidAgainWhenTheRoleEnters() throws Exception {
        BillingClient.setPaidForTest(true);
        startAndEnter();
        pay("gem_60", 0.99);
        next(100, 101, 102);
        String orderId = newestOrder().getString("orderId");
        // Marks the paid order refunded at the server, so the next role entry must ask for it to
        // be paid again.
        assertTrue(server.refund(orderId));

        roleEnters();
        // Waits until the request dialog is actually showing before its button is pressed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // pay the refunded order again
        // The refunded order returns to paid at the server, and the new purchase is consumed.
        waitFor(() -> "paid".equals(server.orderState(orderId)), 5000);
        assertTrue(owned().isEmpty());
        Host.idle(1100);   // the confirm button is enabled again after a second
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // nothing left: the check lets the game on
        waitFor(() -> !dialog.isShowing(), 3000);
    }

    @Test
    public void resumingTheGameReachesThePlugInWhichCreditsPurchasesMadeMeanwhile() throws Exception {
        BillingClient.setPaidForTest(true);
        startAndEnter();
        Host.idle(3500);   // the check at role entered has run and found nothing
        BillingClient.addOwnedPurchaseForTest("gem_980");   // bought in the store while away
        // The pause and resume pair reaches the plug-in; the purchase added before it is then
        // credited and consumed.
        sdk.onPause(game);
        sdk.onResume(game);
        waitFor(() -> owned().isEmpty(), 3000);
        JSONObject order = newestOrder();
        assertEquals("gem_980", order.getString("goodsRegisterId"));
        assertEquals("paid", order.getString("status"));
    }

    // ---- rules -----------------------------------------------------------------------------

    @Test
    public void withNoPayPlugInLoadedTheGameRunsAndListsTheServersGoods() throws Exception {
        configurePlugins("nosuch");
        // Besides naming a plug-in that does not exist, the loaded map itself is nulled; finally
        // puts it back so later tests still find their plug-ins.
        Map<String, ?> loaded = ReflectionHelpers.getField(PDManager.getInstance(), "payPluginMaps");
        ReflectionHelpers.setField(PDManager.getInstance(), "payPluginMaps", null);
        try {
            startAndEnter();   // resumes the game and enters a role: both reach the pay plug-ins
            sdk.onPause(game);
            sdk.onResume(game);
            sdk.getProductsList();
            // With no plug-in to supply store prices, the list still holds the server's four
            // goods.
            assertEquals(4, new JSONArray(next(118).getString("data")).length());
        } finally {
            ReflectionHelpers.setField(PDManager.getInstance(), "payPluginMaps", loaded);
        }
    }

    @Test
    public void goodsWithoutIconDescriptionOrDiscountStayInTheList() throws Exception {
        // The first item has no icon, description or discount fields, and the second has only an
        // icon; both must survive parsing.
        List<GoodsItem> goods = GoodsList.toJsonBean("[{\"goods_name\":\"Gem\",\"goods_number\":1,\"goods_id\":\"1\","
                + "\"goods_register_id\":\"gem_60\",\"goods_price\":0.99,\"type\":1},"
                + "{\"goods_name\":\"Gems\",\"goods_number\":5,\"goods_id\":\"2\",\"goods_register_id\":\"gem_300\","
                + "\"goods_price\":4.99,\"type\":1,\"goods_icon\":\"http://127.0.0.1:18080/i.png\"}]");
        assertEquals(2, goods.size());
        // A missing icon becomes an empty string.
        assertEquals("", goods.get(0).getGoodsIcon());
        assertEquals("gem_300", goods.get(1).getGoodsRegisterId());
    }

    @Test
    public void unpaidStoreAsShippedCreditsNothing() throws Exception {
        startAndEnter();
        pay("gem_60", 0.99);
        assertEquals("pay cancelled", 102, next(100, 101, 102).getInt("state_code"));
        assertEquals("created", newestOrder().getString("status"));
        // With the store unpaid, nothing is owned, so the gift card is not found and its order
        // also stays created.
        sdk.payGiftCard(game, GIFT_CARD, "card-pwd");
        assertEquals("no gift card in the store", 155, next(154, 155, 156).getInt("state_code"));
        assertEquals("created", newestOrder().getString("status"));
    }

    @Test
    public void ownedItemCannotBeBoughtAgainButIsCreditedAndConsumed() throws Exception {
        BillingClient.setPaidForTest(true);
        startAndEnter();
        Host.idle(3500);   // the check at role entered has run and found nothing
        // Added only after the role-entered check, so the SKU is still in the store when pay asks
        // for it again.
        BillingClient.addOwnedPurchaseForTest("gem_60");
        pay("gem_60", 0.99);
        assertEquals("already owned", 101, next(100, 101, 102).getInt("state_code"));
        // The owned purchase is still credited against this pay's order and consumed, which frees
        // the SKU for the second pay.
        waitFor(() -> owned().isEmpty(), 3000);
        assertEquals("paid", newestOrder().getString("status"));   // the order of this pay
        Host.idle(1600);
        pay("gem_60", 0.99);
        assertEquals(100, next(100, 101, 102).getInt("state_code"));
    }

    @Test
    public void withSeveralPlugInsNothingIsPaidBeforeTheChoice() throws Exception {
        BillingClient.setPaidForTest(true);
        configurePlugins("google,testpay");
        startAndEnter();

        pay("gem_60", 0.99);
        // The JSON passed with the choice reaches the plug-in unchanged as pdpayextendparams.
        chooser().onCallPaymentSelected("testpay", "{\"channel\":\"card\"}");
        Host.idle(300);
        // The first Bundle handed to testpay; its pdpayItem carries the SKU and, as callback info,
        // the order id the server created.
        Bundle handed = com.obvanix.sdk.payplugin.testpay.Impl.PayAccessImpl.PAID.get(0);
        PDPayItem item = (PDPayItem) handed.getSerializable("pdpayItem");
        assertEquals("gem_60", item.getGoodsRegisterId());
        assertEquals(newestOrder().getString("orderId"), item.getCallbackInfo());
        assertEquals("{\"channel\":\"card\"}", handed.getSerializable("pdpayextendparams"));
        assertTrue("google bought nothing", owned().isEmpty());

        Host.idle(1600);
        pay("gem_300", 4.99);
        // Closing the chooser without a choice ends the pay as 102, and the order stays created.
        chooser().onCallPaymentClose();
        assertEquals(102, next(100, 101, 102).getInt("state_code"));
        assertEquals("created", newestOrder().getString("status"));
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Settings fetched from the server win over common.properties: so are several plug-ins set. */
    private static void configurePlugins(String names) {
        // The PlatformProperty preferences opened with mode 0, which is MODE_PRIVATE.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("PlatformProperty", 0);
        sp.edit().putString("pd_payment_plugin_type", names).commit();
    }

    /** The pay-channel chooser the SDK opened, and its page's JavaScript bridge. */
    private ZlPaymentWebCallBackImpl.JSNotify chooser() {
        // Waits until the payment activity is on top before looking up its web view.
        waitFor(() -> Host.topActivity() instanceof PDUCPaymentActivity, 3000);
        WebView web = (WebView) Host.find("pduc_unified_webview");
        // The object registered as ZlPaymentWebCall; calling its methods does what the page's
        // script would.
        return (ZlPaymentWebCallBackImpl.JSNotify) shadowOf(web).getJavascriptInterface("ZlPaymentWebCall");
    }

    /** The next result the game got whose state_code is one of codes (results in between are skipped). */
    private JSONObject next(int... codes) {
        final JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            // Results are consumed from resultsSeen onward, so each call starts after the one the
            // previous call returned and skipped results are never seen again.
            while (resultsSeen < MainActivity.RESULTS.size()) {
                String r = MainActivity.RESULTS.get(resultsSeen++);
                // Only onCommonResult entries carry JSON; other callbacks are passed over.
                if (!r.startsWith("onCommonResult ")) {
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(r.substring("onCommonResult ".length()));
                    for (int c : codes) {
                        // optInt gives 0 when state_code is absent, so such a result matches none
                        // of the codes used here.
                        if (json.optInt("state_code") == c) {
                            found[0] = json;
                            return true;
                        }
                    }
                } catch (Exception ignored) {
                    // not JSON
                }
            }
            return false;
        }, 6000);
        // If nothing matched in time, waitFor's final assertion has already failed, so a return
        // here means found[0] is set.
        return found[0];
    }

    private static void waitFor(BooleanSupplier condition, long maxMs) {
        // Checks the condition, then advances Host by 100 ms between checks, so 3000 gives up to
        // 30 checks and then a last one whose failure names the limit.
        for (long t = 0; t < maxMs; t += 100) {
            if (condition.getAsBoolean()) {
                return;
            }
            Host.idle(100);
        }
        assertTrue("not reached in " + maxMs + " ms", condition.getAsBoolean());
    }

    /** What the store holds unconsumed. */
    private static List<Purchase> owned() {
        BillingClient store = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> { }).build();
        // A fresh client on each call, with in-app and subscription purchases gathered into one
        // list.
        List<Purchase> list = new ArrayList<>(store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
        list.addAll(store.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList());
        return list;
    }

    /** The game user's orders at the server, newest first (its pay-history query). */
    private JSONArray orders() throws Exception {
        // Queries by this test's uid on the port the server reports; page_size=50 caps the number
        // of orders returned.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/sdk-service/pdtestappkey/order/query.json?page_size=50&user_id=" + uid).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }

    private JSONObject newestOrder() throws Exception {
        JSONArray orders = orders();
        // An empty list fails here with a readable message instead of a JSONException from
        // getJSONObject(0).
        assertFalse("no order at the server", orders.length() == 0);
        return orders.getJSONObject(0);
    }
}

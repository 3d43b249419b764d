// Stand-in for Google Play Billing Library 2.2.x (com.android.billingclient:billing): BillingClient.
// No Play Store here. As it ships it answers UNPAID: every purchase flow ends as cancelled by
// the user (USER_CANCELED) and the store holds no purchases. SKU details are made from what is
// asked: each SKU asked is known, a SKU ending ".sub" is a subscription and any other one an
// in-app product, priced in USD from the last group of digits in the SKU read as cents
// ("gold.499" -> 4.99; no digits -> 0.99). Only tests (code under src/test) may switch it to
// paid with setPaidForTest(true): then a purchase flow buys the SKU, the store keeps it until it
// is consumed, and addOwnedPurchaseForTest puts an unfinished or out-of-app purchase in it.
// Every listener is answered on the main looper, like the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    // The store of this device, shared by every client in the process.
    private static boolean sPaid = false;
    private static String sPackageName = "";
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> sHistory = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        sPackageName = context.getPackageName();
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** For tests only (code under src/test): switch to paid or back to unpaid; empties the store. */
    public static synchronized void setPaidForTest(boolean paid) {
        sPaid = paid;
        sOwned.clear();
        sHistory.clear();
    }

    /**
     * For tests only, after setPaidForTest(true): the store holds a purchase of this SKU that the
     * app has not finished (not acknowledged, no developer payload), as left by an interrupted
     * purchase or a code redeemed in the store.
     */
    public static synchronized Purchase addOwnedPurchaseForTest(String sku) {
        if (!sPaid) {
            throw new IllegalStateException("The billing stand-in is unpaid; setPaidForTest(true) first");
        }
        return buy(sku, "", "");
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                if (typeOf(sku).equals(params.getSkuType())) {
                    long micros = priceMicros(sku);
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", params.getSkuType());
                    json.put("price", String.format(Locale.US, "$%.2f", micros / 1000000.0));
                    json.put("price_amount_micros", micros);
                    json.put("price_currency_code", "USD");
                    json.put("title", sku);
                    details.add(new SkuDetails(json.toString()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult flowResult;
        final List<Purchase> bought;
        synchronized (BillingClient.class) {
            String sku = params.getSkuDetails().getSku();
            if (!sPaid) {
                flowResult = result(BillingResponseCode.USER_CANCELED, "Unpaid: the billing stand-in takes no payment");
                bought = null;
            } else if (findOwned(sku) != null) {
                flowResult = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
                bought = null;
            } else {
                flowResult = result(BillingResponseCode.OK, "");
                bought = new ArrayList<>();
                bought.add(buy(sku, params.getObfuscatedAccountId(), params.getObfuscatedProfileId()));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(flowResult, bought);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : sOwned) {
                if (typeOf(p.getSku()).equals(skuType)) {
                    list.add(p);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (PurchaseHistoryRecord r : sHistory) {
                if (typeOf(r.getSku()).equals(skuType)) {
                    list.add(r);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (int i = 0; i < sOwned.size(); i++) {
                if (sOwned.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                    sOwned.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        final BillingResult consumeResult = removed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(consumeResult, params.getPurchaseToken());
            }
        });
    }

    private static Purchase findOwned(String sku) {
        for (Purchase p : sOwned) {
            if (p.getSku().equals(sku)) {
                return p;
            }
        }
        return null;
    }

    // Records a completed purchase of the SKU in the store and its history.
    private static Purchase buy(String sku, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject();
            String n = UUID.randomUUID().toString().replace("-", "");
            json.put("orderId", "GPA." + n.substring(0, 4) + "-" + n.substring(4, 8) + "-" + n.substring(8, 12) + "-" + n.substring(12, 17));
            json.put("packageName", sPackageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
            json.put("obfuscatedAccountId", accountId == null ? "" : accountId);
            json.put("obfuscatedProfileId", profileId == null ? "" : profileId);
            json.put("developerPayload", "");
            json.put("acknowledged", false);
            String original = json.toString();
            String signature = sign(original);
            Purchase purchase = new Purchase(original, signature);
            sOwned.add(purchase);
            sHistory.add(new PurchaseHistoryRecord(original, signature));
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's signature: Base64 (no wrap) of the SHA-256 of the purchase JSON. */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String typeOf(String sku) {
        return sku.toLowerCase(Locale.US).endsWith(".sub") ? SkuType.SUBS : SkuType.INAPP;
    }

    private static long priceMicros(String sku) {
        Matcher m = Pattern.compile("(\\d+)(?!.*\\d)").matcher(sku);
        long cents = 99;
        if (m.find()) {
            String digits = m.group(1);
            if (digits.length() > 9) {
                digits = digits.substring(digits.length() - 9);
            }
            cents = Long.parseLong(digits);
        }
        return cents * 10000L;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }
}

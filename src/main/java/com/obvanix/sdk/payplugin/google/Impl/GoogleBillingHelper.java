/*
 * Wraps the Google Play Billing client in one shared singleton that builds a priced product list,
 * launches purchases, and reconciles owned purchases with a backend verification request before
 * consuming them. Every billing request goes through executeServiceRequest, which runs it at once
 * when the client is connected, or after startServiceConnection reports a successful setup.
 * initGoogleBillingHelper must run first, because it creates mBillingClient and stores the context
 * used later. A purchase started by initiatePurchaseFlow comes back through
 * mPurchasesUpdatedListener, which matches it against the sku saved in shared preferences and
 * passes it to doConsumeForServer; unmatched purchases, and those found by queryPurchases or the
 * history query, go to doVerifyForServer. The latest callback, order id and sku live in shared
 * fields that each new purchase call overwrites.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.QuerySkuCallBack;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.sdk.payplugin.google.Impl.network.PDNewGooglePayRequest;
import com.obvanix.sdk.payplugin.google.Impl.utils.GoogleSPUtils;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google内购接口
 **/
public class GoogleBillingHelper {

    /**
     * Product array parsed by the last getGoogleProductList call; ChangeSkuListToJsonList writes
     * price fields into its objects in place and returns this same array.
     */
    private JSONArray mPorductJsonArry;
    private BillingClient mBillingClient;//google pay client sdk
    private Context mContext;
    /**
     * Developer payload from the latest initiatePurchaseFlow call, used by the purchase listener
     * in callbacks and event logs.
     */
    private String mOrderId;
    /**
     * Sku from the latest initiatePurchaseFlow call; when Google answers ITEM_ALREADY_OWNED, it
     * selects which history records are sent for verification.
     */
    private String mPaySku;
    /**
     * Set true on a successful setup and false on disconnect; executeServiceRequest reads it to
     * choose between running a request now and reconnecting first.
     */
    private boolean mIsServiceConnected;
    /**
     * Collects the INAPP details and then the SUBS details for one product-list request, so the
     * merge step can see both types together.
     */
    private List<SkuDetails> mBillingSkusList = new ArrayList<>();
    /**
     * Set by doPayOOAPP and initiatePurchaseFlow; any result that arrives later goes to whichever
     * callback was stored last.
     */
    private GooglePayCallback mGooglePayCallback;
    /**
     * Kept in a field so the dialog's own confirm button can dismiss it.
     */
    private AlertDialog mPendingAlertDialog;
    private List<PurchaseHistoryRecord> mPurchaseHistoryRecords;
    private PDPayProductListCallback mPDPayProductListCallback;
    /**
     * Created eagerly when the class loads; every caller shares the fields above through this one
     * instance.
     */
    private static final GoogleBillingHelper ourInstance = new GoogleBillingHelper();

    public static GoogleBillingHelper getInstance() {
        return ourInstance;
    }

    private GoogleBillingHelper() {
    }

    /**
     * Collects goods_register_id from each object in productJson, queries INAPP details, and only
     * after that succeeds queries SUBS details with the same ids, then merges the prices. A
     * failure at either query reports through the callback and skips the merge. Example: ids [a,
     * b] where a is an INAPP item and b a subscription; the first query adds a's details, the
     * second adds b's, and both objects then receive price fields.
     */
    public void getGoogleProductList(String productJson, final PDPayProductListCallback mPDPayProductListCallback) {

        final List<String> skuList = new ArrayList<> ();
        // Stored in the field because the merge step and the nested failure handlers report
        // through the field, not this parameter.
        this.mPDPayProductListCallback = mPDPayProductListCallback;
        try {
            mPorductJsonArry = new JSONArray(productJson);
            //解析出原始商品列表中的goods_register_id
            for (int i = 0; i < mPorductJsonArry.length(); ++i) {
                // An element that is not a JSON object gives null here, and the resulting
                // exception is reported by the generic catch below as 其他错误.
                String goodsRegisterId = mPorductJsonArry.optJSONObject(i).optString("goods_register_id");
                // Objects with a missing or empty id are left out of the query but stay in the
                // returned array without price fields.
                if (!TextUtils.isEmpty(goodsRegisterId)) {
                    PDLog.d("register list add ："+goodsRegisterId);
                    skuList.add(goodsRegisterId);
                }
            }
            // Cleared before the queries so details from an earlier request are not merged a
            // second time.
            mBillingSkusList.clear();
            //先查询INAPP的商品
            getGoogleSkulist(skuList, BillingClient.SkuType.INAPP, new QuerySkuCallBack() {

                @Override
                public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {
                    mBillingSkusList.addAll(skuDetailsList);
                    //再查询订阅型商品
                    getGoogleSkulist(skuList, BillingClient.SkuType.SUBS, new QuerySkuCallBack() {
                        @Override
                        public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {
                            mBillingSkusList.addAll(skuDetailsList);
                            //处理拼接商品列表
                            ChangeSkuListToJsonList();
                        }

                        @Override
                        public void onQuertFailed() {
                            GoogleBillingHelper.this.mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                        }
                    });
                }

                @Override
                public void onQuertFailed() {
                    GoogleBillingHelper.this.mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                }
            });
        } catch (JSONException e) {
            PDLog.e("解析列表失败");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("解析失败");
        } catch (Exception e){
            PDLog.e("其他错误");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("其他错误");
        }

    }

    /**
     * 调用google billing api查询商品信息
     *
     * @param skuIdList
     * @param sku_type
     * @param querySkuCallBack
     */
    private void getGoogleSkulist(final List<String> skuIdList, final String sku_type, final QuerySkuCallBack querySkuCallBack) {
        // Wraps the asynchronous details query in a success or failure callback; a non-OK response
        // code means failure, and an OK result passes the list on unchanged, so an id Google
        // returns no details for simply gets no price later.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuIdList).setType(sku_type);
        // Relies on mBillingClient having been built by initGoogleBillingHelper; it runs on
        // whatever thread calls this method.
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            querySkuCallBack.onQuertFailed();
                        } else {
                            querySkuCallBack.onQuerySuccecss(skuDetailsList);
                        }
                    }
                });
    }

    /**
     * 所有方式查询的商品列表全部存储到全局变量中
     * 最终在这里去拼接原始json和查询的商品列表中的价格字段
     */
    private void ChangeSkuListToJsonList() {
        // For each product object, compares its goods_register_id case-insensitively with every
        // queried SkuDetails and, on a match, writes goods_dis_price (the micros amount converted
        // by GoogleBillingKit.getDisPlayAmount) and goods_dis_currency. Objects with no match keep
        // only their original fields. The whole array, matched or not, goes back through the
        // stored list callback.
        try {
            for (int i = 0; i < mPorductJsonArry.length(); i++) {
                JSONObject obj = mPorductJsonArry.optJSONObject(i);
                String registerID = obj.optString("goods_register_id");
                for (SkuDetails skuDetails : mBillingSkusList) {

                    if (skuDetails.getSku().equalsIgnoreCase(registerID)) {
                        PDLog.d("找到需要处理对应的registerID ："+registerID);
                        obj.put("goods_dis_price", GoogleBillingKit.getDisPlayAmount(skuDetails.getPriceAmountMicros()));
                        obj.put("goods_dis_currency", skuDetails.getPriceCurrencyCode());
                    }
                }
            }
            // toString(1) indents by one space only to make the log readable; the callback
            // receives the compact form.
            PDLog.d("处理完的商品列表为 ："+mPorductJsonArry.toString(1));
            mPDPayProductListCallback.onProductListSuccess("google商品列表处理成功",mPorductJsonArry.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析失败");
        }catch (Exception e){
            e.printStackTrace();
            mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析其他");
        }
    }

    /**
     * Google 支付初始化
     *
     * @param context
     */
    public void initGoogleBillingHelper(Context context) {
        // Builds the client with pending purchases enabled and mPurchasesUpdatedListener as its
        // result listener, then starts the connection. The context is kept for later verification,
        // preference lookups and the pending dialog. Other methods use mBillingClient without
        // building it, so this must be called first.
        try {
            PDLog.d("Creating Billing client.");
            mContext = context;
            mBillingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(mPurchasesUpdatedListener)
                    .build();
            PDLog.d("Starting setup.");
            //初始化链接
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    PDLog.d("Setup successful. Querying inventory.");
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "980", "");
                }
            });
        }catch (Exception e){
            // An exception while building or connecting logs event 981 in place of the 980 that a
            // successful setup logs.
            e.printStackTrace();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "981", "");
        }

    }

    /**
     * 查询pay交易列表用于补单
     * @param isRightNow true则立刻查询，false则延迟3秒查询
     */
    public void queryPurchases(Boolean isRightNow) {
        // Does nothing until the pay user info has both a game uid and a server id. It reads owned
        // INAPP purchases synchronously, adds owned subscriptions when they are supported, and
        // hands the combined result to onQueryPurchasesFinished for verification.
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {

                //SDK还没有用户信息时不补单
                if(TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid()) || TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getServerId())){
                    PDLog.e("没有找到对应的玩家数据，不进行补单逻辑");
                    return;
                }

                long time = System.currentTimeMillis();

                Purchase.PurchasesResult purchasesInApp = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (null != purchasesInApp) {
                    PDLog.i("Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    if(null != purchasesInApp.getPurchasesList()){
                        PDLog.i("purchasesResult: " + purchasesInApp.getPurchasesList().toString());
                    }
                }

                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult purchasesSubs =
                            mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (null != purchasesSubs && null != purchasesSubs.getPurchasesList()) {
                        PDLog.i("Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                        PDLog.i("Querying subscriptions result code: "  + purchasesSubs.getResponseCode()+ " res: " + purchasesSubs.getPurchasesList().size());

                        if (purchasesSubs.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Subscription purchases are appended to the INAPP result's own list,
                            // so one result carries both types, while its response code stays the
                            // INAPP one that onQueryPurchasesFinished checks.
                            purchasesInApp.getPurchasesList().addAll(purchasesSubs.getPurchasesList());
                        } else {
                            PDLog.e("Got an error response trying to query subscription purchases");
                        }
                    }
                } else if (purchasesInApp.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PDLog.i("Skipped subscription purchases query since they are not supported");
                } else {
                    PDLog.w("queryPurchases() got an error response code: " + purchasesInApp.getResponseCode());
                }
                onQueryPurchasesFinished(purchasesInApp);
            }
        };

        //立刻请求，或在连接可用时延迟三秒请求
        if(isRightNow){
            executeServiceRequest(queryToExecute);
        }else {
            executeServiceRequest(queryToExecute,3000L);
        }

    }

    /**
     * 查询inapp商品的购买历史，
     * 找到对应sku的历史订单后发送服务端校验进行补单
     */
    public void queryHistoryPurchases(final Context context, final String check_sku) {

        // Reads the INAPP purchase history; each record whose sku equals check_sku exactly
        // (case-sensitive) is rebuilt into a Purchase from its JSON and signature and sent to
        // doVerifyForServer. Several matching records are each sent. A non-OK response or a null
        // list does nothing and reports nothing.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            if (purchaseHistoryRecordList!=null) {  //数据不为空
                                //找到历史表里对应当前支付sku的历史订单，发给服务端校验
                                for (PurchaseHistoryRecord historyRecord : purchaseHistoryRecordList) {
                                    if (historyRecord.getSku().equals(check_sku)){
                                        PDLog.d("找到这个票据的历史状态");
                                        try {
                                            // A malformed record makes the Purchase constructor
                                            // throw; the catch logs it and the loop moves on to
                                            // the next record.
                                            Purchase purchase = new Purchase(historyRecord.getOriginalJson(), historyRecord.getSignature());
                                            doVerifyForServer(context,purchase);
                                            // The event pairs the record with mOrderId from the
                                            // latest purchase call, not with an id taken from the
                                            // record itself.
                                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "998", historyRecord.getOriginalJson()+ "|" +mOrderId);
                                        }catch (Exception e){
                                            PDLog.e("生成票据失败");
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * OOAP商品支付：查询对应的OOAP票据并发送服务端校验
     * @param skuid
     * @param mOrderID
     * @param mGooglePayCallback
     */
    public void doPayOOAPP(final String skuid, final String mOrderID, GooglePayCallback mGooglePayCallback) {
        // Stores the callback, logs event 913, then reads owned INAPP purchases, plus
        // subscriptions when supported, and passes them to onConsumeOOAPPurchases with the
        // requested sku and order id. It does not check for stored user info before querying.
        this.mGooglePayCallback = mGooglePayCallback;
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "913", mOrderID+"|"+skuid);


        //查询当前成功支付的OOAP状态，是否仍然可用，可用的话则补单消耗
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesInApp = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                PDLog.i("Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult purchasesSubs =
                            mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    PDLog.i("Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    PDLog.i("Querying subscriptions result code: "
                            + purchasesSubs.getResponseCode()
                            + " res: " + purchasesSubs.getPurchasesList().size());

                    if (purchasesSubs.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchasesInApp.getPurchasesList().addAll(
                                purchasesSubs.getPurchasesList());
                    } else {
                        PDLog.e("Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesInApp.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PDLog.i("Skipped subscription purchases query since they are not supported");
                } else {
                    PDLog.w("queryPurchases() got an error response code: " + purchasesInApp.getResponseCode());
                }
                onConsumeOOAPPurchases(purchasesInApp,skuid,mOrderID);

            }
        });

    }

    /**
     * Google 支付方法
     *
     * @param mGooglePayCallback
     */
    public void initiatePurchaseFlow(final Activity activity, final String skuId, final String billingType, final String developPayload, GooglePayCallback mGooglePayCallback) {
        this.mGooglePayCallback = mGooglePayCallback;
        mOrderId = developPayload;
        mPaySku = skuId;
        //将订单号和商品ID写入本地sp存储
        GoogleSPUtils.setGoogleSP(activity, mOrderId, mPaySku);
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                final List<String> skuIds = new ArrayList();
                skuIds.add(skuId);
                getGoogleSkulist(skuIds, billingType, new QuerySkuCallBack() {
                    @Override
                    public void onQuerySuccecss(List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList.isEmpty()) {
                            PDLog.e("没有在google找到对应的商品信息");
                            GoogleBillingHelper.this.mGooglePayCallback.onFailed(null, developPayload, "");
                        } else {
                            // Only one id was requested, so the first entry is the detail for
                            // skuId.
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .setObfuscatedAccountId(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid())
                                    .setObfuscatedProfileId(PDAppInfoUtils.getInstance().getPayUserInfo().getRoleId())
                                    .build();
                            mBillingClient.launchBillingFlow(activity, flowParams);
                        }
                    }

                    @Override
                    public void onQuertFailed() {
                        GoogleBillingHelper.this.mGooglePayCallback.onFailed(null, developPayload, "");
                    }
                });
            }
        });
    }

    /**
     * 补单的请求回调，
     * 根据查询到的pay交易列表判断是否需要发送服务端校验
     *
     * @param purchasesResult
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult purchasesResult) {
        // A non-OK code is only logged. For a purchase whose sku ends in .ooap, an acknowledged
        // purchase with a developer payload is verified; any other such purchase has its sku
        // passed to PDPayCallback.callBackOoapCallback. Every other purchase is verified, and
        // verification consumes it on success unless it is a subscription.
        if (purchasesResult.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.e("onQueryPurchasesFinished error ："+ purchasesResult.getBillingResult().getResponseCode());
            PDLog.e("onQueryPurchasesFinished error ："+ purchasesResult.getBillingResult().getDebugMessage());
        }else {

            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            if (purchaseList.isEmpty()) {
                PDLog.d("onQueryPurchasesFinished success! purchaseList is empty,do nothing! ");
                return;
            }
            for (Purchase purchase : purchaseList) {
                if (purchase.getSku().endsWith(".ooap")){
                    PDLog.d("查询OOAP商品,查询是否需要补单");
                    if (purchase.isAcknowledged() && !TextUtils.isEmpty(purchase.getDeveloperPayload())){
                        PDLog.d("发现已经掉单的OOAP商品,再去校验下");
                        doVerifyForServer(mContext, purchase);
                    }
                    else {
                        PDLog.d("查询到OOAP商品:"+purchase.toString());
                        PDPayCallback.callBackOoapCallback(purchase.getSku());
                    }
                }
                else {
                    doVerifyForServer(mContext, purchase);
                }
            }
        }

    }

    /**
     * 消耗传进来的单
     */
    private void doConsume(Purchase purchase) {

        // Consumes by purchase token; the outcome is only logged, so a failed consume records
        // nothing here and leaves the item owned.
        if (purchase != null) {
            PDLog.d("开始消费："+purchase.getPurchaseToken());

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    PDLog.d("onConsumeResponse ："+s+billingResult);
                    PDLog.d("token :"+s);
                }
            });
        }
        else {
            PDLog.d("doConsume purchase is null");
        }

    }


    /**
     * A non-OK code is only logged and invokes no callback. An empty list reports onFailed.
     * Otherwise each .ooap purchase whose sku matches skuId, ignoring case, goes to
     * doConsumeForServer with orderId, which reports the result; when nothing matches, no callback
     * is invoked.
     */
    private void onConsumeOOAPPurchases(Purchase.PurchasesResult purchasesResult,String skuId,String orderId) {
        if (purchasesResult.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.e("onQueryPurchasesFinished error ："+ purchasesResult.getBillingResult().getResponseCode());
            PDLog.e("onQueryPurchasesFinished error ："+ purchasesResult.getBillingResult().getDebugMessage());
        }else {
            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            if (purchaseList.isEmpty()) {
                PDLog.d("onQueryPurchasesFinished success! purchaseList is empty,do nothing! ");
                mGooglePayCallback.onFailed(null,orderId,"没有查到对应的OOAP商品");
                return;
            }
            for (Purchase purchase : purchaseList) {
                if (purchase.getSku().endsWith(".ooap")){
                    PDLog.d("查询OOAP商品,看是否需要支付");
                    if (purchase.getSku().equalsIgnoreCase(skuId)){
                        PDLog.d("查询OOAP商品,需要支付OOAP");
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "914", orderId+"|"+purchase.getOriginalJson());
                        // getInstance() returns this same singleton, so this is the same as
                        // calling doConsumeForServer directly.
                        getInstance().doConsumeForServer(mContext,purchase,orderId);
                    }
                }
            }
        }
    }

    /**
     * 补单：
     * 直接上报给billing服务端，用来补充单
     * 校验成功后消耗非订阅型商品
     */
    public void doVerifyForServer(final Context mContext, final Purchase purchase) {
        // Sends the purchase for backend verification with an empty order id. On success it
        // consumes the purchase unless GoogleBillingKit.isSubOrder marks it as a subscription;
        // failure only logs event 984. It never calls mGooglePayCallback, so these reconciled
        // purchases produce no callback to the game.
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "982", "");
            PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, mContext, "", new VerifyPurchase() {

                @Override
                public void onverifySuccess(Purchase purchase) {
                    PDLog.d("补单成功 ："+purchase.getOriginalJson());
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "983", purchase.getSku());
                    // Consuming only after the backend accepts means a rejected verification
                    // leaves the purchase owned, so a later owned-purchase query can find it and
                    // send it again.
                    if (!GoogleBillingKit.isSubOrder(purchase.getSku())) doConsume(purchase);
                }

                @Override
                public void onverifyFailed(Purchase purchase, String errorStr) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "984", purchase.getOriginalJson()+"|"+errorStr);
                }
            });
        }catch (Exception e) {
            PDLog.d("billing校验订单异常");
            PDLog.e(e);
            // Covers exceptions thrown while the request is being sent; failures reported later
            // arrive in onverifyFailed instead.
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "996", purchase.getOriginalJson()+"|"+e.toString());
        }
    }


    /**
     * 验证Google发送货物之后，发送billing验证是否正确，如果正确则消耗Google的单
     *
     * @param mContext
     * @param purchase
     */
    public void doConsumeForServer(final Context mContext, final Purchase purchase,final String orderId) {
        // A PENDING purchase shows the pending dialog, reports onCancel and skips verification.
        // Any other state is verified with the given order id: success consumes non-subscription
        // items and then calls onSuccess, while a verification failure or an exception raised
        // while sending calls onFailed.
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "985", orderId);
            //pending状态的订单不发送billing校验
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){

                showInfoDialog(mContext);
                mGooglePayCallback.onCancel(purchase, orderId, "支付状态为pending,不在发送billing校验");
                return;
            }
            PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, mContext, orderId, new VerifyPurchase() {

                @Override
                public void onverifySuccess(Purchase purchase) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "999", orderId+"|"+purchase.getSku());
                    // The consume is only started here and finishes asynchronously; its outcome
                    // does not affect the success callback that follows.
                    if (!GoogleBillingKit.isSubOrder(purchase.getSku())) doConsume(purchase);
                    //在订单验证成功之后，再去回调pay支付成功
                    if (mGooglePayCallback != null) {
                        mGooglePayCallback.onSuccess(purchase, orderId, "支付成功");
                    }
                }

                @Override
                public void onverifyFailed(Purchase purchase, String errorStr) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "986", orderId+"|"+purchase.getOriginalJson()+"|"+errorStr);
                    //在订单验证失败之后，再去回调pay支付失败
                    if (mGooglePayCallback != null) {
                        mGooglePayCallback.onFailed(purchase, orderId, "支付失败");
                    }
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            //在订单验证异常之后，再去回调pay支付失败
            if (mGooglePayCallback!=null){
                mGooglePayCallback.onFailed(purchase, orderId, "支付失败");
            }
        }
    }

    /**
     * Looks up both strings by resource name at runtime, so the host app must define
     * pd_sdk_google_order_isPending_warning_msg and pd_sdk_google_order_isPending_warning_confirm;
     * a missing name gives id 0 and getString throws. The dialog can be closed with back or the
     * button but not by touching outside it.
     */
    private void showInfoDialog(Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setMessage(mContext
                .getResources()
                .getString(
                        mContext.getResources().getIdentifier(
                                "pd_sdk_google_order_isPending_warning_msg", "string",
                                mContext.getPackageName())));
        String alertStr =
                mContext.getResources().getString(
                        mContext.getResources().getIdentifier(
                                "pd_sdk_google_order_isPending_warning_confirm", "string",
                                mContext.getPackageName()));
        builder.setPositiveButton(alertStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mPendingAlertDialog != null) {
                    mPendingAlertDialog.dismiss();
                }
            }
        });
        // Each call replaces the stored reference, so the button dismisses the most recently
        // created dialog.
        mPendingAlertDialog = builder.create();
        mPendingAlertDialog.setCanceledOnTouchOutside(false);
        mPendingAlertDialog.show();
    }


    /**
     * Google订阅型商品回调支持
     *
     * @return
     */
    public boolean areSubscriptionsSupported() {
        // Only an OK response counts as supported; any other code is logged and treated as
        // unsupported.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.d("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Starts an asynchronous connection with a new listener on each call. On OK it sets the flag
     * and then runs executeOnSuccess, which may be null; on any other code the runnable is
     * dropped, so the queued request never runs. A disconnect clears the flag so the next request
     * reconnects.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PDLog.d("Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * When connected, the request runs synchronously on the caller's thread; otherwise it waits
     * for setup and is dropped without notice if setup fails.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
    /**
     * The delay applies only when already connected; on reconnection the runnable runs as soon as
     * setup succeeds.
     */
    private void executeServiceRequest(Runnable runnable,Long time) {
        if (mIsServiceConnected) {
            new Handler(Looper.getMainLooper()).postDelayed(runnable,time);
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Google支付结果回调
     **/
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {

        // Every non-OK code is first logged as event 997 with mOrderId, then handled by the
        // branches below. With OK and a non-empty list, a purchase whose sku equals the one saved
        // by initiatePurchaseFlow goes to doConsumeForServer with the saved order id, which ends
        // in a callback; any other purchase is treated as a reconciliation. OK with a null list
        // does nothing.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            PDLog.d("onPurchasesUpdated :" + billingResult.getResponseCode());
            int resultCode = billingResult.getResponseCode();

            if (resultCode != BillingClient.BillingResponseCode.OK) {
                PDLog.e("上报sdk的错误返回信息");
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "997", resultCode+"|"+ mOrderId);
            }
            //支付成功
            if (resultCode == BillingClient.BillingResponseCode.OK) {

                if (purchases != null) {
                    if (purchases.isEmpty()) {
                        PDLog.e("List<Purchase> is empty!");
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.onFailed(null, mOrderId, "List<Purchase> is empty!");
                        }
                    } else {
                        for (Purchase purchase : purchases) {

                            // Example: initiatePurchaseFlow for gem_100 saved gem_100 and its
                            // order id; a returned list [gem_100, old_item] sends gem_100 to
                            // doConsumeForServer with that order and old_item to
                            // doVerifyForServer. The comparison is exact and case-sensitive.
                            if (purchase.getSku().equals(GoogleSPUtils.getGoogleRegisterID(mContext))) {
                                doConsumeForServer(mContext, purchase, GoogleSPUtils.getPDSDKOrderID(mContext));
                            }
                            else {
                                if (purchase.getSku().endsWith(".ooap")){
                                    PDLog.d("查询OOAP商品,查询是否需要补单");
                                    // Unlike other skus, a .ooap purchase is verified here only
                                    // when it is already acknowledged and carries a developer
                                    // payload; otherwise it is left untouched.
                                    if (!purchase.isAcknowledged() || TextUtils.isEmpty(purchase.getDeveloperPayload())){
                                        PDLog.e("onPurchasesUpdated 查到对应OOAP票据,但是没有验证过，不进行任何处理");
                                    }
                                    else {
                                        PDLog.e("查询到补单票据,进行补单操作");
                                        doVerifyForServer(mContext,purchase);
                                    }
                                }
                                else {
                                    PDLog.e("查询到补单票据,进行补单操作");
                                    doVerifyForServer(mContext,purchase);
                                }
                            }
                        }
                    }
                }

            } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Cancellation reports onCancel with a null purchase and the latest order id.
                PDLog.d("user cancel pay");
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onCancel(null, mOrderId, "user cancel pay");
                }
            } else if (resultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Starts a history lookup that verifies owned records of the latest sku in the
                // background, while the failure callback below fires right away without waiting
                // for that lookup.
                if (mPaySku != null) {
                    //查询历史列表，然后上报流程进行补单
                    queryHistoryPurchases(mContext, mPaySku);
                }
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onFailed(null, mOrderId, "ITEM_ALREADY_OWNED");
                }
            } else {
                // Any other non-OK code reports a generic failure; the code itself appears only in
                // the event logged above.
                PDLog.d("user pay failed ");
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onFailed(null, mOrderId, "user pay failed ");
                }
            }
        }
    };
}

/*
 * Shows a blocking dialog that takes the user through a list of pending recharge orders, parsed
 * from a JSON array, one order per tap of the confirm button. doForbidden parses the array into
 * RechargeBean entries, resets the order index and shows the dialog. Each confirm tap either
 * starts the recharge for the entry at the current index and moves the index on, or, once every
 * entry has been started, asks the network layer for the limit status. The dialog closes when that
 * status is zero or below. Recharges go by reflection to the channel's rechargeBilling method. All
 * state sits in one shared instance, so a new doForbidden call replaces the activity, message,
 * list and index of the one before.
 */
package com.obvanix.sdk.channel.platform.tools.RechargeUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.callback.OnBaseCallBack;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.RechargeUtils.bean.RechargeBean;
import com.obvanix.sdk.channel.platform.tools.RechargeUtils.interfaces.RechargeCallback;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameForbiddenUtils {

    /**
     * Created eagerly, and it is the only instance; every caller shares the fields below.
     */
    private static final GameForbiddenUtils ourInstance = new GameForbiddenUtils();

    private Activity mActivity;
    private AlertDialog mAlertDialog;
    private Handler mHandler;
    private ArrayList<RechargeBean> mRechargeBeanArrayList;
    private int count = 0; //当前补账订单索引
    private int max_len = 0;
    private String mShowMsg = "";
    private boolean isDialogShowing = false;
    private Button mConfirm_btn;
    private ChannelAccessible channelAccessible;

    private GameForbiddenUtils() {

    }

    public static GameForbiddenUtils getInstance() {
        return ourInstance;
    }

    public void doForbidden(Activity activity, String showStr, JSONArray skus) {
        mActivity = activity;
        mShowMsg = showStr;
        // A parse exception stops here and no dialog is shown. An empty array still returns true,
        // so the dialog appears, and its first confirm tap goes straight to the limit query
        // because count equals the list size of 0.
        if (!getRechargeList(skus)){
            PlatformLog.e("doForbidden 出错，或者没有数据！");
            return;
        }
        count = 0;

        showLimitDialog();
    }

    /**
     * Rebuilds the list on every call. orderId, goodsRegisterId and goodsPrice are required, and a
     * missing one throws, which makes this return false while entries parsed before it stay in the
     * list. goodsName and goodsId fall back to an empty string, and goodsNumber falls back to "1".
     */
    private boolean getRechargeList(JSONArray skus) {

        mRechargeBeanArrayList = new ArrayList<>();
        try {
            // Store all skuitem.
            int sku_len = skus.length();
            PlatformLog.d("list len is :" + sku_len);

            if (sku_len <= 0) {
                PlatformLog.d("recharge list is empty");
                return true;
            }

            for (int i = 0; i < sku_len; i++) {
                JSONObject skuJsonObj = skus.getJSONObject(i);

                String orderId = skuJsonObj.getString("orderId");
                String goodsName = skuJsonObj.optString("goodsName");
                String goodsNumber = skuJsonObj.optString("goodsNumber", "1");
                String goodsId = skuJsonObj.optString("goodsId");
                String goodsRegisterId = skuJsonObj.getString("goodsRegisterId");
                Double goodsPrice = skuJsonObj.getDouble("goodsPrice");

                GoodsItem goodsItem = new GoodsItem(goodsName, goodsNumber, goodsId, goodsRegisterId, goodsPrice);
                RechargeBean rechargeBean = new RechargeBean(orderId, goodsItem);
                mRechargeBeanArrayList.add(rechargeBean);
            }

            return true;
        } catch (Exception e) {
            PlatformLog.d("getRechargeList error,check log ");
            PlatformLog.e(e);
        }

        return false;
    }

    /**
     * Attaching the listener to the Button itself replaces the dialog's default positive-button
     * handling, so a tap no longer dismisses the dialog and it stays open across taps.
     */
    private void setButtonListener() {

        mConfirm_btn.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disables the button for one second so that a quick double tap cannot start two
                // recharges in a row.
                if (mConfirm_btn != null) {
                    mConfirm_btn.setEnabled(false);
                    setClickTimer();
                }

                //1.全部完成补账订单：查询爆仓状态
                PlatformLog.d("order count："+ count);
                // With 2 orders, taps 1 and 2 start orders 0 and 1 and leave count at 2. Tap 3
                // reaches this branch and queries the limit, and later taps repeat the query until
                // it reports a closing status.
                if ( count == mRechargeBeanArrayList.size()) {
                    PlatformLog.d("完成所有补缴订单");

                    ChannelGameInfo channelGameInfo;
                    // If fetching the game info throws, an empty ChannelGameInfo is used so that
                    // the query still goes out.
                    try{
                        channelGameInfo = InstanceCore.getGameInfo();
                    }catch (Exception e) {
                        channelGameInfo = new ChannelGameInfo();
                    }
                    NetworkPlatform.getInstance().requestGameLimit(channelGameInfo, mActivity, new OnBaseCallBack() {
                        @Override
                        public void onFailed(String msg) {

                        }

                        @Override
                        public void onSuccess(String msg, int status) {
                            // Only a status of zero or below closes the dialog; a positive status
                            // leaves it open for another tap.
                            if( status <= 0 ){
                                PlatformLog.d("查询补缴完成");
                                dismissDialog();
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });

                } else {
                //2.继续补账
                    PlatformLog.d(String.format("dorechage start! count:[%d],oderid[%s]",count,mRechargeBeanArrayList.get(count).getOrderId()));
                    //调用 doRecharge
                    doRecharge(mActivity, mRechargeBeanArrayList.get(count).getOrderId(),mRechargeBeanArrayList.get(count).getGoodsItem());

                    // The index moves on as soon as the recharge is dispatched, whatever the
                    // outcome of that recharge.
                    count++;
                }

            }

        });
    }


    /**
     * Passed to every rechargeBilling call. Its handlers have empty bodies, so a recharge result
     * changes neither the index nor the dialog.
     */
    private RechargeCallback myRechargeCallBack = new RechargeCallback() {
        @Override
        public void onSuccess(String s) {

        }

        @Override
        public void onFailed(String s) {

        }

        @Override
        public void onCancel(String s) {

        }
    };


    public void showLimitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        String msg = mShowMsg;
        PlatformLog.d("提示的msg ："+ msg);
        builder.setMessage( msg );

        // The null listener is deliberate, because the real handler is attached to the button
        // after show() in setButtonListener.
        builder.setPositiveButton(ResourcesUtil.getString("pd_platform_gamelimit_warning_comfirm"), null);
        builder.setNegativeButton(ResourcesUtil.getString("pd_platform_gamelimit_warning_exit"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit finishes the host activity, which is the only way out of the dialog other
                // than completing the orders.
                mActivity.finish();
            }
        });

        // Back presses and touches outside the dialog cannot close it.
        builder.setCancelable(false);
        // Closes any earlier dialog before its reference is overwritten, so repeated doForbidden
        // calls do not stack dialogs.
        dismissDialog();
        mAlertDialog = builder.create();
        if ( mAlertDialog != null ) {
            PlatformLog.d("show recharge dialog ...");
            mAlertDialog.show();

            // getButton returns the button only after show(), which is why the listener is
            // attached here.
            mConfirm_btn = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            setButtonListener();
        }
    }

    /**
     * Re-enables the confirm button 1000 ms later, using a Handler on the looper of the calling
     * thread, which here is the thread handling the click.
     */
    private void setClickTimer() {
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mConfirm_btn.setEnabled(true);

            }
        }, 1000);
    }

    private void dismissDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Looks up rechargeBilling on the channel implementation class by name and by its four
     * parameter types (Activity, String, GoodsItem, RechargeCallback). If it is found, calls it on
     * the current channel accessible object; otherwise only logs. The stored mActivity is passed
     * rather than the activity argument.
     */
    private void doRecharge( Activity activity, String orderId, GoodsItem mGoodsItem ){

        PlatformLog.d("doRecharge() -> start");

        channelAccessible = InstanceCore.getChannelAccessible();
        if (ClassUtils.findMethod(GameAccessImpl.GAMEACCESSIMPPKGNAME, "rechargeBilling",
                new Object[]{mActivity, orderId, mGoodsItem, myRechargeCallBack}, Activity.class, String.class, GoodsItem.class, RechargeCallback.class)) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible
                    , GameAccessImpl.GAMEACCESSIMPPKGNAME, "rechargeBilling", new Object[]{mActivity, orderId,mGoodsItem, myRechargeCallBack},
                    Activity.class, String.class, GoodsItem.class, RechargeCallback.class);
        } else {
            PlatformLog.e("can't find channel recharge impl");
        }

        PlatformLog.d("doRecharge() -> finish");
    }

}

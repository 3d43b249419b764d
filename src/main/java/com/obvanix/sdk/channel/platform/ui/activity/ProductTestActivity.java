/*
 * Test screen that lists goods in a three-column grid. When an item is tapped it creates an order
 * and passes the returned order id to the channel's pay method. launchActivity stores the game
 * info in a static field before starting the activity, and onCreate finishes at once if that field
 * is empty. The product list arrives through the OnNetworkCallBack methods, which branch on
 * status.particular cast to NetworkAction. One progressDialog covers both the list request and
 * order creation, and each request's finish callback dismisses it. The two buttons either close
 * the screen or open the purchase history.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.ui.adapter.ProductAdapter;

public class ProductTestActivity extends PdPlatformBaseActivity
		implements OnNetworkCallBack, OnItemClickListener, View.OnClickListener {
	/**
	 * Static, and set by launchActivity before the activity exists. It outlives each instance
	 * until the next launch overwrites it.
	 */
	private static ChannelGameInfo mGameInfo;
	private GridView gridView;
	private Button btn_close, btn_history;
	private ProductAdapter productAdapter;
	private ProgressDialog progressDialog;

	/**
	 * Use this rather than a plain Intent, because onCreate finishes when mGameInfo is null.
	 */
	public static void launchActivity(Activity activity, ChannelGameInfo gameInfo) {
		mGameInfo = gameInfo;
		activity.startActivity(new Intent(activity, ProductTestActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation comes from the global config, not from the manifest.
		boolean islandscape = InstanceCore.getConfig().isLandscape();
		this.setRequestedOrientation(islandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (mGameInfo == null) {
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		gridView = new GridView(this);
		// A weight of 1 with WRAP_CONTENT height lets the grid take all vertical space left after
		// the button row.
		gridView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		gridView.setNumColumns(3);
		gridView.setGravity(Gravity.CENTER);
		gridView.setOnItemClickListener(this);
		layout.addView(gridView);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btn_history = new Button(this);
		// The weights 3 and 1 give history about three quarters of the row and close one quarter.
		// Close is added first, so it sits on the left.
		btn_history.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 3));
		btn_history.setText("购买历史");
		btn_close = new Button(this);
		btn_close.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		btn_close.setText("关闭");
		linearLayout.addView(btn_close);
		linearLayout.addView(btn_history);

		btn_close.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		layout.addView(linearLayout);
		this.setContentView(layout);

		productAdapter = new ProductAdapter(this);
		gridView.setAdapter(productAdapter);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		// Outside touches don't cancel the dialog, but the back key does. Cancelling drops this
		// activity's pending requests, which are keyed by the activity.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				NetworkPlatform.getInstance().cancelRequest(ProductTestActivity.this);
			}
		});
		// The results come back through onHandlerResult, onHandlerError and onHandlerFinish below.
		NetworkPlatform.getInstance().requestProductList(this);
		progressDialog.show();
	}

	/**
	 * 请求完成并成功解析
	 */
	@Override
	public void onHandlerResult(Object[] object, HandleStatus status, Object result) {
		// Only PRODUCT_LIST is handled; any other action passes through the switch with no effect.
		NetworkAction action = (NetworkAction) status.particular;

		switch (action) {
		case PRODUCT_LIST:
			GoodsList list = (GoodsList) result;
			// Replaces the adapter's items with the server list and redraws the grid.
			productAdapter.setItems(list.getData());
			productAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onHandlerError(Object[] object, HandleStatus status, Object result, HandleError error) {
		NetworkAction action = (NetworkAction) status.particular;
		switch (action) {
		case PRODUCT_LIST:
			// Shows the text of result as the error message.
			Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public void onHandlerFinish(Object[] object, HandleStatus status) {
		NetworkAction action = (NetworkAction) status.particular;
		switch (action) {
		case PRODUCT_LIST:
			// The dialog is dismissed here, so it closes after either a result or an error.
			progressDialog.dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		progressDialog.show();
		// position indexes the adapter's items directly, so the adapter's list must be the one the
		// grid is showing.
		final GoodsItem goodsItem = productAdapter.getItems().get(position);
		// Sends mGameInfo and the tapped item, with null and an empty string for the other two
		// arguments. On success the order id goes to the channel's pay; onFinish dismisses the
		// dialog shown above.
		NetworkPlatform.getInstance().requestCreateOrder(mGameInfo, goodsItem, null, "", new OnCreateOrderCallBack() {
			@Override
			public void onSuccess(String orderId, String signData) {
				InstanceCore.getChannelAccessible().pay(ProductTestActivity.this, orderId, goodsItem);
			}

			@Override
			public void onFailed(String errorcode, String errormsg) {
				Toast.makeText(ProductTestActivity.this, "创建订单失败：" + errorcode, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The buttons are created in code without ids, so they are matched by reference.
		if (v == btn_close) {
			finish();
		} else if (v == btn_history) {
			PlatformChannel.payHistoryActivity(this);
		}
	}
}

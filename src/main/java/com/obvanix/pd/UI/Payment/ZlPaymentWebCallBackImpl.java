/*
 * Runs a web page where the player chooses a payment method, then hands the order to the chosen
 * payment plugin or reports the outcome. handleUI must run first, because it sets the host
 * activity and finds the WebView that handleWebView then configures. handleUrl builds the page
 * address, with the order data packed as JSON, Base64-encoded and URL-encoded, and the plugin
 * names listed. The page calls back through JSNotify; each callback reports a result through
 * PDPayCallback or starts a plugin's doPay, then closes the host. File picks requested by the page
 * return through handleActivityResult, which also forwards every result to each plugin.
 */
package com.obvanix.pd.UI.Payment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDBase64Utils;
import com.obvanix.utils.PDUtils.PDGameInfoCacheUtils;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebViewInterface;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.config.PDPayItem;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ZlPaymentWebCallBackImpl implements PDUCUnifiedWebViewInterface {
	/**
	 * Host of the web page, set in handleUI; until then it is null, so handleExit does nothing and
	 * the file chooser and SMS paths would fail.
	 */
	private Activity mActivity = null;
	private View mView;
	private WebView mWebView;
	/**
	 * Activity given at construction; doPay runs against this one, not against the web host.
	 */
	private Activity mPaymentActivity = null;
	private Context mContext = null;
	/**
	 * Keys are plugin names sent to the page; every value also receives activity results. Must be
	 * non-null for handleUrl and handleActivityResult.
	 */
	private Map<String, PDPayPluginInterface> mPDPayPluginInterfaceMaps = null;
	private PDPayItem mPdPayItem;
	/**
	 * Pending file-pick callbacks, one per chooser style, held until handleActivityResult delivers
	 * a value and clears them.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	/**
	 * Request codes that tell handleActivityResult which pending callback a result belongs to.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

	public ZlPaymentWebCallBackImpl(Activity activity, PDPayItem item,
			Map<String, PDPayPluginInterface> pdPayPluginInterfaceMaps) {
		this.mPaymentActivity = activity;
		this.mPdPayItem = item;
		this.mPDPayPluginInterfaceMaps = pdPayPluginInterfaceMaps;
	}

	/**
	 * Any exception returns "", so the URL then carries an empty data value. Price is rounded
	 * half-up to a whole number, e.g. "9.5" becomes "10" and "9.49" becomes "9".
	 */
	private String getPayInfoData(PDPayItem item) {
		String payInfoStringSrc = "";
		JSONObject payInfoData = new JSONObject();
		try {
			payInfoData.put("timestamp",
					Long.toString(System.currentTimeMillis()));
			payInfoData.put("appKey", PDAppInfoUtils.getInstance()
					.getPDAppKey());
			payInfoData.put("productId", item.getGoodsRegisterId());
			payInfoData.put("transactionId", item.getCallbackInfo());// 订单号
			payInfoData.put("promotionId", PDAppInfoUtils.getInstance()
					.getPDChannelId());
			payInfoData.put("goodsId", item.getGoodsId());
			payInfoData.put("propsName", item.getGoodsName());
			payInfoData.put("price",
					new BigDecimal(item.getGoodsPrice())
							.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
			payInfoData.put("customerId", PDGameInfoCacheUtils.getInstance()
					.getGameUid());
			payInfoData.put("sign", item.getServerSign());
			payInfoData.put("roleId", PDGameInfoCacheUtils.getInstance()
					.getRoleId());
			payInfoData.put("serverId", PDGameInfoCacheUtils.getInstance()
					.getServerId());
			payInfoData.put("isdebug", PDAppInfoUtils.getInstance()
					.getPDDebugFlag());
			payInfoData.put("ecid", PDAppInfoUtils.getInstance()
					.getPDExChannelId());
			payInfoStringSrc = payInfoData.toString();
			// Base64 output can hold '+', '/' and '=', which must be URL-encoded to survive as a
			// query value.
			payInfoStringSrc = PDBase64Utils.encode(payInfoStringSrc.getBytes());
			String urlEncode = URLEncoder.encode(payInfoStringSrc, "UTF-8");
			return urlEncode;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Result shape: base?action=page&data=<encoded>&paymentPlugins=a,b, with plugins in the map's
	 * iteration order; an empty map gives "paymentPlugins=".
	 */
	@Override
	public String handleUrl(Activity activity) {
		String baseUrlApi = PDHttpContants.getPluginPayDomain(
				PDHttpContants.PAYMENT_PLUGIN_SELELCT_URL, PDAppInfoUtils
						.getInstance().getPDAppKey(), PDAppInfoUtils
						.getInstance().getPDExChannelId());
		StringBuilder urlString = new StringBuilder();
		urlString.append(baseUrlApi);
		urlString.append("?");
		String action = "action=";
		String page = "page";
		action += page;
		urlString.append(action);
		urlString.append("&");

		String paramsstring = "data=" + getPayInfoData(mPdPayItem);
		urlString.append(paramsstring);

		StringBuffer payplugin = new StringBuffer();
		Iterator it = mPDPayPluginInterfaceMaps.keySet().iterator();
		while (it.hasNext()) {
			// Comma goes only between keys, so {"a","b"} gives "a,b" with no trailing comma.
			if (payplugin.length() != 0) {
				payplugin.append(",");
			}
			String key = (String) it.next();
			payplugin.append(key);
		}
		String paymentPlugins = "paymentPlugins=" + payplugin.toString();
		urlString.append("&");
		urlString.append(paymentPlugins);

		return urlString.toString();
	}

	/**
	 * The three openFileChooser variants store a single-Uri callback; onShowFileChooser stores an
	 * array callback. Both open an image picker whose result comes back to handleActivityResult.
	 */
	public WebChromeClient ZlWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback) {
			openFileChooserImpl(valueCallback);
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback,
				String acceptType) {
			openFileChooserImpl(valueCallback);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> valueCallback,
				String acceptType, String capture) {
			openFileChooserImpl(valueCallback);
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			onenFileChooseImpleForAndroid(filePathCallback);
			// Returning true tells the WebView that this code will invoke filePathCallback later.
			return true;
		}

		// Uses mActivity, so it works only after handleUI; the result arrives with request code 1.
		private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			mActivity.startActivityForResult(Intent.createChooser(i,
					"File Chooser"), FILECHOOSER_RESULTCODE);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		private void onenFileChooseImpleForAndroid(
				ValueCallback<Uri[]> uploadMsg) {
			mUploadMessageForAndroid5 = uploadMsg;
			Intent contentSelectionIntent = new Intent(
					Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent
					.putExtra(Intent.EXTRA_TITLE,  "Image Chooser");
			mActivity.startActivityForResult(chooserIntent,
					FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
		}

	};

	/**
	 * Looks up layout and view ids by name at runtime. This call must precede handleWebView, which
	 * uses mWebView.
	 */
	@Override
	public View handleUI(Activity activity) {
		this.mActivity = activity;
		mContext = activity.getApplicationContext();
		mView = View.inflate(
				mContext,
				mContext.getResources()
						.getIdentifier("pduc_unified_webview_activity",
								"layout", mContext.getPackageName()), null);
		mWebView = (WebView) mView
				.findViewById(mContext.getResources()
						.getIdentifier("pduc_unified_webview", "id",
								mContext.getPackageName()));
		return mView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public WebView handleWebView(Activity activity) {
		// 设置WebView选项
		WebSettings webSettings = mWebView.getSettings();
		// 支持js脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		mWebView.requestFocusFromTouch();
		webSettings.setSupportZoom(false);
		// 隐藏滚动条
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		// 1 is View.LAYER_TYPE_SOFTWARE; the cache mode 2 below is WebSettings.LOAD_NO_CACHE, so
		// the page is always fetched from the network.
		mWebView.setLayerType(1, null);
		mWebView.getSettings().setCacheMode(2);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// SMS links go to the system messaging app, and returning true stops the WebView
				// from loading them; all other URLs are logged and left to default handling.
				if (url.startsWith("sms")) {
					Uri smsToUri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					mActivity.startActivity(intent);
					return true;
				}
				PDLog.d("bluepay url is :" + url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageFinished(WebView view, String url) {
				// Turns image loading back on once a page finishes, if it had been switched off.
				if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
					mWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}
		});
		mWebView.setWebChromeClient(ZlWebChromeClient);
		mWebView.freeMemory();

		// The page reaches JSNotify's methods through the JavaScript object named
		// "ZlPaymentWebCall".
		mWebView.addJavascriptInterface(new JSNotify(), "ZlPaymentWebCall");
		return mWebView;
	}

	@Override
	public void handleData(Activity activity) {

	}

	@Override
	public void handleSuccess(String successMsg) {
		PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
	}

	@Override
	public void handleCancel() {
		PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_CANCEL);
	}

	@Override
	public void handleFailed() {
		PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
	}

	/**
	 * Back counts as a cancel: the result is reported before the host closes.
	 */
	@Override
	public void handleOnBackPressed() {
		handleCancel();
		handleExit();
	}

	/**
	 * Closes only the web host, not mPaymentActivity.
	 */
	@Override
	public void handleExit() {
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	/**
	 * A null intent or a non-OK result delivers null, which tells the WebView the pick was
	 * cancelled; each callback is cleared after use so it is never answered twice. Every plugin
	 * gets the result whatever the request code.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Uri chosen = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
		if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
			mUploadMessage.onReceiveValue(chosen);
			mUploadMessage = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5
				&& mUploadMessageForAndroid5 != null) {
			// Only one file comes back, so the single Uri is wrapped in a one-element array.
			mUploadMessageForAndroid5.onReceiveValue(chosen == null ? null : new Uri[] { chosen });
			mUploadMessageForAndroid5 = null;
		}
		Iterator pdws = mPDPayPluginInterfaceMaps.keySet().iterator();
		while (pdws.hasNext()) {
			String key = (String) pdws.next();
			PDPayPluginInterface ppi = mPDPayPluginInterfaceMaps.get(key);
			ppi.onActivityResult(mActivity, requestCode, resultCode, data);
		}
	}

	/**
	 * Methods the page calls from JavaScript; each one ends by closing the host activity.
	 */
	public class JSNotify {
		@JavascriptInterface
		public void onCallPaymentSelected(String payType, String extendParams) {
			// A null or empty payType, or a name with no registered plugin, is reported as
			// failure; in every case the page still closes at the end.
			if (payType == null || payType.length() < 1) {
				PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
			} else {
				PDPayPluginInterface payPluginInInterface = PDManager
						.getInstance().getPayPluginInInterface(payType);
				if (payPluginInInterface == null) {
					PDPayCallback
							.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
				} else {
					Bundle bundle = new Bundle();
					// Keys under which the plugin reads the order and the page's extra parameters.
					bundle.putSerializable("pdpayItem", mPdPayItem);
					bundle.putSerializable("pdpayextendparams", extendParams);
					payPluginInInterface.doPay(mPaymentActivity, bundle);
				}
			}
			handleExit();
		}

		@JavascriptInterface
		public void onCallPaymentClose() {
			// Closing from the page is handled the same as the back key: cancel, then finish.
			handleOnBackPressed();
		}

		@JavascriptInterface
		public void onCallPaymentSuccess() {
			// handleSuccess already reports the success result
			handleSuccess("");
			// The host closes only after the result has been reported.
			handleExit();
		}

		@JavascriptInterface
		public void onCallPaymentFail() {
			handleFailed();
			handleExit();
		}
	}

}

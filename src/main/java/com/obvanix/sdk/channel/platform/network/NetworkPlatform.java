/*
 * Builds and sends the SDK's HTTP requests, and every instance method goes through the one shared
 * instance. Most methods pick a URL, usually from the UrlParser singleton, and a NetworkAction
 * tag, set a body or parameters on a NetworkBuilder, and hand the builder to the NetworkCenter
 * singleton to run; results come back through OnNetworkCallBack. The order-creation and
 * recharge-limit requests wrap the caller's callback in adapters. These adapters decode the
 * response, check an MD5-based order signature or a limit count, and forward a simpler result.
 * checkForHttpKey fetches four key fragments and switches UrlParser into key mode. downfile and
 * uploadfile skip NetworkCenter and do blocking HttpURLConnection I/O on the calling thread.
 */
package com.obvanix.sdk.channel.platform.network;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.callback.OnBaseCallBack;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.Request;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.RechargeUtils.GameForbiddenUtils;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.MD5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk网络请求接口实现类
 */
public class NetworkPlatform {
    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this same object.
     */
    private static NetworkPlatform networkPlatform = new NetworkPlatform();
    /**
     * Builds most endpoint URLs. The billing-connect, verify-token and channel-info requests are
     * the exceptions, because they take a complete URL from the caller.
     */
    private UrlParser urlParser;

    /**
     * 私有化构造函数，获取UrlParser实例
     */
    private NetworkPlatform() {
        urlParser = UrlParser.getInstance();
    }

    public static NetworkPlatform getInstance() {
        return networkPlatform;
    }

    /**
     * 取消网络请求
     *
     * @param mOnNetworkCallBack
     */
    public void cancelRequest(OnNetworkCallBack mOnNetworkCallBack) {
        // Both cancelRequest overloads only forward to NetworkCenter, which finds the pending
        // request either by its callback or by its Request object.
        NetworkCenter.getInstance().cancelRequest(mOnNetworkCallBack);
    }

    /**
     * 取消网络请求
     *
     * @param request
     */
    public void cancelRequest(Request request) {
        NetworkCenter.getInstance().cancelRequest(request);
    }

    // --------------------------------------------------------------------------
    // SDK核心类请求接口
    // --------------------------------------------------------------------------

    /**
     * 计费建联接口
     *
     * @param action
     * @param callBack
     */
    public void requestBillingConnect(String action, OnNetworkCallBack callBack) {
        // The caller supplies the full URL, and no body or content type is set, so
        // NetworkBuilder's defaults apply.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.GET_BILLING_CONNECT, action, callBack);
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 计费方式
     *
     * @param callBack
     */
    public void requestBillingKey(OnNetworkCallBack callBack) {
        // Sent with a JSON content type. checkForHttpKey sends this request and reads the code and
        // key fragments from its response.
        String action = urlParser.getGatewayURL("/version/update.json");
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.GET_BILLING_KEY, action, callBack);
        builder.setContentType("application/json");
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * 获取商品计费点列表
     */
    public void requestProductList(OnNetworkCallBack callBack) {
        // No body or content type is set. The NetworkAction tag alone tells NetworkCenter which
        // request this is.
        String action = urlParser.getGatewayURL("/goods/goodslist.json");
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.PRODUCT_LIST, action, callBack);
        NetworkCenter.getInstance().execute(builder);
    }

    /**
     * Pdxv获取参数接口
     *
     * @param callBack
     */
    public void requestPlatformProperty(OnNetworkCallBack callBack, String gameVersion) {
        // Unlike the other endpoints, this URL is built from both a path and the game version
        // passed in by the caller.
        String action = urlParser.getPlatformKeyUrl("/serverconfig/", gameVersion);
        NetworkBuilder builder = new NetworkBuilder(
                NetworkAction.PLATFORM_PROPERTY, action, callBack);
        NetworkCenter.getInstance().execute(builder);
    }

    // 以表单格式提交渠道的绑定信息，不加密
    public void requestVerifyToken(String action, Map<String,String> params , OnNetworkCallBack callBack){

        // Joins the entries as key=value pairs separated by '&', following the map's iteration
        // order. For example, {a:"x y", b:"1"} becomes "a=x+y&b=1", because URLEncoder turns a
        // space into '+'.
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        StringBuilder bodyBuilder = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (bodyBuilder.length() != 0) {
                bodyBuilder.append("&");
            }
            bodyBuilder.append(entry.getKey());
            bodyBuilder.append("=");
            try {
                // If the UTF-8 lookup fails, the exception is only printed. The key and '=' are
                // already appended, so that pair is sent with an empty value.
                bodyBuilder.append(URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        NetworkBuilder builder = new NetworkBuilder(NetworkAction.VERIFY_LOGIN_RESULT, action, callBack);
        builder.setContentType("application/x-www-form-urlencoded");
        String newbody =  bodyBuilder.toString();
        // The finished form string goes through setNoEncrptyBody, matching the comment above this
        // method. The JSON variants below use setPostBody instead.
        builder.setNoEncrptyBody(newbody);
        NetworkCenter.getInstance().execute(builder);
    }

    // 正式版
    public void requestVerifyTokenReal(String action, JSONObject jsonBody , OnNetworkCallBack callBack) {
        // Same URL handling as the form variant, but the JSON object is serialized and sent as a
        // JSON body through setPostBody.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.VERIFY_LOGIN_RESULT_REAL, action, callBack);
        builder.setContentType("application/json");
        builder.setPostBody(jsonBody.toString());
        NetworkCenter.getInstance().execute(builder);
    }


    // 收集渠道信息
    public void requestChannelInfo(String action, JSONObject jsonBody, OnNetworkCallBack callBack) {
        // Same pattern as requestVerifyTokenReal, but tagged GET_CHANNELINFO so NetworkCenter can
        // tell the responses apart.
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.GET_CHANNELINFO, action, callBack);
        builder.setContentType("application/json");
        builder.setPostBody(jsonBody.toString());
        NetworkCenter.getInstance().execute(builder);
    }

	/**
	 * 创建订单,带充值限制
	 * @param gameInfo
	 * @param extJson
	 * @param goodsItem
	 * @param accountid
	 * @param customerAccountId
	 * @param callBack
	 */
	public void requestCreateOrderWithLimit(ChannelGameInfo gameInfo, JSONObject extJson, GoodsItem goodsItem, String accountid, String customerAccountId,
			final OnCreateOrderCallBack callBack) {

		// The body differs from requestCreateOrder only by the added "ext" object and by the
		// endpoint it posts to.
		JSONObject json = new JSONObject();
		final String uid = gameInfo.getGameUid();
		final String push = gameInfo.getPushInfo();
		String channelid = InstanceCore.getConfig().getCmbiAppId();
		try {
			// account_id falls back to the game uid when no separate account id is given. user_id
			// always carries the uid.
			json.put("account_id", accountid == null ? uid : accountid);
			json.put("user_id", uid);
			json.put("goods_id", goodsItem.getGoodsId());
			json.put("goods_register_id", goodsItem.getGoodsRegisterId());
			json.put("goods_number", goodsItem.getGoodsNumber());
			// The price is sent as a string, for example a price of 6 becomes "6". The goods id,
			// register id and number are put as the getters return them.
			json.put("goods_price", String.valueOf(goodsItem.getGoodsPrice()));
			json.put("push_info", push);
			json.put("game_channel", channelid);
			json.put("customparams", customerAccountId);

			json.put("ext", extJson);

			// Role and server fields are added only when non-null, so a player without a selected
			// role or server sends a body without them.
			if (gameInfo.getRoleId() != null) {
				// 角色id
				json.put("role_id", gameInfo.getRoleId());
			}

			if (gameInfo.getGameName() != null) {
				// 角色名
				json.put("role_name", gameInfo.getGameName());
			}

			if (gameInfo.getServerId() != null) {
				// 游戏区服id号
				json.put("group_id", gameInfo.getServerId());
			}

			if (gameInfo.getServerName() != null) {
				// 游戏服务器名称
				json.put("group_name", gameInfo.getServerName());
			}

		} catch (JSONException e) {
			// A JSONException is only logged. The request still goes out with whichever fields
			// were put before the failure.
			PlatformLog.e(e);
		}

		// The current time in milliseconds serves as a request seed. For example, 123456789 gives
		// the query "?timeseed=123456789".
		long timeseed = System.currentTimeMillis();

		String strtimeseed = Long.toString(timeseed);
		// A final copy is needed so the anonymous callback can capture it. Both onSuccess and
		// onFailed hand it back so the caller can match the reply to this request.
		final String timeseed2 = strtimeseed;
		String action = urlParser.getGatewayURL("/order/serverCreateJp.json")
				+ "?timeseed=" + strtimeseed;
		NetworkBuilder builder = new NetworkBuilder(
				NetworkAction.CREATE_ORDER_FROM_SERVER, action,
				new OnNetworkCallBack() {

					@Override
					public void onHandlerResult(Object[] arg0,
                                                HandleStatus arg1, Object arg2) {
						try {
							JSONObject result = null;

							// The raw response text is passed through DesUtil.getPdxvReceiveString
							// before JSON parsing. Any failure in decoding or parsing ends in the
							// catch below and is reported through onFailed.
							String tem = DesUtil.getPdxvReceiveString(arg2
									.toString());

							result = new JSONObject(tem);

                            // A "code" field equal to "0" (compared ignoring case) is reported
                            // through onFailed with the raw response. No signature check happens
                            // in that case.
                            if (result.has("code")){
                                String codestr =  result.getString("code");
                                if (!codestr.isEmpty() && codestr.equalsIgnoreCase("0"))
                                {
                                    callBack.onFailed(arg2.toString(), timeseed2);
                                    return;
                                }
                            }

							// getString throws when order_id is absent. The catch then reports the
							// failure with the raw response.
							String order_id = result.getString("order_id");

							String setOrderSign = null;

							// In this variant orderSign is optional. If it is absent, setOrderSign
							// stays null, the equals call below throws, and the catch reports
							// onFailed.
							if (result.has("orderSign")){
								setOrderSign = result.getString("orderSign");
							}

							// The local signature is MD5(first 10 characters of
							// MD5(uid|order_id|channelId)). For example, uid "u1", order "9" and
							// channel "c" hash "u1|9|c", keep 10 hex characters of that digest,
							// and hash them again.
							String orderStr = uid + '|' + order_id + '|'
									+ InstanceCore.getConfig().getChannelId();
							orderStr = SignUtils.stringToMD5(orderStr);

						// If the first digest comes back empty, the expected signature is "". The
						// server's value must then be the empty string for a match.
						String localOrderSign = !TextUtils.isEmpty(orderStr) ? SignUtils.stringToMD5(orderStr
									.substring(0, 10)) : "";


							// Only an exact string match gives onSuccess with the order id. Any
							// mismatch gives onFailed with the undecoded response text.
							if (setOrderSign.equals(localOrderSign) == false) {
								callBack.onFailed(arg2.toString(), timeseed2);
							} else {
								callBack.onSuccess(order_id, timeseed2);
							}

						} catch (Exception e) {
							PlatformLog.e(e);
							callBack.onFailed(arg2.toString(), timeseed2);
						}
					}

					@Override
					public void onHandlerError(Object[] arg0,
                                               HandleStatus arg1, Object arg2, HandleError arg3) {
						// The error payload may be null, so the literal "null" is sent instead,
						// and the seed is passed back with it.
						callBack.onFailed(arg2 == null ? "null" : arg2
								.toString(), timeseed2);
					}

					@Override
					public void onHandlerFinish(Object[] arg0, HandleStatus arg1) {
						// The finish notification is forwarded unchanged. The caller's onFinish
						// runs whether the request succeeded or failed.
						callBack.onFinish();
					}

				});

		// The body is attached only after the builder and its callback adapter exist. execute then
		// hands both to NetworkCenter together.
		builder.setPostBody(json.toString());
		NetworkCenter.getInstance().execute(builder);

	}

	/**
	 * 创建订单
	 * 
	 * @param callBack
	 */
	public void requestCreateOrder(ChannelGameInfo gameInfo,
                                   GoodsItem goodsItem, String accountid, String customerAccountId,
                                   final OnCreateOrderCallBack callBack) {
		// Builds the same fields as requestCreateOrderWithLimit but without "ext", and posts them
		// to /order/serverCreate.json.
		JSONObject json = new JSONObject();
		final String uid = gameInfo.getGameUid();
		final String push = gameInfo.getPushInfo();
		String channelid = InstanceCore.getConfig().getCmbiAppId();

		try {

			json.put("account_id", accountid == null ? uid : accountid);
			json.put("user_id", uid);
			json.put("goods_id", goodsItem.getGoodsId());
			json.put("goods_register_id", goodsItem.getGoodsRegisterId());
			json.put("goods_number", goodsItem.getGoodsNumber());
			json.put("goods_price", String.valueOf(goodsItem.getGoodsPrice()));
			json.put("push_info", push);
			json.put("game_channel", channelid);
			json.put("customparams", customerAccountId);

			if (gameInfo.getRoleId() != null) {
				// 角色id
				json.put("role_id", gameInfo.getRoleId());
			}

			if (gameInfo.getGameName() != null) {
				// 角色名
				json.put("role_name", gameInfo.getGameName());
			}

			if (gameInfo.getServerId() != null) {
				// 游戏区服id号
				json.put("group_id", gameInfo.getServerId());
			}

			if (gameInfo.getServerName() != null) {
				// 游戏服务器名称
				json.put("group_name", gameInfo.getServerName());
			}

		} catch (JSONException e) {
			PlatformLog.e(e);
		}

		long timeseed = System.currentTimeMillis();

		String strtimeseed = Long.toString(timeseed);
		final String timeseed2 = strtimeseed;
		String action = urlParser.getGatewayURL("/order/serverCreate.json")
				+ "?timeseed=" + strtimeseed;
		// Logs the full order URL, including the timeseed query.
		PlatformLog.d("支付请求地址为：" + action);
		NetworkBuilder builder = new NetworkBuilder(
				NetworkAction.CREATE_ORDER_FROM_SERVER, action,
				new OnNetworkCallBack() {

					@Override
					public void onHandlerResult(Object[] arg0,
                                                HandleStatus arg1, Object arg2) {
						try {
							JSONObject result = null;

							String tem = DesUtil.getPdxvReceiveString(arg2
									.toString());

							result = new JSONObject(tem);

							// Here order_id and orderSign are both required and read before the
							// code check. A reply missing either fails through the catch, even
							// when it carries code "0".
							String order_id = result.getString("order_id");
							String setOrderSign = result.getString("orderSign");

                            if (result.has("code")){
                                String codestr =  result.getString("code");
                                if (!codestr.isEmpty() && codestr.equalsIgnoreCase("0"))
                                {
                                    callBack.onFailed(arg2.toString(), timeseed2);
                                    return;
                                }
                            }


							// Same signature rule as the limited variant: MD5 of
							// uid|order_id|channelId, cut to 10 characters, then hashed again.
							String orderStr = uid + '|' + order_id + '|'
									+ InstanceCore.getConfig().getChannelId();
							orderStr = SignUtils.stringToMD5(orderStr);


						String localOrderSign = !TextUtils.isEmpty(orderStr) ? SignUtils.stringToMD5(orderStr.substring(0, 10)) : "";

							if (setOrderSign.equals(localOrderSign) == false) {
								callBack.onFailed(arg2.toString(), timeseed2);
							} else {
								callBack.onSuccess(order_id, timeseed2);
							}

						} catch (Exception e) {
							PlatformLog.e(e);
							callBack.onFailed(arg2.toString(), timeseed2);
						}
					}

					@Override
					public void onHandlerError(Object[] arg0,
                                               HandleStatus arg1, Object arg2, HandleError arg3) {
						callBack.onFailed(arg2 == null ? "null" : arg2
								.toString(), timeseed2);
					}

					@Override
					public void onHandlerFinish(Object[] arg0, HandleStatus arg1) {
						callBack.onFinish();
					}

				});

		builder.setPostBody(json.toString());
		NetworkCenter.getInstance().execute(builder);

	}
	
	/**
	 * 检测兑换限制
	 *
	 * @param gameInfo
	 * @param activity
	 * @param callBack
	 */
	public void requestGameLimit(ChannelGameInfo gameInfo,
			final Activity activity, final OnBaseCallBack callBack) {
		// Asks the server whether the player has recharges to settle. When the server reports any,
		// it shows the forbidden flow on the given activity.
		JSONObject json = new JSONObject();
		String uid;
		// An empty or null game uid is replaced by "NoneUid". The request and event logs therefore
		// always carry a non-empty user id.
		if (TextUtils.isEmpty(gameInfo.getGameUid())) {
			uid = "NoneUid";
		} else {
			uid = gameInfo.getGameUid();
		}
		final String push = gameInfo.getPushInfo();
		String channelid = InstanceCore.getConfig().getCmbiAppId();
		try {
			json.put("user_id", uid);
			json.put("push_info", push);
			json.put("game_channel", channelid);

			if (gameInfo.getRoleId() != null) {
				// 角色id
				json.put("role_id", gameInfo.getRoleId());
			}

			if (gameInfo.getGameName() != null) {
				// 角色名
				json.put("role_name", gameInfo.getGameName());
			}

			if (gameInfo.getServerId() != null) {
				// 游戏区服id号
				json.put("group_id", gameInfo.getServerId());
			}

			if (gameInfo.getServerName() != null) {
				// 游戏服务器名称
				json.put("group_name", gameInfo.getServerName());
			}

		} catch (JSONException e) {
			PlatformLog.e(e);
		}

		long timeseed = System.currentTimeMillis();

		String strtimeseed = Long.toString(timeseed);
		String action = urlParser.getGatewayURL("/order/orderPayback.json")
				+ "?timeseed=" + strtimeseed;

		PlatformLog.d("补单：" + action);

        // An event log is written before the request and another on success or error. Each one
        // carries the same uid.
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "968", uid);
		// A final copy of uid, so the callback can log with it.
		final String uid2 = uid;

		NetworkBuilder builder = new NetworkBuilder(NetworkAction.PAY_LIMIT,
				action, new OnNetworkCallBack() {

					@Override
					public void onHandlerResult(Object[] arg0,
                                                HandleStatus arg1, Object arg2) {
						try {

							JSONObject result = null;
							String tem = DesUtil.getPdxvReceiveString(arg2
									.toString());
							result = new JSONObject(tem);
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "969", uid2);
							PlatformLog.d("res:" + result.toString());
							// optInt returns 0 when "total" is missing or not numeric, so such a
							// reply counts as having no limit.
							int total = result.optInt("total");
							String msg = result.optString("msg");
							JSONArray data = result.optJSONArray("data");

							PlatformLog.d("get total[" + total + "]");

							// Any positive total passes the server's msg and data array to
							// GameForbiddenUtils on the activity given to this method.
							if (total > 0) {
								PlatformLog.d("do recharge start");
								GameForbiddenUtils.getInstance().doForbidden(
										activity, msg, data);
							} else {
								PlatformLog
										.d("don't need show forbidden");
							}
							// After a successful parse, onSuccess is called whatever the total.
							// The count is passed so the caller can tell the two cases apart.
							callBack.onSuccess("补缴成功", total);
						} catch (Exception e) {
							PlatformLog.e(e);
							callBack.onFailed("补缴失败");
						}
					}

					@Override
					public void onHandlerError(Object[] arg0,
                                               HandleStatus arg1, Object arg2, HandleError arg3) {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "970", uid2);
						// Every transport error gives the same fixed failure message. The error
						// details are not passed on.
						callBack.onFailed("补缴失败");
					}

					@Override
					public void onHandlerFinish(Object[] arg0, HandleStatus arg1) {
						callBack.onFinish();
					}

				});

		builder.setPostBody(json.toString());
		NetworkCenter.getInstance().execute(builder);

	}

	/**
	 * 远程验证渠道订单
	 */
	public void requestVerifyOrder(String orderNo, GoodsItem goodsItem,
                                   OnNetworkCallBack callBack) {
		// The game uid comes from InstanceCore's current game info, not from a parameter.
		String action = urlParser.getGatewayURL("/order/verify.json");
		NetworkBuilder builder = new NetworkBuilder(NetworkAction.VERIFY_ORDER,
				action, callBack);

		ChannelGameInfo gameInfo = InstanceCore.getGameInfo();

		String uid = gameInfo.getGameUid();
		String price = String.valueOf(goodsItem.getGoodsPrice());

		String token = null;

		try {
			JSONObject json = new JSONObject();
			json.put("orderId", orderNo);
			json.put("goodsPrice", price);
			json.put("goodsRegisterId", goodsItem.getGoodsRegisterId());
			// The receipt is the Base64 form of {orderId, goodsPrice, goodsRegisterId}. Android's
			// Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
			final byte[] encodedds = Base64.encode(json.toString().getBytes(),
					Base64.DEFAULT);
			token = new String(encodedds);

		} catch (Exception e) {
			PlatformLog.e(e);
		}

		// If building the receipt failed, token is still null. Putting a null value into an
		// org.json object leaves the key out, so "receipt" is omitted.
		JSONObject json = new JSONObject();
		try {
			json.put("account_id", uid);
			json.put("user_id", uid);
			json.put("goods_register_id", goodsItem.getGoodsRegisterId());
			json.put("receipt", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		builder.setPostBody(json.toString());
		NetworkCenter.getInstance().execute(builder);
	}

	/**
	 * 支付成功通知服务器
	 * 
	 * @param jsons
	 *            渠道返回的数据
	 * @param opType
	 *            支付结果值
	 * @param callBack
	 */
	public void requestNotify(JSONObject jsons, int opType,
                              OnNetworkCallBack callBack) {
		// Wraps the channel's payment data as "data" and the result value as "opType" in one JSON
		// body.
		String action = urlParser.getGatewayURL("/order/payNotify.json");
		NetworkBuilder builder = new NetworkBuilder(NetworkAction.PAY_NOTIFY,
				action, callBack);

		JSONObject json = new JSONObject();
		try {
			json.put("opType", opType);
			json.put("data", jsons);
		} catch (Exception e) {
			PlatformLog.e(e);
		}

		builder.setPostBody(json.toString());
		NetworkCenter.getInstance().execute(builder);
	}

    /**
     * Static, and synchronous up to the point where the key request is handed to NetworkCenter. A
     * null listener makes it return without doing anything.
     */
    public static void checkForHttpKey( final  PdHttpKeyInterface m_PdHttpKeyInterface){

            if (m_PdHttpKeyInterface == null){
                return ;
            }

			PlatformLog.d("checkForHttpKey() -> start");

            // When FWLUtil already holds a key, no request is made. onHandlerFinish is called
            // straight away.
            if (FWLUtil.isKeySet() == false) {

				NetworkPlatform.getInstance().requestBillingKey(new OnNetworkCallBack<String, String>() {

					@Override
					public void onHandlerResult(Object[] arg0, HandleStatus arg1, String arg2) {

						// The listener is notified before the response is checked. An empty reply
						// or a non-positive code still counts as a result, but key mode is not
						// entered.
						m_PdHttpKeyInterface.onHandlerResult();

						if (TextUtils.isEmpty(arg2)) {
							PlatformLog.e("onHandlerResult empty");
						} else {
							// Four slots for the key fragments, filled in sorted key order.
							String key[] = {
									"",
									"",
									"",
									"",
							};

		                    try {
								JSONObject json = new JSONObject(arg2);

								// getInt throws when "code" is missing or not an integer. The
								// catch below then only logs the error.
								final int code = json.getInt("code");
								if (code <= 0){
									PlatformLog.e("requestBillingKey code no match ,do not in key mode");
                                    return;
								}

								// 除code外的字段按key排序后依次作为密钥片段
								Iterator<String> iterator = json.keys();
								// The TreeMap sorts the field names, so fragment order is
								// alphabetical by name, not the order of the response. For
								// example, fields b, a, d, c fill slots in the order a, b, c, d.
								SortedMap<String, String> jsonValueMap = new TreeMap<>();
								while (iterator.hasNext()) {
									String key1 = iterator.next();
									jsonValueMap.put(key1, json.optString(key1));
								}
								if (jsonValueMap.containsKey("code")) {
									jsonValueMap.remove("code");
								}
								int i = 0;
								Iterator<String> iterator1 = jsonValueMap.keySet().iterator();
								while (iterator1.hasNext()) {
									String key2 = iterator1.next();
									// Exactly four non-code fields fit. A fifth would write past
									// the array, and the catch would only log the resulting
									// exception.
									key[i] = jsonValueMap.get(key2);
									i++;
								}

								// Fewer than four fragments leave the key unset and key mode
								// unchanged.
								if (i == 4) {

									PlatformLog.d("getHttpKey success");
									// Only the first digit of the code is passed on. For example,
									// code 25 gives '2'.
									char v1 = String.valueOf(code).charAt(0);

									FWLUtil.getHttpKey(key[0], key[1], key[2], key[3], v1);

									// 改为key模式，改变一下配置
                                    UrlParser.setPdKeyMode(1);
								}

							} catch (Exception e) {
								e.printStackTrace();
								PlatformLog.e("get Json error");
							}
						}

					}

					@Override
					public void onHandlerError(Object[] arg0, HandleStatus arg1, String arg2,
                                               HandleError arg3) {

                        m_PdHttpKeyInterface.onHandlerError();
					}

					@Override
					public void onHandlerFinish(Object[] arg0, HandleStatus arg1) {
                        m_PdHttpKeyInterface.onHandlerFinish();
					}

				});
			} else {
                m_PdHttpKeyInterface.onHandlerFinish();
			}
			PlatformLog.d("checkForHttpKey() -> finish");
	}

	/**
	 * 查询余额
	 */
	public void requestYYBBenfit(JSONObject jsons, OnNetworkCallBack callBack) {
		// Same wrapping as requestNotify, with the caller's JSON under "data" and no opType.
		String action = urlParser
				.getGatewayURL("/order/getBalance.json");
		NetworkBuilder builder = new NetworkBuilder(
				NetworkAction.PAY_YYBBENFIT, action, callBack);

		JSONObject json = new JSONObject();
		try {
			json.put("data", jsons);
		} catch (Exception e) {
			PlatformLog.e(e);
		}

		builder.setPostBody(json.toString());
		NetworkCenter.getInstance().execute(builder);

	}

	/**
	 * 根据中间层HW验证token
	 */
	public void requestHWAuth(JSONObject json, OnNetworkCallBack callBack) {
		// The caller's JSON is posted as it is, with no extra fields added.
		String action = urlParser.getGatewayURL("/cs/verify.json");
		NetworkBuilder builder = new NetworkBuilder(NetworkAction.HW_AUTH,
				action, callBack);
		builder.setPostBody(json.toString());
		NetworkCenter.getInstance().execute(builder);
	}

	/**
	 * 登录客服系统
	 * 
	 * @param json
	 * @param callBack
	 */
	public void requestCustomerServiceLogin(JSONObject json,
                                            OnNetworkCallBack callBack) {

		// The URL comes from the customer-service host rather than the gateway. The body goes
		// through setNoEncrptyBody instead of setPostBody.
		final String action = urlParser
				.getCustomerServiceHost("/activity/im/connect.do");

		final NetworkBuilder request = new NetworkBuilder(NetworkAction.CUSTOMER_SERVICE_LOGIN, action, callBack);
		request.setNoEncrptyBody(json.toString());

		NetworkCenter.getInstance().execute(request);
	}

	/**
	 * 获取购买历史
	 * 
	 * @param page_no
	 * @param page_size
	 * @param callBack
	 */
	public void requestBuyHistory(int page_no, int page_size,
                                  OnNetworkCallBack callBack) {
		String action = urlParser.getGatewayURL("/order/query.json");
		NetworkBuilder builder = new NetworkBuilder(NetworkAction.ORDER_LIST,
				action, callBack);

		// A LinkedHashMap keeps the parameters in insertion order for setSpellParams. The status
		// is sent as an empty string.
		Map<String, Object> params = new LinkedHashMap<>();
		ChannelGameInfo gameInfo = InstanceCore.getGameInfo();

		String uid = gameInfo.getGameUid();
		params.put("user_id", uid);
		params.put("page_no", String.valueOf(page_no));
		params.put("page_size", String.valueOf(page_size));
		params.put("status", "");

		builder.setSpellParams(params);
		NetworkCenter.getInstance().execute(builder);
	}

	/**
	 * 获取服列表
	 */
	public void requestHost(OnNetworkCallBack callBack) {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("app_version", InstanceCore.getConfig().getAppVersionName());
		// The time is formatted in the device's default time zone as 14 digits, from year down to
		// seconds.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		params.put("time", str);

		params.put("os", "android");
		String action = urlParser.getGatewayURL("/serverlist/query.json");
		NetworkBuilder builder = new NetworkBuilder(NetworkAction.HOST, action,
				callBack);

		builder.setSpellParams(params);

		NetworkCenter.getInstance().execute(builder);

	}

	/**
	 * 获取首屏接口
	 */

	public void requestFirstScreen(OnNetworkCallBack callBack) {
		// The body is an empty object, so "{}" is sent. The only inputs are the location and the
		// extra pair in the query string.
		JSONObject json = new JSONObject();
		String appKey = InstanceCore.getConfig().getAppKey();
		String channel = InstanceCore.getConfig().getChannelId();
		String location = "86";

		String action = urlParser.getGatewayURL("/screen/show.json")
				+ "?location=" + location + "&1=1";
		NetworkBuilder builder = new NetworkBuilder(
				NetworkAction.GET_FIRST_SCREEN, action, callBack);
		builder.setNoEncrptyBody(json.toString());
		NetworkCenter.getInstance().execute(builder);
	}

	/**
	 * 检测是否有新版本
	 */
	public void requestNewClientVersion(String app_version,
                                        OnNetworkCallBack callBack) {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("app_version", app_version);
		String action = urlParser.getGatewayURL("/version/getNewVersion.json");
		NetworkBuilder builder = new NetworkBuilder(
				NetworkAction.GET_NEW_VERSION, action, callBack);

		builder.setSpellParams(params);

		NetworkCenter.getInstance().execute(builder);
	}

	/**
	 * 获取红点
	 * @param nodeId
	 * @param callBack
	 */
	public void requestNoticeNode(String nodeId, OnNetworkCallBack callBack) {

		String action = urlParser.getNoticeServiceUrl("/notice-service/red/notice/singleNode.do");
		NetworkBuilder builder = new NetworkBuilder(
				NetworkAction.GET_NOTICENODE, action, callBack);

		JSONObject json = new JSONObject();
		try {
			json.put("appKey", InstanceCore.getConfig().getAppKey());
			json.put("userId", InstanceCore.getGameInfo().getGameUid());
			json.put("roleId", InstanceCore.getGameInfo().getRoleId());
			json.put("serverId", InstanceCore.getGameInfo().getServerId());
			json.put("vip", InstanceCore.getGameInfo().getVipLevel());
			// parseInt throws on a null or non-numeric role level. The catch then reports FAILED
			// for this node and returns before any request is sent.
			json.put("level", Integer.parseInt(InstanceCore.getGameInfo().getRoleLevel()));
			json.put("nodeId", nodeId);
		}catch (Exception e){
			PlatformLog.e("requestNoticeNode get json error !");
			PlatformLog.e(json.toString());
			PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", nodeId);
			return;
		}

		builder.setContentType("application/json");
		builder.setNoEncrptyBody(json.toString());
		NetworkCenter.getInstance().execute(builder);

	}

	/**
	 * 下载
	 * @param url
	 * @param fileName
	 * @param callBack
	 */
	public void downfile(Activity activity, String url, final String fileName,
			Map<String, String> paramsMap, OnNetworkCallBack callBack) {
		try {
			// Runs blocking network and file I/O on the calling thread. The activity and paramsMap
			// arguments are not read.
			URL httpurl = new URL(url);
			HttpURLConnection huc = (HttpURLConnection) httpurl
					.openConnection();
			huc.setRequestProperty("Charset", "UTF-8");
			huc.connect();
			// getContentLength returns -1 when the server sends no length. The value is only
			// printed.
			int file_length = huc.getContentLength();
			System.out.println("file length---->" + file_length);
			httpurl.openConnection();

			BufferedInputStream bis = null;
			OutputStream os = null;
			try {
				bis = new BufferedInputStream(
						huc.getInputStream());

				File tempFile = new File(fileName);
				// Creates missing parent directories, so a path such as a/b/f.zip can be written
				// even when a/b does not exist yet.
				if (!tempFile.getParentFile().exists()) {
					tempFile.getParentFile().mkdirs();
				}

				os = new FileOutputStream(tempFile);

				int len = 0;
				byte[] arr = new byte[1024];
				// Copies the response in 1 KB chunks until read returns -1.
				while ((len = bis.read(arr)) != -1) {
					os.write(arr, 0, len);
				}
			} finally {
				// The nested finally blocks close the input, then the output, then disconnect.
				// Each step still runs if an earlier close throws.
				try {
					if (bis != null) {
						bis.close();
					}
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} finally {
						huc.disconnect();
					}
				}
			}

			if (callBack != null) {
				// On success the callback gets null status arguments and the file path as its
				// result.
				callBack.onHandlerResult(null, null, fileName.toString());
			}
		} catch (MalformedURLException e) {// 处理异常
			e.printStackTrace();
			if (callBack != null) {
				callBack.onHandlerError(null, null, e.getMessage(), null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (callBack != null) {
				callBack.onHandlerError(null, null, e.getMessage(), null);
			}
		}
	}

	/**
	 * 获取上传文件签名
	 * @param s1
	 * @param s2
	 * @return
	 */
	public String getuploadSign(String s1, String s2) {
		String sdktocken_uuid = "YOUR_UPLOAD_SIGN_SALT";
		// The signature is MD5 over MD5(s1+s2) with a fixed salt appended. uploadfile calls it
		// with the app key and the multipart boundary.
		final String filestr1 = MD5Utils.getMD5String(s1 + s2);
		return MD5Utils.getMD5String(filestr1 + sdktocken_uuid);
	}

	/**
	 * 上传
	 * @param activity
	 * @param filemap
	 * @param paramsMap
	 * @param callback
     */
	public void uploadfile(Activity activity, Map<String, File> filemap,
                           Map<String, String> paramsMap, OnNetworkCallBack callback) {

		// Header names and values for the multipart request. The header names are what the upload
		// server reads.
		final String socketTimeout = "connection";
		final String socketTimeout_value = "keep-alive";
		final String Charsert = "Charsert";
		final String utf8 = "UTF-8";
		final String Content_type = "Content-Type";
		final String multipart_form_data = "multipart/form-data;boundary=";
		final String appkey = "appkey";
		final String channelname = "channelId";
		final String sdkVersion = "sdkVersion";
		final String gameVersion = "gameVersion";
		final String deviceid = "deviceId";
		final String packageNameStr = "packageName";
		final String tag = "tag";
		final String sign = "sign";

		HttpURLConnection httpurlconnection = null;
		DataOutputStream dos = null;
		try {
			// A random UUID is the multipart boundary. It is also sent as the "tag" header and
			// signed, so the server can check the signature against the same value.
			String BOUNDARY = UUID.randomUUID().toString();
			URL url = new URL(urlParser.getVoiceUploadUrl());
			httpurlconnection = (HttpURLConnection) url
					.openConnection();

			// 设置超时时间
			httpurlconnection.setConnectTimeout(60 * 1000);
			// 允许Input、Output，不使用Cache
			httpurlconnection.setDoInput(true);
			httpurlconnection.setDoOutput(true);
			httpurlconnection.setUseCaches(false);

			// 设置传送的method=POST
			httpurlconnection.setRequestMethod("POST");
			// 设置连接
			httpurlconnection.setRequestProperty(socketTimeout,
					socketTimeout_value); // 设置是否使用长连接
			httpurlconnection.setRequestProperty(Charsert, utf8);
			httpurlconnection.setRequestProperty(Content_type,
					multipart_form_data + BOUNDARY);

			httpurlconnection.addRequestProperty(appkey, InstanceCore
					.getConfig().getAppKey());
			httpurlconnection.addRequestProperty(channelname, InstanceCore
					.getConfig().getChannelId());

			httpurlconnection.addRequestProperty(sdkVersion, InstanceCore
					.getConfig().getSdkVersionName());
			httpurlconnection.addRequestProperty(gameVersion, InstanceCore
					.getConfig().getAppVersionName());

			// The device id is sent only as its MD5 hash.
			final String deviceStr = InstanceCore.getConfig().getDeviceId();
			httpurlconnection.addRequestProperty(deviceid,
					SignUtils.stringToMD5(deviceStr));

			final String packageNameStr1 = activity.getPackageName();
			httpurlconnection.addRequestProperty(packageNameStr, packageNameStr1);

			httpurlconnection.addRequestProperty(tag, BOUNDARY);
			httpurlconnection.addRequestProperty(sign,
					getuploadSign(InstanceCore.getConfig().getAppKey(),BOUNDARY));

			StringBuilder sb = new StringBuilder();
			/**
			 * 上传文件 form表单
			 */
			dos = new DataOutputStream(
					httpurlconnection.getOutputStream());

			// Each text parameter becomes a part of the form "--BOUNDARY", then the
			// Content-Disposition, type and encoding lines, a blank line, and the value. All
			// parameter parts are written as one block.
			if (paramsMap != null) {// 上传参数
				for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n");
					sb.append("Content-Type: text/plain; charset=" + utf8
							+ "\r\n");
					sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
					sb.append("\r\n");
					sb.append(entry.getValue());
					sb.append("\r\n");
				}
				dos.write(sb.toString().getBytes());
			}
			if (filemap != null) {// 文件
				// Every file goes under the form field name "file", with the map key as its
				// filename and a zip content type.
				for (Map.Entry<String, File> entryfile : filemap.entrySet()) {
					StringBuilder sb2 = new StringBuilder();
					sb2.append("Content-Disposition: form-data; name=\"" + "file"
							+ "\"; filename=\"" + entryfile.getKey() + "\"\r\n");

					sb2.append("Content-Type: application/zip; charset=" + utf8
							+ "\r\n");
					sb2.append("\r\n");
					dos.write(("--" + BOUNDARY + "\r\n").getBytes());
					dos.write(sb2.toString().getBytes());

					// The file is streamed in 1 KB chunks. The finally closes it even when a write
					// to the connection fails.
					InputStream is = new FileInputStream(entryfile.getValue());
					try {
						byte[] bytes = new byte[1024];
						int len = 0;
						while ((len = is.read(bytes)) != -1) {
							dos.write(bytes, 0, len);
						}
					} finally {
						is.close();
					}
					dos.write("\r\n".getBytes());
				}

			}
			// The closing boundary "--BOUNDARY--" ends the multipart body and must come after the
			// last part.
			byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
			dos.write(end_data);
			dos.flush();
			/**
			 * 获取响应码 200=成功 当响应成功，获取响应的流
			 */
			InputStream is = httpurlconnection.getInputStream();
			InputStreamReader isReader = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(isReader);
			StringBuffer resultBuffer = new StringBuffer();
			String tempLine;
			// The input stream is opened before the status is read. HttpURLConnection throws for
			// statuses of 400 and above, so those reach the catch. Other non-200 codes give
			// "not200".
			if (httpurlconnection.getResponseCode() == 200) {
				while ((tempLine = bufferedReader.readLine()) != null) {
					resultBuffer.append(tempLine);
				}
			} else {
				resultBuffer.append("not200");
			}

			dos.close();
			httpurlconnection.disconnect();
			// On success the callback gets null status arguments and either the response text or
			// "not200".
			if (callback != null) {
				callback.onHandlerResult(null, null, resultBuffer.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onHandlerError(null, null, e.getMessage(), null);
			}
		} finally {
			// The finally closes the stream and disconnects on every path, including after an
			// exception.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpurlconnection != null) {
				httpurlconnection.disconnect();
			}
		}
	}
}

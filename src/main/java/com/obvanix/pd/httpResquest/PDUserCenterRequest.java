/*
 * Static helpers that send user-account requests for the user centre: fetching profile info,
 * binding or rebinding a phone or email, sending a change-email mail, changing a password, and
 * asking whether to show a pop-up. Each call first checks connectivity. On success it builds a map
 * of string form fields and passes it to the inherited PDDoPost, with a URL built by
 * PDHttpContants.getAccountDomain. The pop-up check is the exception: it forwards the caller's own
 * params through PDDoGet on the user-centre domain. Nothing is stored between calls, so methods
 * can be called in any order.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and no fields. Each method's outcome reaches the caller only through
 * the listener it was given, never through a return value.
 */
public class PDUserCenterRequest extends PDHttpBase {

	
	/**
	 * 用户中心
	 *@param	context
	 *@param	token
	 *@param	listener
	 */	
	public static void PDGetUserCenterInfo (final Context context, final String token,final String userid,final OnRequestListener<HttpMoudleBase> listener)
	{
		// 检测当前网络状态
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			PDLog.e("网络未连接，请检查网络连接");
			PDPopMsg.showMsg(context,
					context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
			// 404 here is not an HTTP status. Every local failure in this class (no network, no
			// device id, map build failure) reports the same code with an empty message and null
			// data. A caller therefore cannot tell these cases apart by the code alone.
			listener.onFailed(404, "", null);
			// Returning here means no request is queued, so the listener gets exactly one callback
			// for this call.
			return;
		}

		// 组装参数
		Map<String, String> map = new HashMap<String, String>();
		// Of the POST methods, only the profile request sends a device id. It is read before the
		// map is filled so the request can be refused early.
		String deviceId = SystemUtils.getDeviceId(context);
		// An empty device id aborts with the same toast-then-onFailed(404) pattern used for the
		// connectivity check. The failure is shown to the user as well as reported to the
		// listener.
		if (deviceId.isEmpty())
		{
			PDLog.e("获取设备信息错误，设备不能获取");
			PDPopMsg.showMsg(context,
					context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
			listener.onFailed(404, "", null);
			return;
		}
		try
		{
			map.put("token", token);
			map.put("userid", userid);
			// Keys are the exact form field names the server receives. Note "device" here versus
			// "userid" and "token", which are shared with the other requests.
			map.put("device", deviceId);
		}
		catch (Exception e)
		{
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			PDPopMsg.showMsg(context,
					context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
			// The toast is shown before onFailed, so a listener that shows its own error will give
			// the user two messages.
			listener.onFailed(404, "", null);
			return;
		}

		// The listener is handed straight to PDDoPost. Success and network-level failure are
		// delivered by PDHttpBase, not by this method.
		PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_GET_INFO_URL), map, listener);
	}
	
	
	
	
	/**
	 * 获取换绑手机验证码
	 *@param	context
	 *@param	mobile
	 *@param	token
	 *@param	listener
	 */	
		public static void PDGetReBindPhoneCode (final Context context, final String mobile,final String token,final String userid,final OnRequestListener<HttpMoudleBase> listener)
		{
			// 检测当前网络状态
			if (!NetWorkUtils.isNetworkConnected(context))
			{
				PDLog.e("网络未连接，请检查网络连接");
				PDPopMsg.showMsg(context,
						context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
				listener.onFailed(404, "", null);
				return;
			}

			// 组装参数
			Map<String, String> map = new HashMap<String, String>();
			try
			{
				// HashMap accepts null values, so a null mobile, token or userid is put as-is
				// without any check here.
				map.put("mobile", mobile);
				map.put("token", token);
				map.put("userid", userid);
			}
			catch (Exception e)
			{
				PDLog.e("组装postbody失败 Exception＝");
				PDLog.e(e);
				PDPopMsg.showMsg(context,
						context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
				listener.onFailed(404, "", null);
				return;
			}

			// Same pattern as the profile request, but no device id is required or sent.
			PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_PHONE_CODE_URL), map, listener);
		}
		
		
		/**
		 * 换绑手机
		 *@param	context
		 *@param	mobile
		 *@param	code
		 *@param	token
		 *@param	listener
		 */	
		public static void PDReBindPhone (final Context context, final String mobile,final String code,final String token,final String userid,final OnRequestListener<HttpMoudleBase> listener)
		{
			// 检测当前网络状态
			if (!NetWorkUtils.isNetworkConnected(context))
			{
				PDLog.e("网络未连接，请检查网络连接");
				PDPopMsg.showMsg(context,
						context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
				listener.onFailed(404, "", null);
				return;
			}

			// 组装参数
			Map<String, String> map = new HashMap<String, String>();
			try
			{
				map.put("mobile", mobile);
				map.put("token", token);
				// The rebind request carries the same mobile, token and userid fields as the code
				// request, plus the "code" field.
				map.put("code", code);
				map.put("userid", userid);
			}
			catch (Exception e)
			{
				PDLog.e("组装postbody失败 Exception＝");
				PDLog.e(e);
				PDPopMsg.showMsg(context,
						context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
				listener.onFailed(404, "", null);
				return;
			}

			// Only the URL constant differs from the code request's endpoint; the field set is
			// shared apart from "code".
			PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_PHONE_URL), map, listener);
		}
		
		
		/**
		 * 绑定手机 获取验证码
		 *@param	context
		 *@param	mobile
		 *@param	token
		 *@param	listener
		 */	
			public static void PDGetBindPhoneCode (final Context context, final String mobile,final String token,final String userid,final OnRequestListener<HttpMoudleBase> listener)
			{
				// 检测当前网络状态
				if (!NetWorkUtils.isNetworkConnected(context))
				{
					PDLog.e("网络未连接，请检查网络连接");
					PDPopMsg.showMsg(context,
							context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
					listener.onFailed(404, "", null);
					return;
				}

				// 组装参数
				Map<String, String> map = new HashMap<String, String>();
				try
				{
					map.put("mobile", mobile);
					map.put("token", token);
					map.put("userid", userid);
				}
				catch (Exception e)
				{
					PDLog.e("组装postbody失败 Exception＝");
					PDLog.e(e);
					PDPopMsg.showMsg(context,
							context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
					listener.onFailed(404, "", null);
					return;
				}

				// Bind and rebind code requests send identical fields. The endpoint constant alone
				// selects which flow the server runs.
				PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_PHONE_CODE_URL), map, listener);
			}
			
			
			/**
			 * 绑定手机
			 *@param	context
			 *@param	mobile
			 *@param	code
			 *@param	token
			 *@param	listener
			 */	
			public static void PDBindPhone (final Context context, final String mobile,final String code,final String token,final String userid, final String password,final OnRequestListener<HttpMoudleBase> listener)
			{
				// 检测当前网络状态
				if (!NetWorkUtils.isNetworkConnected(context))
				{
					PDLog.e("网络未连接，请检查网络连接");
					PDPopMsg.showMsg(context,
							context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
					listener.onFailed(404, "", null);
					return;
				}

				// 组装参数
				Map<String, String> map = new HashMap<String, String>();
				try
				{
					map.put("mobile", mobile);
					map.put("token", token);
					map.put("code", code);
					map.put("userid", userid);
					// Only the MD5 digest of the password is put into the map. If getMd5Digest
					// throws, the catch block reports the failure through the listener instead of
					// sending a partial form.
					map.put("password", PDEncryptionUtils.getMd5Digest(password));
				}
				catch (Exception e)
				{
					PDLog.e("组装postbody失败 Exception＝");
					PDLog.e(e);
					PDPopMsg.showMsg(context,
							context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
					listener.onFailed(404, "", null);
					return;
				}

				// The form carries five fields here, the most of any POST in this class, because
				// binding also sets a password.
				PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_PHONE_URL), map, listener);
			}
			
			/**
			 * 绑定邮箱
			 *@param	context
			 *@param	email
			 *@param	token
			 *@param	listener
			 */	
				public static void PDBindEmail (final Context context, final String email,final String token,final String userid,String password,final OnRequestListener<HttpMoudleBase> listener)
				{
					// 检测当前网络状态
					if (!NetWorkUtils.isNetworkConnected(context))
					{
						PDLog.e("网络未连接，请检查网络连接");
						PDPopMsg.showMsg(context,
								context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
						listener.onFailed(404, "", null);
						return;
					}

					// 组装参数
					Map<String, String> map = new HashMap<String, String>();
					try
					{
						map.put("email", email);
						map.put("token", token);
						map.put("userid", userid);
						// As with phone binding, the password is replaced by its MD5 digest. Any
						// exception from hashing routes to the shared 404 failure path.
						map.put("password", PDEncryptionUtils.getMd5Digest(password));
					}
					catch (Exception e)
					{
						PDLog.e("组装postbody失败 Exception＝");
						PDLog.e(e);
						PDPopMsg.showMsg(context,
								context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
						listener.onFailed(404, "", null);
						return;
					}

					// Email binding sends no "code" field, unlike phone binding.
					PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_BIND_EMAIL_URL), map, listener);
				}
			
			
	
			/**
			 * 换绑邮箱
			 *@param	context
			 *@param	email
			 *@param	token
			 *@param	listener
			 */	
				public static void PDReBindEmail (final Context context, final String email,final String token,final String userid,final OnRequestListener<HttpMoudleBase> listener)
				{
					// 检测当前网络状态
					if (!NetWorkUtils.isNetworkConnected(context))
					{
						PDLog.e("网络未连接，请检查网络连接");
						PDPopMsg.showMsg(context,
								context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
						listener.onFailed(404, "", null);
						return;
					}

					// 组装参数
					Map<String, String> map = new HashMap<String, String>();
					try
					{
						// Rebinding email sends the same three fields as the send-email request
						// below. The two differ only in the endpoint constant.
						map.put("email", email);
						map.put("token", token);
						map.put("userid", userid);
					}
					catch (Exception e)
					{
						PDLog.e("组装postbody失败 Exception＝");
						PDLog.e(e);
						PDPopMsg.showMsg(context,
								context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
						listener.onFailed(404, "", null);
						return;
					}

					PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_REBIND_EMAIL_URL), map, listener);
				}
				
				
				/**
				 * 修改邮箱发送邮件
				 *@param	context
				 *@param	email
				 *@param	token
				 *@param	listener
				 */	
				public static void PDSendEmail (final Context context, final String email,final String token, final String userId, final OnRequestListener<HttpMoudleBase> listener)
				{
					// 检测当前网络状态
					if (!NetWorkUtils.isNetworkConnected(context))
					{
						PDLog.e("网络未连接，请检查网络连接");
						PDPopMsg.showMsg(context,
								context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
						listener.onFailed(404, "", null);
						return;
					}

					// 组装参数
					Map<String, String> map = new HashMap<String, String>();
					try
					{
						map.put("email", email);
						map.put("token", token);
						// The parameter is named userId, but the field is still sent under the
						// lowercase key "userid", matching the other requests.
						map.put("userid", userId);
					}
					catch (Exception e)
					{
						PDLog.e("组装postbody失败 Exception＝");
						PDLog.e(e);
						PDPopMsg.showMsg(context,
								context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
						listener.onFailed(404, "", null);
						return;
					}

					// Success here only means the server accepted the request; this method has no
					// further step.
					PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_SEND_EMAIL_URL), map, listener);
				}
				
				
				
				/**
				 * 请求修改密码
				 *@param	context
				 *@param	oldPwd
				 *@param	newPwd
				 *@param	listener
				 */	
				
				public static void PDChangePassword(final Context context, final String oldPwd,
						final String newPwd, final String token, final String userid, final OnRequestListener<HttpMoudleBase> listener)
				{
		
					// 检测当前网络状态
					if (!NetWorkUtils.isNetworkConnected(context))
					{
						PDLog.e("网络未连接，请检查网络连接");
						PDPopMsg.showMsg(context,
								context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
						listener.onFailed(404, "", null);
						return;
					}
					
		
					// 组装参数
					Map<String, String> map = new HashMap<String, String>();
					try
					{
						// Both the old and the new password go through the same digest function,
						// so the server receives two hashes and never the raw values.
						map.put("oldpwd", PDEncryptionUtils.getMd5Digest(oldPwd));
						map.put("newpwd", PDEncryptionUtils.getMd5Digest(newPwd));
						map.put("token", token);
						// Token and userid follow the password fields; field order does not matter
						// because HashMap keeps none.
						map.put("userid", userid);
					}
					catch (Exception e)
					{
						PDLog.e("组装postbody失败 Exception＝");
						PDLog.e(e);
						PDPopMsg.showMsg(context,
								context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
						listener.onFailed(404, "", null);
						return;
					}
		
					// Unlike the other methods, the result type and flow match the rest of the
					// account POSTs, but the URL comes from its own constant.
					PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_USER_CENTER_CHANGE_PASSWORD_URL), map, listener);
					
					
					}
				
	
				/**
				 * 用户中心是否需要弹窗标准
				 * @param context 上下文
				 * @param params 请求参数
				 * @param onRequestListener 请求回调监听器(回包Json格式为文本)
				 */
				public static void PDCheckUserPopMsg(final Context context,
						final Map<String, Object> params,
						final OnRequestListener<String> onRequestListener) {
					// 检测当前网络状态
					if (!NetWorkUtils.isNetworkConnected(context)) {
						PDLog.e("网络未连接，请检查网络连接");
						PDPopMsg.showMsg(
								context,
								context.getString(ResourcesUtil
										.getString("pd_sdk_error_connect_check")));
						// Only the connectivity check applies here. There is no map building, so
						// this is the sole local failure this method can report.
						onRequestListener.onFailed(404, "", null);
						return;
					}
					// Unlike every other method, this one sends a GET. It uses the user-centre
					// domain rather than the account domain, and passes the caller's params map
					// unchanged, without adding token, userid or device. The listener is typed to
					// String, so the response arrives as raw text rather than an HttpMoudleBase.
					PDDoGet(
							context,
							PDHttpContants
									.getUserCenterDomain(PDHttpContants.PD_USER_CENTER_POP_MEG),
							params, onRequestListener);
				}

}

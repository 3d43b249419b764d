/*
 * Builds the JSON strings that report outcomes back to the caller. Every public method creates an
 * object with state_code and message, adds its own fields, and returns it serialised. Each method
 * catches any exception while building, logs it through PlatformLog, and still returns what was
 * added so far, so a failure drops the later keys instead of throwing. getLoginResult is the
 * largest path. It gathers bundle values and configuration into a validation object, encrypts it
 * with DesUtil, and takes two of its fields from getGameInfo and getGameCode.
 */
package com.obvanix.sdk.channel.platform.core.result;

import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.mbi.manager.MBILogManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class ResultHandle
{
  /**
   * Bundle entries are copied into "data" as a nested object, not a string; a null bundle yields
   * "data":{}.
   */
  public static String getCommonResult(int stateCode, String message, Bundle bundle)
  {
    JSONObject result = null;
    try
    {
      result = new JSONObject();
      result.put("state_code", stateCode);
      result.put("message", message);
      JSONObject data = new JSONObject();
      if (bundle != null)
      {
        Iterator keys = bundle.keySet().iterator();
        for (;;)
        {
          if (!keys.hasNext()) {
            break;
          }
          String key = (String)keys.next();
          data.put(key, bundle.get(key));
        }
      }
      result.put("data", data);
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return result.toString();
  }

  /**
   * Each argument is stored as-is under its own key; org.json's put removes a key when given null,
   * so a null argument leaves its key out.
   */
  public static String getpermissionResult(int stateCode, String message, String permission, String customParams) {
    JSONObject result = null;
    try
    {
      result = new JSONObject();
      result.put("state_code", stateCode);
      result.put("message", message);
      result.put("permission", permission);
      result.put("customparams", customParams);
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return result.toString();
  }

  /**
   * "data" is always stored as a string. A value starting with "{" or "[" is parsed and serialised
   * again, and anything else is copied verbatim. A malformed JSON value or a null data
   * throws, and the result then has no "data" key.
   */
  public static String getCommonResult(int stateCode, String message, String data)
  {
    JSONObject result = null;
    try
    {
      result = new JSONObject();
      result.put("state_code", stateCode);
      result.put("message", message);
      if (data.startsWith("{"))
      {
        result.put("data", new JSONObject(data).toString());
      } else if (data.startsWith("["))
      {
        result.put("data", new JSONArray(data).toString());
      }
      else
      {
        result.put("data", data);
      }
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return result.toString();
  }

  /**
   * Data is handled as in the String overload of getCommonResult. notice_id is put before data is
   * parsed, so it survives a malformed or null data even though the data key is then absent.
   */
  public static String getNoticeResult(int stateCode, String message, String data, String noticeId)
  {
    JSONObject result = null;
    try
    {
      result = new JSONObject();
      result.put("state_code", stateCode);
      result.put("notice_id", noticeId);
      result.put("message", message);
      if (data.startsWith("{"))
      {
        result.put("data", new JSONObject(data).toString());
      } else if (data.startsWith("["))
      {
        result.put("data", new JSONArray(data).toString());
      }
      else
      {
        result.put("data", data);
      }
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return result.toString();
  }

  /**
   * Unlike getCommonResult, JSON-looking data is nested as a real object or array: data {"a":1}
   * gives "data":{"a":1} here but "data":"{\"a\":1}" there.
   */
  public static String getJsonCommonResult(int stateCode, String message, String data)
  {
    JSONObject result = null;
    try
    {
      result = new JSONObject();
      result.put("state_code", stateCode);
      result.put("message", message);
      if (data.startsWith("{"))
      {
        result.put("data", new JSONObject(data));
      } else if (data.startsWith("["))
      {
        result.put("data", new JSONArray(data));
      }
      else
      {
        result.put("data", data);
      }
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return result.toString();
  }

  public static String getExDataResult(int stateCode, String message, String data, String type)
  {
    JSONObject result = null;
    try
    {
      result = new JSONObject();
      result.put("state_code", stateCode);
      result.put("message", message);
      if (data.startsWith("{"))
      {
        result.put("data", new JSONObject(data).toString());
      } else if (data.startsWith("["))
      {
        result.put("data", new JSONArray(data).toString());
      }
      else
      {
        result.put("data", data);
      }
      // type is put after data, so when data is null or fails to parse the result has neither data
      // nor type.
      result.put("type", type);
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return result.toString();
  }

  /**
   * Only uid goes into the data object, and that object is stored as a serialised string rather
   * than nested.
   */
  public static String getPayResult(int stateCode, String uid, String orderId, GoodsItem goodsItem, String message)
  {
    JSONObject result = null;
    try
    {
      result = new JSONObject();
      result.put("state_code", stateCode);
      result.put("message", message);
      JSONObject data = new JSONObject();
      data.put("uid", uid);
      result.put("data", data.toString());
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return result.toString();
  }

  /**
   * data is stored unparsed, so JSON text stays a plain string value here.
   */
  public static String getPGVoiceResultData(int funcType, int stateCode, String message, String data)
  {
    JSONObject result = null;
    try
    {
      result = new JSONObject();
      result.put("func_type", funcType);
      result.put("state_code", stateCode);
      result.put("message", message);
      result.put("data", data);
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return result.toString();
  }

  /**
   * The top level gets token, channel_id, opcode and, when available, operators and userid. The
   * other bundle entries go into validateData, which is encrypted and stored as the string
   * data.validateInfo.
   */
  public static String getLoginResult(int stateCode, String message, Bundle bundle)
  {
    JSONObject result = null;
    try
    {
      result = new JSONObject();
      result.put("state_code", stateCode);
      result.put("message", message);
      JSONObject validateData = new JSONObject();
      if (bundle != null)
      {
        String oid = bundle.getString("oid");
        String token = bundle.getString("token");
        result.put("token", bundle.getString("token"));
        Iterator keys = bundle.keySet().iterator();
        for (;;)
        {
          if (!keys.hasNext()) {
            break;
          }
          String key = (String)keys.next();
          // opcode is kept out of validateData and appears only at the top level; channel_id is
          // skipped here but put back below through getString.
          if (("channel_id".equals(key)) || ("opcode".equals(key))) {
            continue;
          }
          validateData.put(key, bundle.get(key));
        }
        // These fixed fields are put after the bundle copy, so they overwrite any bundle entry
        // with the same name.
        validateData.put("sdkversion", InstanceCore.getConfig().getSdkVersionName());
        validateData.put("system", "android");
        validateData.put("gamechannel", InstanceCore.getConfig().getCmbiAppId());
        validateData.put("app_key", InstanceCore.getConfig().getAppKey());
        validateData.put("channel_id", bundle.getString("channel_id"));

        String channelId = bundle.getString("channel_id");
        // ecid is added only when the bundle's channel_id equals this literal and the channel
        // parameter is non-empty; for any other channel it is absent.
        if ((!TextUtils.isEmpty(channelId)) && (channelId.equals("1000000002")) && (!TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid")))) {
          validateData.put("ecid", PlatformConfig.getChannelParam("ecid"));
        }
        // gameinfo is keyed by oid, with token as the fallback; see getGameInfo.
        validateData.put("gameinfo", getGameInfo(oid, token));
        validateData.put("gamecode", getGameCode());

        // retry encryption up to three times on failure
        int retry = 0;
        String encrypted = "";
        // The loop ends at the first non-empty ciphertext or after three thrown exceptions; in the
        // latter case validateInfo stays the empty string.
        while ((TextUtils.isEmpty(encrypted)) && (retry != 3))
        {
          try
          {
            encrypted = new DesUtil().encrypt(validateData.toString());
          }
          catch (Exception e)
          {
            PlatformLog.e(e);
            retry++;
          }
        }
        JSONObject data = new JSONObject();
        data.put("validateInfo", encrypted);
        result.put("data", data.toString());
        result.put("channel_id", bundle.getString("channel_id"));
        result.put("opcode", bundle.getString("opcode"));
        if (!TextUtils.isEmpty(MBILogManager.getOpreatorValueformSp())) {
          result.put("operators", MBILogManager.getOpreatorValueformSp());
        }
        // userid is the fixed prefix followed by oid. It is set only when oid is non-empty and the
        // app_key channel parameter equals the literal shown.
        if ((!TextUtils.isEmpty(bundle.getString("oid"))) && (PlatformConfig.getChannelParam("app_key").equals("YOUR_APP_KEY"))) {
          result.put("userid", "591000000002" + bundle.getString("oid"));
        }
      }
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return result.toString();
  }

  /**
   * Joins the package name, the hashcode and FWLUtil.getApkMetaInfMd5() with "&&" in that order,
   * e.g. "pkg&&hash&&md5".
   */
  private static String getGameCode() {
    StringBuffer buffer = new StringBuffer();
    return buffer.append(InstanceCore.getConfig().getPackagename()).append("&&").append(InstanceCore.getConfig().getHashcode()).append("&&").append(FWLUtil.getApkMetaInfMd5()).toString();
  }

  /**
   * The file key is at most 15 characters: oid "12345678901234567" gives "123456789012345", and a
   * shorter oid is used whole. token is consulted only when oid is empty, and "0" is used when
   * both are empty.
   */
  private static String getGameInfo(String oid, String token) {
    String key;
    if (!TextUtils.isEmpty(oid))
    {
      if (oid.length() >= 15)
      {
        key = oid.substring(0, 15);
        return FWLUtil.getFile(key);
      }
      key = oid;

      return FWLUtil.getFile(key);
    }if (!TextUtils.isEmpty(token))
    {
      if (token.length() >= 15)
      {
        key = token.substring(0, 15);
        return FWLUtil.getFile(key);
      }
      key = token;

      return FWLUtil.getFile(key);
    }
    return FWLUtil.getFile("0");
  }

  /**
   * Same as the Bundle overload of getCommonResult, with func_code added before message and data.
   */
  public static String getPFVoiceResult(int stateCode, String message, int funcCode, Bundle bundle)
  {
    JSONObject result = null;
    try
    {
      result = new JSONObject();
      result.put("state_code", stateCode);
      result.put("func_code", funcCode);
      result.put("message", message);
      JSONObject data = new JSONObject();
      if (bundle != null)
      {
        Iterator keys = bundle.keySet().iterator();
        for (;;)
        {
          if (!keys.hasNext()) {
            break;
          }
          String key = (String)keys.next();
          data.put(key, bundle.get(key));
        }
      }
      result.put("data", data);
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return result.toString();
  }
}

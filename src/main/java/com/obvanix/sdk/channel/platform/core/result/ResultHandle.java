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
   * Builds {"state_code", "message", "data"} and copies every Bundle entry into the data object. A
   * null Bundle gives an empty data object. Errors are only logged, and the partly filled object
   * is still returned.
   */
  public static String getCommonResult(int paramInt, String paramString, Bundle paramBundle)
  {
    JSONObject localJSONObject = null;
    try
    {
      localJSONObject = new JSONObject();
      localJSONObject.put("state_code", paramInt);
      localJSONObject.put("message", paramString);
      JSONObject localJSONObject2 = new JSONObject();
      JSONObject localJSONObject1 = localJSONObject2;
      if (paramBundle != null)
      {
        Iterator localIterator = paramBundle.keySet().iterator();
        for (;;)
        {
          localJSONObject1 = localJSONObject2;
          if (!localIterator.hasNext()) {
            break;
          }
          paramString = (String)localIterator.next();
          // Values are put as they come, so data holds whatever type the Bundle stored, and a
          // repeated key overwrites the earlier one.
          localJSONObject2.put(paramString, paramBundle.get(paramString));
        }
      }
      localJSONObject.put("data", localJSONObject1);
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return localJSONObject.toString();
  }

  /**
   * The permission and customparams fields are copied as given. A null value leaves its key out of
   * the result.
   */
  public static String getpermissionResult(int paramInt, String paramString1, String paramString2, String paramString3) {
    JSONObject localJSONObject = null;
    try
    {
      localJSONObject = new JSONObject();
      localJSONObject.put("state_code", paramInt);
      localJSONObject.put("message", paramString1);
      localJSONObject.put("permission", paramString2);
      localJSONObject.put("customparams", paramString3);
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return localJSONObject.toString();
  }

  /**
   * "data" is always stored as a string. A value starting with "{" or "[" is parsed and serialised
   * again, and anything else is copied verbatim. A malformed JSON value or a null paramString2
   * throws, and the result then has no "data" key.
   */
  public static String getCommonResult(int paramInt, String paramString1, String paramString2)
  {
    JSONObject localJSONObject = null;
    try
    {
      localJSONObject = new JSONObject();
      localJSONObject.put("state_code", paramInt);
      localJSONObject.put("message", paramString1);
      if (paramString2.startsWith("{"))
      {
        localJSONObject.put("data", new JSONObject(paramString2).toString());
      } else if (paramString2.startsWith("["))
      {
        localJSONObject.put("data", new JSONArray(paramString2).toString());
      }
      else
      {
        localJSONObject.put("data", paramString2);
      }
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return localJSONObject.toString();
  }

  /**
   * Handles data the same way as getCommonResult(int, String, String), with notice_id added as
   * well.
   */
  public static String getNoticeResult(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    JSONObject localJSONObject = null;
    try
    {
      localJSONObject = new JSONObject();
      localJSONObject.put("state_code", paramInt);
      localJSONObject.put("notice_id", paramString3);
      localJSONObject.put("message", paramString1);
      if (paramString2.startsWith("{"))
      {
        localJSONObject.put("data", new JSONObject(paramString2).toString());
      } else if (paramString2.startsWith("["))
      {
        localJSONObject.put("data", new JSONArray(paramString2).toString());
      }
      else
      {
        localJSONObject.put("data", paramString2);
      }
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return localJSONObject.toString();
  }

  /**
   * Unlike getCommonResult, parsed JSON is nested here as a real object or array rather than a
   * string, so consumers read it without a second parse.
   */
  public static String getJsonCommonResult(int paramInt, String paramString1, String paramString2)
  {
    JSONObject localJSONObject = null;
    try
    {
      localJSONObject = new JSONObject();
      localJSONObject.put("state_code", paramInt);
      localJSONObject.put("message", paramString1);
      if (paramString2.startsWith("{"))
      {
        localJSONObject.put("data", new JSONObject(paramString2));
      } else if (paramString2.startsWith("["))
      {
        localJSONObject.put("data", new JSONArray(paramString2));
      }
      else
      {
        localJSONObject.put("data", paramString2);
      }
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return localJSONObject.toString();
  }

  public static String getExDataResult(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    JSONObject localJSONObject = null;
    try
    {
      localJSONObject = new JSONObject();
      localJSONObject.put("state_code", paramInt);
      localJSONObject.put("message", paramString1);
      if (paramString2.startsWith("{"))
      {
        localJSONObject.put("data", new JSONObject(paramString2).toString());
      } else if (paramString2.startsWith("["))
      {
        localJSONObject.put("data", new JSONArray(paramString2).toString());
      }
      else
      {
        localJSONObject.put("data", paramString2);
      }
      // "type" is put after data, so a data parse failure also leaves out "type".
      localJSONObject.put("type", paramString3);
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return localJSONObject.toString();
  }

  /**
   * Only uid goes into data, and it is nested as a JSON string.
   */
  public static String getPayResult(int paramInt, String paramString1, String paramString2, GoodsItem paramGoodsItem, String paramString3)
  {
    JSONObject localJSONObject = null;
    try
    {
      localJSONObject = new JSONObject();
      localJSONObject.put("state_code", paramInt);
      localJSONObject.put("message", paramString3);
      JSONObject localJSONObject1 = new JSONObject();
      localJSONObject1.put("uid", paramString1);
      localJSONObject.put("data", localJSONObject1.toString());
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return localJSONObject.toString();
  }

  public static String getPGVoiceResultData(int paramInt1, int paramInt2, String paramString, String paramString2)
  {
    JSONObject localJSONObject = null;
    try
    {
      localJSONObject = new JSONObject();
      localJSONObject.put("func_type", paramInt1);
      localJSONObject.put("state_code", paramInt2);
      localJSONObject.put("message", paramString);
      localJSONObject.put("data", paramString2);
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return localJSONObject.toString();
  }

  /**
   * The top level carries state_code, message, token, channel_id, opcode and data, where data is
   * {"validateInfo": the encrypted inner object}. With a null Bundle only state_code and message
   * are set.
   */
  public static String getLoginResult(int paramInt, String paramString, Bundle paramBundle)
  {
    JSONObject localJSONObject = null;
    try
    {
      localJSONObject = new JSONObject();
      localJSONObject.put("state_code", paramInt);
      localJSONObject.put("message", paramString);
      JSONObject localJSONObject1 = new JSONObject();
      if (paramBundle != null)
      {
        String str = paramBundle.getString("oid");
        String token = paramBundle.getString("token");
        localJSONObject.put("token", paramBundle.getString("token"));
        Iterator localIterator = paramBundle.keySet().iterator();
        for (;;)
        {
          if (!localIterator.hasNext()) {
            break;
          }
          String key = (String)localIterator.next();
          // These two keys are skipped here. channel_id is put back below, and opcode only appears
          // on the top level.
          if (("channel_id".equals(key)) || ("opcode".equals(key))) {
            continue;
          }
          localJSONObject1.put(key, paramBundle.get(key));
        }
        localJSONObject1.put("sdkversion", InstanceCore.getConfig().getSdkVersionName());
        localJSONObject1.put("system", "android");
        localJSONObject1.put("gamechannel", InstanceCore.getConfig().getCmbiAppId());
        localJSONObject1.put("app_key", InstanceCore.getConfig().getAppKey());
        localJSONObject1.put("channel_id", paramBundle.getString("channel_id"));

        String channelId = paramBundle.getString("channel_id");
        // ecid is added only for this one channel id, and only when the channel parameter is
        // non-empty.
        if ((!TextUtils.isEmpty(channelId)) && (channelId.equals("1000000002")) && (!TextUtils.isEmpty(PlatformConfig.getChannelParam("ecid")))) {
          localJSONObject1.put("ecid", PlatformConfig.getChannelParam("ecid"));
        }
        // gameinfo is keyed by oid, with token as the fallback; see getMyFile.
        localJSONObject1.put("gameinfo", getMyFile(str, token));
        localJSONObject1.put("gamecode", getMyMd5());

        // retry encryption up to three times on failure
        int retry = 0;
        String encrypted = "";
        // Only thrown exceptions count as attempts. After three of them, validateInfo is sent as
        // an empty string.
        while ((TextUtils.isEmpty(encrypted)) && (retry != 3))
        {
          try
          {
            encrypted = new DesUtil().encrypt(localJSONObject1.toString());
          }
          catch (Exception e)
          {
            PlatformLog.e(e);
            retry++;
          }
        }
        JSONObject localJSONObject2 = new JSONObject();
        localJSONObject2.put("validateInfo", encrypted);
        localJSONObject.put("data", localJSONObject2.toString());
        localJSONObject.put("channel_id", paramBundle.getString("channel_id"));
        localJSONObject.put("opcode", paramBundle.getString("opcode"));
        if (!TextUtils.isEmpty(MBILogManager.getOpreatorValueformSp())) {
          localJSONObject.put("operators", MBILogManager.getOpreatorValueformSp());
        }
        // userid is the oid behind a fixed numeric prefix. It is set only when oid is present and
        // the app_key channel parameter equals this literal.
        if ((!TextUtils.isEmpty(paramBundle.getString("oid"))) && (PlatformConfig.getChannelParam("app_key").equals("YOUR_APP_KEY"))) {
          localJSONObject.put("userid", "591000000002" + paramBundle.getString("oid"));
        }
      }
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return localJSONObject.toString();
  }

  /**
   * Joins package name, hash code and the APK META-INF MD5 with "&&". For example, package "a.b"
   * and hash "7" give "a.b&&7&&" followed by the MD5.
   */
  private static String getMyMd5() {
    StringBuffer localStringBuffer = new StringBuffer();
    return localStringBuffer.append(InstanceCore.getConfig().getPackagename()).append("&&").append(InstanceCore.getConfig().getHashcode()).append("&&").append(FWLUtil.getApkMetaInfMd5()).toString();
  }

  /**
   * Chooses the key passed to FWLUtil.getFile: oid if non-empty, otherwise token, otherwise "0". A
   * longer key is cut to its first 15 characters, so "12345678901234567890" becomes
   * "123456789012345".
   */
  private static String getMyFile(String paramString1, String paramString2) {
    String str;
    if (!TextUtils.isEmpty(paramString1))
    {
      if (paramString1.length() >= 15)
      {
        str = paramString1.substring(0, 15);
        return FWLUtil.getFile(str);
      }
      str = paramString1;

      return FWLUtil.getFile(str);
    }if (!TextUtils.isEmpty(paramString2))
    {
      if (paramString2.length() >= 15)
      {
        str = paramString2.substring(0, 15);
        return FWLUtil.getFile(str);
      }
      str = paramString2;

      return FWLUtil.getFile(str);
    }
    return FWLUtil.getFile("0");
  }

  /**
   * Same shape as getCommonResult(int, String, Bundle), with func_code added.
   */
  public static String getPFVoiceResult(int paramInt1, String paramString, int paramInt2, Bundle paramBundle)
  {
    JSONObject localJSONObject1 = null;
    try
    {
      localJSONObject1 = new JSONObject();
      localJSONObject1.put("state_code", paramInt1);
      localJSONObject1.put("func_code", paramInt2);
      localJSONObject1.put("message", paramString);
      JSONObject localJSONObject2 = new JSONObject();
      JSONObject localJSONObject3 = localJSONObject2;
      if (paramBundle != null)
      {
        Iterator localIterator = paramBundle.keySet().iterator();
        for (;;)
        {
          localJSONObject3 = localJSONObject2;
          if (!localIterator.hasNext()) {
            break;
          }
          paramString = (String)localIterator.next();
          localJSONObject2.put(paramString, paramBundle.get(paramString));
        }
      }
      localJSONObject1.put("data", localJSONObject3);
    }
    catch (Exception e)
    {
      PlatformLog.e(e);
    }
    return localJSONObject1.toString();
  }
}

/*
 * Holds the integer ids of optional APIs and maps some of them to names.
 */
package com.obvanix.sdk.channel.platform.interfaces;

public class AvailableApi
{
  public static final int FLOAT_WINDOW = 13;
  public static final int LOGOUT = 0;
  public static final int MYCARD_PLATFORM = 5;
  public static final int OFFICALL = 2;
  public static final int QQ_VIP = 3;
  public static final int SHARE = 1;
  public static final int SWITCH_USER = 11;
  public static final int USER_CENTER = 10;
  public static final int YSDK_FORUM = 4;
  public static final int EXIT = 14;
  public static final int ZDC_CENTER = 12;

  /**
   * Only ids 0 to 4 have names; every other id returns the empty string, including
   * MYCARD_PLATFORM, FLOAT_WINDOW, EXIT and the ids 10 to 12.
   */
  public static String getApiName(int apiId)
  {
    switch (apiId)
    {
    case LOGOUT:
      return "LOGOUT";
    case SHARE:
      return "SHARE";
    case OFFICALL:
      return "OFFICALL";
    case QQ_VIP:
      return "QQ_VIP";
    case YSDK_FORUM:
      return "YSDK_FORUM";
    }
    
    return "";
  }
}

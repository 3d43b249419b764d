/*
 * Tracks the device's current signal level for Wi-Fi and for mobile data, so getSignalStrength can
 * report whichever matches the active network. A single shared instance holds the state. init
 * stores the activity, fetches the telephony and Wi-Fi services, and registers a receiver that
 * refreshes the Wi-Fi level on RSSI or connectivity broadcasts. The mobile level comes from a
 * PhoneStateListener that openListener attaches and stopListener detaches. Levels are cached in
 * fields and returned without polling, with -1 marking no network or a failed read.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;

/**
 * 获取信号强度
 */

public class SignalManagerUtils {
    private Activity mActivity;
    /**
     * All callers share this one instance, so they see the same cached levels and registration
     * flag.
     */
    private static final SignalManagerUtils ourInstance = new SignalManagerUtils();
    private static ChannelAccessible mChannelAccessible ;
    private SignalManagerUtils() {

    }

    public static SignalManagerUtils getInstance() {
        return ourInstance;
    }
    /**
     * 初始化activity和 回调接口
     * @param activity
     */
    public void init(Activity activity,ChannelAccessible channelAccessible){
        // On bad arguments nothing is registered and the services stay null, so openListener and
        // the receiver methods would then throw NullPointerException.
        if(activity==null || channelAccessible==null){
            PlatformLog.e("SignalManagerUtils init 检查参数没有通过");
            return ;
        }
        mActivity = activity ;
        mChannelAccessible = channelAccessible ;
        telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Receiver registration happens here, but the phone-state listener only starts when
        // openListener is called.
        regitsterWifiReceiver();

    }
    private WifiManager wifiManager;
    private int mMobileSignalLevel = 0;//手机信号强度
    private int mWifiSignalLevel = 0 ;//wifi 信号强度
    /**
     * Passed to calculateSignalLevel as the number of levels, so Wi-Fi values range from 0 to 4.
     */
    public static final int mMaxSignalLevel = 5; //最大信号强度
    private String netWorkType = null ;
    /**
     * Keeps the phone listener from being attached or detached twice.
     */
    private boolean isOpenListener = false;
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                //获取rssi的大小
                int rssi = wifiManager.getConnectionInfo().getRssi();

                mWifiSignalLevel = WifiManager.calculateSignalLevel(rssi,mMaxSignalLevel);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                //监听网络连接，包括wifi和移动数据的打开和关闭，以及连接上可用的连接都会接到监听
                String netWorkType = SystemUtils.getNetState(mActivity);
                // On a connectivity change, Wi-Fi gets its level recomputed at once rather than
                // waiting for the next RSSI broadcast; "mobile" leaves its level to the phone
                // listener.
                switch (netWorkType) {
                    case "wifi":
                        //获取rssi的大小
                        int rssi = wifiManager.getConnectionInfo().getRssi();

                        mWifiSignalLevel = WifiManager.calculateSignalLevel(rssi,mMaxSignalLevel);
                        break;
                    case "mobile":

                        break ;
                    case "nonenet":
                        // With no network both levels become -1, the same value getSignalStrength
                        // returns for any other state.
                        mMobileSignalLevel=-1 ;
                        mWifiSignalLevel=-1 ;
                        break;

                }

            }
        }
    };
    /**
     * 监听器
     */

    private TelephonyManager telephonyManager;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // SignalStrength.getLevel exists from API 23. Older releases are probed by reflection
            // for getLteLevel, and if that method is absent the exception sets the level to -1.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                //版本大于 6.0
                try {
                    mMobileSignalLevel = signalStrength.getLevel() ;
                } catch (Exception e) {
                    e.printStackTrace();
                    mMobileSignalLevel = -1 ;
                }
            }
            else{
                try {
                    Object object = signalStrength.getClass().getMethod("getLteLevel").invoke(signalStrength);
                    // A result that is not an Integer leaves the previous level in place.
                    if (object instanceof Integer) {
                        mMobileSignalLevel = (int) object;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mMobileSignalLevel = -1 ;
                }
            }

            super.onSignalStrengthsChanged(signalStrength);
        }

    };

    /**
     * 注册wifi广播
     */
    public void regitsterWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mActivity.registerReceiver(wifiReceiver, filter);
    }

    /**
     * wifi注销
     */
    public void unRegitsterWifiReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so call this once per regitsterWifiReceiver call.
        mActivity.unregisterReceiver(wifiReceiver);
    }

    /**
     * 关闭监听
     */
    public void stopListener() {
        if (this.isOpenListener) {
            // LISTEN_NONE removes every callback for this listener.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            isOpenListener=false ;
        }
    }

    /**
     * 打开监听
     */
    public void openListener() {
        if (!this.isOpenListener) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            isOpenListener=true ;
        }
    }

    /**
     * 获取信号
     */
    public int getSignalStrength(Activity activity) {
        // Reads the network state through the activity stored by init. The levels are the cached
        // ones, so mobile reads 0 until the listener's first callback.
        netWorkType = SystemUtils.getNetState(mActivity) ;
        if(netWorkType.equalsIgnoreCase("wifi")){
            return this.mWifiSignalLevel ;
        }else if(netWorkType.equalsIgnoreCase("mobile")){
            return this.mMobileSignalLevel ;
        }else
            return -1 ;
    }
}

/*
 * Shows a run of server-supplied web pages, one at a time, in a WebView when this screen opens.
 * onCreate inflates the layout and checks connectivity and the platform config, then requests a
 * JSON array through NetworkPlatform. makeUrlList turns that array into mLstUrl, dropping entries
 * the user dismissed today and sorting the rest by numeric id. showWithURL and
 * getFirstScreenItemAndAdd step mIdxUrl through the list, skip items outside their daily time
 * window, and finish the activity when the list runs out. The close button, a page load error and
 * a load timeout all move to the next item, and all three share the mtimer field.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.bean.FirstScreenItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 入口页
 */
public class FirstScreenActivity extends PdPlatformBaseActivity {
    private static final String TAG = "first_screen";
    private static final String LAYOUT_MGP_FIRST_SCREEN = "platform_first_screen"; // 界面布局文件

    private final static String CHAR_SET_UTF8 = "UTF-8";

    /**
     * Wrapped around each dismissed id in the day's TIP file, so isTipSetting searching for "|1|"
     * does not match a stored "|12|".
     */
    private static final String SPLIT_KEY = "|";

    private Activity mActivity = null; // 活动
    private WebView mWebView = null; // 网页
    private View mView = null;// 当前界面
    private ImageButton mBtnClose = null; // 关闭按钮
    private CheckBox mCkbShowHtml = null; // 不在弹出选择框
    private FrameLayout mFrameLayout = null;
    private FirstScreenItem myFirstScreenItem;
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics(); // 屏幕对象
    private PlatformConfig platformConfig;
    private List<FirstScreenItem> mLstUrl = new ArrayList<FirstScreenItem>(); // URL列表
    /**
     * Index of the next item getFirstScreenItemAndAdd hands out; it only ever increases.
     */
    private int mIdxUrl = 0; // 当前显示的序号
    private JSONObject mJsonObject = null; // json数据
    private JSONArray mJsonArr = null; // json数据
    private Handler mHandler = new Handler();
    /**
     * Set once in initData in yyyyMMdd form; it names the per-day dismissal file "TIP" + mToday,
     * so a dismissal only holds for the day it was made.
     */
    private String mToday = ""; // 当天日期
    private boolean mNetWorkStatus = false; // 网络状态
    /**
     * Milliseconds (10 s) a page may spend between onPageStarted and onPageFinished before the
     * timer moves on to the next item.
     */
    private long timeout = 10 * 1000;
    /**
     * Shared by the WebView callbacks and the close button; onPageStarted replaces it with a new
     * Timer each time, because a cancelled Timer cannot schedule again.
     */
    private Timer mtimer = new Timer();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mActivity = this;
        mActivity.setVisible(false);
        // requestWindowFeature has to run before setContentView, which is why the content view is
        // set only at the end of onCreate.
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        LayoutInflater inflater = LayoutInflater.from(this);
        Resources resource = FirstScreenActivity.this.getResources();
        // 获取控件
        int firstLayoutId = resource.getIdentifier("platform_firstscreen_layout", "layout", getPackageName());
        View view = View.inflate(this, firstLayoutId, null);

        //初始化
        initView(view);
        initData();
        // initData may already have called finish; this check also stops onCreate from starting
        // the network request. When offline the screen closes silently, while a missing config
        // shows a toast first.
        if (!mNetWorkStatus || platformConfig == null) {
            finish();
            return;
        }
        initEvent();

        /* 取得JSON数据 */
        getJsonData();
        setContentView(view);
    }




    // 获取资源
    private void initView(View view) {
        ResourcesUtil.init(this);
        initWebView(view);
        initButton(view);
        initCheckBox(view);
        initFrameLayout(view);
        /* 默认为不可见 */
        mFrameLayout.setVisibility(View.INVISIBLE);
        mBtnClose.setVisibility(View.INVISIBLE);
        mCkbShowHtml.setVisibility(View.INVISIBLE);
    }

    // 检测网络
    private void initData() {

        mNetWorkStatus = getNetWorkStatus();
        mToday = getTodayString();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        platformConfig = InstanceCore.getConfig();
        if (platformConfig == null) {
            Toast.makeText(this, getString(ResourcesUtil.getString("pd_sdk_platform_toast_splash_error_str")), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

    }

    /**
     * @Description: 获取网络状态
     */
    private boolean getNetWorkStatus() {
        // Returns true at the first network that ConnectivityManager reports as CONNECTED; it
        // returns false when the service or its list is unavailable.
        boolean netWorkStatus = false;
        /* 获取手机的连接服务管理器，这里是连接管理器类 */
        ConnectivityManager cm = (ConnectivityManager) mActivity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        netWorkStatus = true;
                        break;
                    }
                }
            }
        }
        return netWorkStatus;
    }

    /**
     * @Description: 获取当天日期字符串
     */
    private String getTodayString() {
        String strToday = "";
        Date dt = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        strToday = simpleDateFormat.format(dt);
        return strToday;
    }

    private void initWebView(View view) {
        /* 获取控件对象 */
        mWebView = (WebView) view.findViewById(ResourcesUtil.getId("mgp_first_screen_webview"));
        // LOAD_NO_CACHE makes every visit fetch the page from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new WebChromeClient() {

        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PlatformLog.d(TAG, "shouldOverrideUrlLoading:" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PlatformLog.d(TAG, "onPageFinished:" + url);
                super.onPageFinished(view, url);
                mtimer.cancel();
                mtimer.purge();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                PlatformLog.e(TAG, "onReceivedError errorCode:" + errorCode);
                PlatformLog.e(TAG, "onReceivedError description:" + description);
                PlatformLog.e(TAG, "onReceivedError failingUrl:" + failingUrl);
                // For items whose control type is not "1", an error moves straight to the next
                // item. For "1" items the error is only logged and the timer cancelled, so the
                // failed page stays on screen.
                if (myFirstScreenItem != null) {
                    if (!myFirstScreenItem.getControlType().equals("1")) {
                        showWithURL(getFirstScreenItemAndAdd());
                    }
                    mtimer.cancel();
                    mtimer.purge();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PlatformLog.d(TAG, "onPageStarted:" + url);
                super.onPageStarted(view, url, favicon);

                // Every page start restarts the timeout. The TimerTask runs on the Timer's own
                // thread, so the switch to the next item is posted to the main looper, where view
                // and WebView calls must run.
                try {
                    mtimer.cancel();
                    mtimer = new Timer();
                    mtimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // 超时后切换到下一个页面
                            if (myFirstScreenItem != null) {
                                if (!myFirstScreenItem.getControlType().equals("1")) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            PlatformLog.d(TAG, "onPageStarted: timeout");
                                            showWithURL(getFirstScreenItemAndAdd());
                                        }
                                    });
                                }
                            }
                        }
                    }, timeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
    }

    /**
     * If the checkbox is ticked, "|id|" is appended to today's TIP file in MODE_APPEND, so several
     * dismissals add up, e.g. "|3||7|". Then the timeout is cancelled and the next item is shown.
     */
    private void initButton(View view) {
        mBtnClose = (ImageButton) view.findViewById(ResourcesUtil.getId("mgp_first_screen_imagebutton"));
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCkbShowHtml.isChecked()) {
                    /* 设置本日数据为不显示 */
                    String strName = "TIP" + mToday;
                    // myFirstScreenItem is the item on screen, as last set by showWithURL.
                    writeFile(strName, SPLIT_KEY + myFirstScreenItem.getId() + SPLIT_KEY, Activity.MODE_APPEND);
                    mCkbShowHtml.setChecked(false);
                }
                if (mtimer != null) {

                    mtimer.cancel();
                    mtimer.purge();
                }
                //累加当前url的位置并显示下一个
                showWithURL(getFirstScreenItemAndAdd());
            }
        });
    }

    private void initCheckBox(View view) {
        /* CheckBox是否显示 */
        mCkbShowHtml = (CheckBox) view.findViewById(ResourcesUtil.getId("mgp_first_screen_close_checkbox"));
    }

    private void initFrameLayout(View view) {
        mFrameLayout = (FrameLayout) view.findViewById(FirstScreenActivity.this.getResources()
                .getIdentifier("mgp_first_screen_framelayout", "id", getPackageName()));
        // An alpha of 150 out of 255 leaves the overlay background partly transparent.
        mFrameLayout.getBackground().setAlpha(150);// 透明度
    }

    /**
     * 方法名:showWithURL
     * 方法的作用:显示网页
     *
     * @param firstScreenItem
     */
    private void showWithURL(FirstScreenItem firstScreenItem) {
        // A null item means getFirstScreenItemAndAdd has run past the end of the list, so the
        // activity finishes. An item outside its time window is skipped by recursing; each
        // recursion uses up one index, so the recursion stops once the list is exhausted.
        if (firstScreenItem != null) {
            this.myFirstScreenItem = firstScreenItem;
            // 全屏
            if ("1".equals(firstScreenItem.getControlType())) {
                mFrameLayout.setVisibility(View.GONE);
                mBtnClose.setVisibility(View.GONE);
                mCkbShowHtml.setVisibility(View.GONE);
            } else if ("2".equals(firstScreenItem.getControlType())) {
                mFrameLayout.setVisibility(View.VISIBLE);
                mBtnClose.setVisibility(View.VISIBLE);
                mCkbShowHtml.setVisibility(View.GONE);
            } else if ("3".equals(firstScreenItem.getControlType())) {
                mFrameLayout.setVisibility(View.VISIBLE);
                mBtnClose.setVisibility(View.VISIBLE);
                mCkbShowHtml.setVisibility(View.VISIBLE);
            }

            if (!isTimeFit(firstScreenItem)) {
                showWithURL(getFirstScreenItemAndAdd());
            } else {
                mWebView.loadUrl(firstScreenItem.getUrl());
            }
        } else {
            finish();
        }
    }

    /**
     * @return
     * @Description: 获取下一条(会自增)
     */
    private FirstScreenItem getFirstScreenItemAndAdd() {
        /* 获取序号 */
        int idx = mIdxUrl;
        FirstScreenItem firstScreenItem = null;
        // mIdxUrl + 1 <= size is the same as mIdxUrl < size. With two items the calls return item
        // 0, then item 1, then null.
        if (mIdxUrl + 1 <= mLstUrl.size()) {
            addNumber();
            // idx holds the value from before addNumber, so this returns the current item and
            // leaves the index pointing at the next one.
            firstScreenItem = mLstUrl.get(idx);
        }
        return firstScreenItem;
    }

    /**
     * @return
     * @Description: 获取当前
     */
    private FirstScreenItem getFirstScreenItem() {
        /* 获取序号 */
        int idx = mIdxUrl;
        FirstScreenItem firstScreenItem = null;
        // Same bounds check as getFirstScreenItemAndAdd, but the index is not advanced.
        if (mIdxUrl + 1 <= mLstUrl.size()) {
            firstScreenItem = mLstUrl.get(idx);
        }
        return firstScreenItem;
    }

    /**
     * @Description: 检测时间是否符合
     * @Parameter: FirstScreenItem
     */
    private boolean isTimeFit(FirstScreenItem firstScreenItem) {
        // Start and end are time-of-day strings placed after today's date and parsed as yyyy-MM-dd
        // HH:mm:ss. With start "08:00:00" and end "20:00:00", any moment between them, both ends
        // included, fits. A string that fails to parse, such as one without seconds, lands in the
        // catch and returns false, so the item is skipped. A window whose end is earlier than its
        // start never fits.
        boolean isTimeFit = false;
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 判断当前时间是否在此之间
        try {
            Date dt = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String today = simpleDateFormat.format(dt);

            // 设置开始时间
            String start = firstScreenItem.getStartTime();
            long startTime = dfs.parse(today + " " + start).getTime();

            // 设置结束时间
            String end = firstScreenItem.getEndTime();
            long endTime = dfs.parse(today + " " + end).getTime();

            // 当前时间
            long now = System.currentTimeMillis();
            if (now >= startTime && now <= endTime) {
                isTimeFit = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTimeFit;
    }

    /**
     * @param fileName 文件名
     * @param message  数据
     * @param mode     模式
     * @method name:writeFile
     * @Description:写文件
     */
    public void writeFile(String fileName, String message, int mode) {
        // Opens an app-private file by name with the given mode; failures are only logged.
        try {
            FileOutputStream FOut = mActivity.openFileOutput(fileName, mode);
            FOut.write(message.getBytes());
            FOut.close();
        } catch (Exception e) {
            PlatformLog.e(TAG, "writeFile:" + e.getMessage());
        }
    }

    /**
     * @param fileName 文件名
     * @return String
     * @method name:readFile
     * @Description:读文件
     */
    public String readFile(String fileName) {
        String res = "";
        try {
            // Reads the whole file in a single read sized by available() and decodes it as UTF-8.
            // A missing file, such as no dismissals yet today, is logged and returns "".
            FileInputStream fin = mActivity.openFileInput(fileName);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            PlatformLog.e(TAG, "readFile:" + e.getMessage());
        }
        return res;
    }

    /**
     * 方法名:getMd5Digest
     * 方法的作用:32位MD5摘要(小写十六进制)
     *
     * @param value
     * @return String
     */
    private String getMd5Digest(String value) {
        try {
            StringBuffer sb = new StringBuffer();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes(CHAR_SET_UTF8));
            byte[] bytes = messageDigest.digest();
            int iBuffer;
            for (int i = 0; i < bytes.length; i++) {
                // Each byte is masked to 0..255 and split into its high and low nibble. Values 0-9
                // add 48 to give '0'-'9', and 10-15 add 87 to give 'a'-'f', so 0x3F becomes "3f".
                iBuffer = bytes[i] & 0xFF;
                if (iBuffer >>> 4 < 10) {
                    sb.append((char) ((iBuffer >>> 4) + 48));
                } else {
                    sb.append((char) ((iBuffer >>> 4) + 87));
                }
                if ((iBuffer & 0xF) < 10) {
                    sb.append((char) ((iBuffer & 0xF) + 48));
                } else {
                    sb.append((char) ((iBuffer & 0xF) + 87));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as the digest or charset being unavailable, yields an empty
            // string.
            return "";
        }
    }

    /**
     * 方法名:isTipSetting
     * 方法的作用:是否禁止提示
     *
     * @param id 编号
     * @return boolean       true:禁止提示
     */
    private boolean isTipSetting(String id) {
        boolean isTip = false;

        /* 读取本日设置 */
        String strName = "TIP" + mToday;
        String strData = readFile(strName);
        // An empty file content means nothing was dismissed today.
        if (strData != null && !strData.isEmpty()) {
            String strFind = SPLIT_KEY + id + SPLIT_KEY;
            if (strData.contains(strFind)) {
                isTip = true;
            }
        }
        return isTip;
    }

    /**
     * 方法名:makeUrlList
     * 方法的作用:生成页面列表
     */
    private void makeUrlList() {
        // A missing key in any entry makes getString throw. The catch then finishes the activity
        // and returns before anything is added to mLstUrl. Empty "context" and "desc" values are
        // kept as "", and an empty controlType defaults to "3".
        List<FirstScreenItem> list = new ArrayList<FirstScreenItem>();
        for (int idx = 0; idx < mJsonArr.length(); idx++) {
            try {
                /* 一条数据 */
                mJsonObject = mJsonArr.getJSONObject(idx);

                /* 判断是否为不再提示 */
                if (isTipSetting(mJsonObject.getString("id"))) {
                    // Entries dismissed today are dropped before the rest of their fields are
                    // read.
                    continue;
                }
                String
                        id =
                        mJsonObject.getString("id"); //编号
                String
                        title =
                        mJsonObject.getString("title");//标题
                String
                        url =
                        mJsonObject.getString("url");//网址
                String
                        showType =
                        mJsonObject.getString("showType");//弹出类型
                String
                        orderId =
                        mJsonObject.getString("orderId");//排序号
                String
                        startDate =
                        mJsonObject.getString("startDate");// 开始日期
                String
                        endDate =
                        mJsonObject.getString("endDate");//结束日期
                String
                        startTime =
                        mJsonObject.getString("startTime");// 开始时间
                String
                        endTime =
                        mJsonObject.getString("endTime");//结束时间
                String
                        nowDateTime =
                        mJsonObject.getString("nowDateTime");// 当前时间
                String
                        messageType =
                        mJsonObject.getString("messageType");// 消息类型
                String
                        context = mJsonObject.getString("context").isEmpty() ? "" : mJsonObject.getString("context");// 首页的内容
                String desc = mJsonObject.getString("desc").isEmpty() ? "" : mJsonObject.getString("desc");// 描述
                // 1:全屏 2:有关闭按钮无复选框 3:有关闭按钮和复选框(默认)
                String controlType = mJsonObject.getString("controlType").isEmpty() ? "3" : mJsonObject.getString("controlType");

                FirstScreenItem firstScreenItem = new FirstScreenItem(id, title, context, url, desc, orderId, showType, startDate, endDate, startTime, endTime, nowDateTime, messageType, controlType);
                list.add(firstScreenItem);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }
        }


        // Bubble sort in ascending order of id parsed as an integer, so ids "10" and "2" end up as
        // 2, 10 instead of in string order. A non-numeric id throws NumberFormatException here,
        // outside the try.
        for (int i = 0; i < list.size(); i++) {

            for (int j = 0; j < list.size() - i - 1; j++) {

                if (Integer.valueOf(list.get(j).getId()) > Integer.valueOf(list.get(j + 1).getId())) {

                    FirstScreenItem temp = list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, temp);

                } else if (Integer.valueOf(list.get(j).getId()) == Integer.valueOf(list.get(j + 1).getId()) &&
                        Integer.valueOf(list.get(j).getId()) > Integer.valueOf(list.get(j + 1).getId())) {

                    FirstScreenItem temp = list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, temp);
                }
            }
        }
        // mLstUrl starts empty, so after this it holds only the sorted list.
        mLstUrl.addAll(list);
    }

    /**
     * 方法名:getJsonData
     * 方法的作用:获取JSON数据
     */
    private void getJsonData() {
        NetworkPlatform.getInstance().requestFirstScreen(new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] arg0, HandleStatus status, Object response) {
                try {

                    // The response is expected to be a JSON array. A parse failure closes the
                    // screen before any list is built.
                    mJsonArr = new JSONArray(response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                    return;
                }
                makeUrlList();
                // Shows the first item, at index 0, and starts the page chain.
                showWithURL(getFirstScreenItemAndAdd());
            }

            @Override
            public void onHandlerFinish(Object[] arg0, HandleStatus arg1) {
                PlatformLog.d(TAG, "网络请求结束");
            }

            @Override
            public void onHandlerError(Object[] arg0, HandleStatus arg1, Object e, HandleError arg2) {
                PlatformLog.e(TAG, "网络请求失败" + (e == null ? "null" : e.toString()));
                // A failed request closes the screen with nothing shown.
                finish();
            }
        });
    }

    /**
     * 方法名:onKeyDown
     * 方法的作用:按键侦听
     *
     * @param keyCode
     * @param event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed, so the back key cannot close this screen. It ends when
        // showWithURL runs out of items.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 方法名:addNumber
     * 方法的作用:累加当前页位置
     */
    private synchronized void addNumber() {
        mIdxUrl++;
    }

    private void initEvent() {

    }

}

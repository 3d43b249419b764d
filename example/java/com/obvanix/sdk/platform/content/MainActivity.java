/*
 * Builds the example game's screen in code and wires it to PDSDKManager. onCreate fills a vertical
 * list, inside a ScrollView, with a status line and buttons placed three to a row, each calling
 * one SDK method. It calls sdk.init last, after the status view exists, because the callback
 * writes to it. Results delivered through the callback are appended to the static RESULTS list,
 * which ExampleRun reads after each step. Values an SDK call returns directly are only printed and
 * shown in the status line. Each lifecycle, result, permission, intent and configuration callback
 * is passed to the SDK after the superclass call, and back goes to sdk.exit.
 */
package com.obvanix.sdk.platform.content;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.ui.activity.FirstScreenActivity;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PDSDKManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: the host's part of the SDK and no more. It inits the SDK, forwards its
 * lifecycle, has one button per game-facing call, and prints every result the SDK sends back.
 */
public class MainActivity extends Activity {

    /** Every result the SDK handed to the game's callback, oldest first. */
    public static final List<String> RESULTS = new ArrayList<>();

    /**
     * Taken once when the activity is constructed; every button and every lifecycle forward goes
     * through this reference.
     */
    private final PDSDKManager sdk = PDSDKManager.getInstance();
    /**
     * Both result and returned write here, so they rely on onCreate having created it.
     */
    private TextView status;

    /**
     * Both SDK entry points funnel into result, so RESULTS holds them in arrival order.
     */
    private final OnGameHandleCallback callback = new OnGameHandleCallback() {
        @Override
        public void onPlatformConfig(PlatformConfigAble config) {
            result("onPlatformConfig " + config);
        }

        @Override
        public void onCommonResult(String jsonResult) {
            result("onCommonResult " + jsonResult);
        }
    };

    /**
     * Appends to RESULTS so the report after the current step prints it, then overwrites the
     * status line, so the top window's texts show only the latest result.
     */
    private void result(String text) {
        RESULTS.add(text);
        System.out.println("[game] " + text);
        status.setText(text);
    }

    /**
     * Direct return values are not added to RESULTS; a report shows them only as the status text.
     */
    private void returned(String call, Object value) {
        System.out.println("[game] " + call + " returned " + value);
        status.setText(call + ": " + value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // The status view is the list's first child and has no tag, so button never treats it as a
        // row.
        status = new TextView(this);
        status.setText("Example game");
        list.addView(status);

        button(list, "login", v -> sdk.login(""));
        // The last argument is the current time in whole seconds: 5000 ms since the epoch gives 5.
        button(list, "role entered", v -> sdk.gameStarted("role1", "uid1", "10", "s1", "Server 1", "Hero", 100,
                "Party", 1, "", System.currentTimeMillis() / 1000));
        // The JSON carries the role fields, "CreateRole" names the kind of data, and the call's
        // return value goes to the status line.
        button(list, "create role", v -> returned("doSetExtData", sdk.doSetExtData("{\"GameUid\":\"uid1\","
                + "\"RoleId\":\"role1\",\"RoleName\":\"Hero\",\"ServerId\":\"s1\",\"ServerName\":\"Server 1\","
                + "\"RoleLevel\":\"1\"}", "CreateRole")));
        button(list, "product list", v -> sdk.getProductsList());
        // The order id is built from the current milliseconds, so each tap sends a new id.
        button(list, "pay", v -> sdk.pay("order" + System.currentTimeMillis(), "product1", 1, "60 gems", "gem_60",
                0.99, "cp"));
        button(list, "pay with limit", v -> sdk.payWithLimit(this, 1, "order" + System.currentTimeMillis(), 1,
                "60 gems", "gem_60", 0.99, "product1", ""));
        button(list, "gift card", v -> sdk.payGiftCard(this, "giftcard_100.ooap", "pwd1"));
        button(list, "logout", v -> sdk.logout(""));
        button(list, "user centre", v -> sdk.userCenter());
        // The share buttons differ only in the JSON they pass: sharePlatform, shareType and the
        // text, title, URL and image fields.
        button(list, "share link", v -> sdk.doShare("{\"sharePlatform\":4,\"shareType\":3,\"Text\":\"Play with me\","
                + "\"Title\":\"PD Game\",\"Url\":\"https://game.example/invite\",\"ImagePath\":\"\"}"));
        button(list, "tweet", v -> sdk.doShare("{\"sharePlatform\":7,\"Text\":\"Play with me\",\"ImagePath\":\"\"}"));
        button(list, "share kakao", v -> sdk.doShare("{\"sharePlatform\":9,\"shareType\":1,\"Text\":\"Play with me\","
                + "\"Title\":\"PD Game\",\"Url\":\"\",\"ImagePath\":\"\"}"));
        button(list, "bind guest", v -> sdk.doBindGuest(this, "bind_fb"));
        button(list, "unbind guest", v -> sdk.doUnbindGuest(this));
        button(list, "reset guest", v -> sdk.reSetGuest(this));
        button(list, "login type", v -> returned("UserLoginType", sdk.UserLoginType(this)));
        button(list, "qr login", v -> sdk.doStartQRLogin(""));
        button(list, "event", v -> sdk.printGameEventLog("1001", "{\"level\":10}"));
        // The date is today's, formatted as yyyyMMdd in the default time zone, followed by the
        // strings "23" and "59".
        button(list, "local notification", v -> sdk.addLocalNotification("Energy", "Your energy is full",
                new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), "23", "59"));
        button(list, "clear notifications", v -> sdk.clearLocalNotifications());
        button(list, "push token", v -> returned("getPushToken", sdk.getPushToken()));
        button(list, "device id", v -> returned("GetDeviceID", sdk.GetDeviceID()));
        button(list, "channel id", v -> returned("getChannelID", sdk.getChannelID(this)));
        button(list, "ecid", v -> returned("getECID", sdk.getECID(this)));
        button(list, "country", v -> returned("getSysCountry", sdk.getSysCountry()));
        button(list, "language", v -> returned("getSysLangue", sdk.getSysLangue()));
        button(list, "set language en", v -> sdk.setSDKLangue("en"));
        button(list, "customer service", v -> sdk.callCustomerService(this));
        button(list, "customer service web", v -> sdk.callCustomerServiceWeb(this));
        button(list, "web investigation", v -> sdk.WebInvestigation());
        button(list, "web view", v -> sdk.callWebView(this, "News", 16, 0, "Back", "http://127.0.0.1:18080/"));
        button(list, "fan page", v -> sdk.doOpenFBFanPage(this));
        button(list, "review", v -> sdk.doOpenRequestReview(this));
        button(list, "notice nodes", v -> sdk.getNoticeNodeState(this, 0, "1,2"));
        // Both offsets are joined with "/" into one value, so two zeros show as "0/0".
        button(list, "offsets", v -> returned("getHorizontalOffset/getVerticalOffset",
                sdk.getHorizontalOffset(this) + "/" + sdk.getVerticalOffset(this)));
        button(list, "signal", v -> returned("getSignalStrength", sdk.getSignalStrength(this)));
        button(list, "check storage", v -> returned("checkPermission", sdk.checkPermission(this, "storage", "")));
        button(list, "ask storage", v -> returned("requestPermission", sdk.requestPermission(this, "storage", "")));
        button(list, "voice messages", v -> sdk.PGVSetMode(1));
        button(list, "record", v -> sdk.PGVStartRecording());
        button(list, "stop recording", v -> sdk.PGVStopRecording());
        button(list, "voice loop", v -> sdk.PGVLoop());
        // Started by intent; under Host it is launched by settle during the idle after the step.
        button(list, "announcements", v -> startActivity(new Intent(this, FirstScreenActivity.class)));
        button(list, "exit", v -> sdk.exit());

        // A ScrollView takes a single child, so the list is wrapped; this keeps every row
        // reachable on a short screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);

        // Called last so the content view and status already exist when the first callback
        // arrives.
        sdk.init(this, true, callback);
    }

    /** Adds a button, three to a row. */
    private void button(LinearLayout list, String label, View.OnClickListener listener) {
        // Takes the list's last child. On the first call it is the status view, whose tag is not
        // an Integer, so a new row is made.
        View last = list.getChildAt(list.getChildCount() - 1);
        // Rows carry their button count as an Integer tag; a row is reused while it holds fewer
        // than 3. The fourth button finds tag 3 and opens a new row tagged 0, which becomes 1.
        LinearLayout row = last.getTag() instanceof Integer && (Integer) last.getTag() < 3 ? (LinearLayout) last : null;
        if (row == null) {
            row = new LinearLayout(this);
            row.setTag(0);
            list.addView(row);
        }
        row.setTag((Integer) row.getTag() + 1);
        Button b = new Button(this);
        b.setText(label);
        b.setAllCaps(false);
        b.setTextSize(12);
        b.setMinHeight(0);
        b.setOnClickListener(listener);
        // Width 0 with weight 1 splits a row's width equally, so a short last row gives each of
        // its buttons a wider share.
        row.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This and the following lifecycle forwards run after the superclass call, so the SDK sees
        // the activity already in the new state.
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Under Host, settle calls this on the activity below when an activity started for a
        // result finishes.
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so back never finishes the activity by itself; what
        // happens next is up to sdk.exit.
        sdk.exit();
    }
}

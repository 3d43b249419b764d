// Stand-in for the optional customer-service IM module that PDCustomerServicePlugin finds by class
// name. It keeps the user's conversation while the process runs. A question handed over by the
// customer-service web page (PDCSMWebViewCallIMStart) is answered by the service; the answer stays
// unread until customer service is opened, and while unread it is an offline message: every
// registered listener is told (when it comes, on login, and when a listener registers). Opening customer service
// shows the conversation in a dialog and marks it read; logout and user switch drop it.
package com.obvanix.sdk.third.csm.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceImpl {

    private static boolean sStarted;
    private static final List<String> sMessages = new ArrayList<>();
    private static int sUnread;
    private static final List<PDCsmCallback> sListeners = new ArrayList<>();

    public static void PDCSMInit(Activity activity, int debugMode) {
        sStarted = true;
        PlatformLog.d("CSM init, debug=" + debugMode);
    }

    public static void PDCSMLogin(Activity activity) {
        notifyOfflineMessages();
    }

    public static void PDCSMLogout(Activity activity) {
        sMessages.clear();
        sUnread = 0;
    }

    public static void PDCSMSwitchUser(Activity activity) {
        PDCSMLogout(activity);
    }

    public static void PDCSMResume(Activity activity) {
        PlatformLog.d("CSM resume, unread=" + sUnread);
    }

    public static void PDCSMPause(Activity activity) {
        PlatformLog.d("CSM pause");
    }

    public static void PDCSMAddCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        if (callback != null && !sListeners.contains(callback)) {
            sListeners.add(callback);
            if (sStarted && sUnread > 0) {
                callback.onRevOfflineMessages();
            }
        }
    }

    public static void PDCSMRemoveCustomerServiceListen(Activity activity, PDCsmCallback callback) {
        sListeners.remove(callback);
    }

    /**
     * A question from the customer-service web page. The service's answer arrives afterwards on
     * the main thread.
     */
    public static void PDCSMWebViewCallIMStart(final String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        sMessages.add("me: " + jsonStr);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sMessages.add("service: we have received your question " + jsonStr + " and will answer it here.");
                sUnread++;
                notifyOfflineMessages();
            }
        });
    }

    public static void PDCSMCallCustomerService(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (String message : sMessages) {
            text.append(message).append('\n');
        }
        sUnread = 0;
        new AlertDialog.Builder(activity)
                .setTitle("Customer service")
                .setMessage(text.length() == 0 ? "No messages." : text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static void notifyOfflineMessages() {
        if (!sStarted || sUnread == 0) {
            return;
        }
        for (PDCsmCallback listener : new ArrayList<>(sListeners)) {
            listener.onRevOfflineMessages();
        }
    }
}

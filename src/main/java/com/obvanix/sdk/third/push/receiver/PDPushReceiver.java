/*
 * Handles two push broadcasts. On the wake action it posts every stored notification whose time
 * lies within one minute either side of now, then starts PDPushService again. On the notice action
 * it brings the app to the front. Contents.addNotify deletes each row it handles, so a later wake
 * whose window overlaps does not post the same row twice.
 */
package com.obvanix.sdk.third.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.service.Contents;
import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.List;

/**
 * com.obvanix.wake.gray: the alarm PDPushService sets one minute before the next notification;
 * shows what is due within a minute and starts the service again.
 * com.obvanix.notice.action: a notification was tapped; opens the game.
 */
public class PDPushReceiver extends BroadcastReceiver {
    public static final String ACTION_WAKE = "com.obvanix.wake.gray";
    public static final String ACTION_NOTICE = "com.obvanix.notice.action";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PushLog.d("PDPushReceiver onReceive :" + action);
        if (ACTION_WAKE.equals(action)) {
            PDPushResolverHelper resolverHelper = new PDPushResolverHelper(context);
            long currentTime = System.currentTimeMillis();
            // The window is two minutes wide. At now = 1,000,000 ms it covers 940,000 to
            // 1,060,000, so an alarm that fires somewhat early or late still finds the row.
            List<PDPushDAO> dueItems = resolverHelper.queryNeedPushNotify(currentTime - 60000L, currentTime + 60000L);
            for (PDPushDAO entity : dueItems) {
                PushLog.d(String.format("PDPushReceiver 找到推送的消息[%s],内容为[%s]", PushHelper.getTimeToString(entity.getTime()), entity.getTitle()));
                Contents.addNotify(context, entity, resolverHelper);
            }
            // Notifications are already posted by this point, so a refused service start only logs
            // and loses nothing that was due.
            try {
                context.startService(new Intent(context, PDPushService.class));
            } catch (Exception e) {
                // Background service starts are refused from API 26.
                PushLog.e(e);
            }
        } else if (ACTION_NOTICE.equals(action)) {
            // This is null when the package has no launcher activity, and the tap then does
            // nothing. NEW_TASK is required because a receiver's context is not an Activity.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
    }
}

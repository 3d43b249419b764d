/*
 * Builds a notification for one PDPushDAO row, posts it under the row's id, then deletes the row
 * through the resolver helper. A tap sends a broadcast back to PDPushReceiver. The row id serves
 * both as the notification id and as the PendingIntent request code, so each row gets its own
 * notification and tap intent.
 */
package com.obvanix.sdk.third.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.receiver.PDPushReceiver;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

/**
 * Posts one local notification and removes its row from the store.
 */
public class Contents {
    private static final String CHANNEL_ID = "pd_push_channel";

    public static void addNotify(Context context, PDPushDAO entity, PDPushResolverHelper resolverHelper) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                // From API 26 a notification needs a channel to be shown. Creating a channel with
                // an existing id has no further effect, so this runs on every call. The app label
                // becomes the channel name.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }

            // A tap goes to PDPushReceiver, which opens the game.
            Intent intent = new Intent(context, PDPushReceiver.class);
            intent.setAction(PDPushReceiver.ACTION_NOTICE);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                // FLAG_IMMUTABLE exists only from API 23, hence the version check. Newer Android
                // versions require a PendingIntent to state its mutability.
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, entity.getId(), intent, flags);

            builder.setSmallIcon(PushHelper.getApplicationIconId(context))
                    .setContentTitle(entity.getTitle())
                    .setContentText(entity.getContent())
                    .setWhen(entity.getTime())
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            // The large icon is optional. Any failure while loading or scaling the bitmap only
            // leaves it out, and the notification is still posted.
            try {
                Bitmap icon = PushHelper.getApplicationIcon(context);
                builder.setLargeIcon(PushHelper.resizeImage(icon, 128, 128));
            } catch (Exception e) {
                PushLog.d("no application icon bitmap, large icon left out");
            }

            // If a notification with the same id is still showing, it is replaced instead of a
            // second one being added.
            manager.notify(entity.getId(), builder.build());
            PushLog.d(String.format("addNotify 推送消息[%s],内容为[%s]", PushHelper.getTimeToString(entity.getTime()), entity.getTitle()));
        } catch (Exception e) {
            PushLog.e("addNotify error");
            PushLog.e(e);
        }
        // This runs outside the try, so the row is deleted even when building or posting failed,
        // and that notification is not tried again.
        resolverHelper.deleteSelectNotify(entity);
    }
}

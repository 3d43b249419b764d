/*
 * Runs a started service that, every 30 seconds on a Timer thread, notifies the stored local
 * pushes falling within one minute of now and then re-arms a wake-up alarm for the next stored
 * push. onCreate starts the timer, and onStartCommand also re-arms the alarm and asks to be
 * recreated after being killed; onDestroy cancels the timer. Each alarm fires a broadcast with a
 * fixed action one minute before the push time, which matches the notify window. Below API 18 the
 * service runs in the foreground with a blank notification, and GrayInnerService does the same
 * under the same id before stopping itself at once.
 */
package com.obvanix.sdk.third.push.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PDPushService extends Service {
    private final Timer timer = new Timer();

    private static final int PUSH_CHECKTIME_INTERVAL = 30 * 1000;
    private static final int ALARM_INTERVAL = 300 * 1000;
    /**
     * Used twice: as the half-width of the notify window and as how far ahead of a push the alarm
     * fires.
     */
    private static final int NEED_PUSH_BEFORE_TIME = 60 * 1000;
    private static final int GRAY_SERVICE_ID = -19900810;

    PDPushResolverHelper mContentResolver;
    private Context mContext;
    /**
     * Fixed request code: together with the fixed action it makes every handleAwake call resolve
     * to the same PendingIntent, so each new alarm replaces the previous one.
     */
    public static final int WAKE_REQUEST_CODE = 180531;

    /**
     * Runs on the Timer's background thread, not the main thread; it notifies first and then
     * re-arms the alarm for whatever push comes next.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            PushLog.d("Runnable handle push ->start");
            handleNotify();
            handleAwake();
            PushLog.d("Runnable handle push ->end");

        }
    };

    public PDPushService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushLog.d("PDPushService -> onCreate");
        mContext = this;
        mContentResolver = new PDPushResolverHelper(mContext);
        if (mContentResolver == null) {
            PushLog.e("数据库还没有创建,请查看问题");
        }
        PushLog.d("PDpush serivce timer  -> start");
        // The first run happens at delay 0, and later runs follow every 30,000 ms.
        timer.schedule(task, 0, PUSH_CHECKTIME_INTERVAL);

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.d("PDPushService->onStartCommand");
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_SERVICE_ID, new Notification());
        }
        handleAwake();
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then starts a fresh timer.
        return START_STICKY;
    }

    public static class GrayInnerService extends Service {

        @Override
        public void onCreate() {
            PushLog.d("InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            PushLog.d(" InnerService -> onStartCommand");
            // Takes the foreground slot under the same id as the outer service, then stops itself
            // straight away.
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            PushLog.d("InnerService -> onDestroy");
            super.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        PushLog.e("PDPushService onDestroy ->start");
        // A cancelled Timer cannot be reused; a new service instance gets its own Timer from the
        // field initialiser.
        timer.cancel();
        super.onDestroy();
        PushLog.e("PDPushService onDestroy ->end");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleNotify() {
        long currentTime = System.currentTimeMillis();
        // Example: at now = 1,000,000 the window is 940,000 to 1,060,000.
        List<PDPushDAO> LocalList = mContentResolver.queryNeedPushNotify(currentTime - NEED_PUSH_BEFORE_TIME, currentTime + NEED_PUSH_BEFORE_TIME);
        for (int i = 0; i < LocalList.size(); i++) {
            PDPushDAO entity = LocalList.get(i);
            PushLog.d(String.format("handleNotify 找到推送的消息[%s],内容为[%s]", PushHelper.getTimeToString(entity.getTime()), entity.getTitle()));
            //这里时间是最小的
            if (i == 0) {
                PushLog.d(String.format("删除的时间点消息[%s],内容为[%s]", PushHelper.getTimeToString(entity.getTime()), entity.getTitle()));
                // Only index 0 triggers the delete, using its time as the cutoff; the list was
                // read beforehand, so all fetched entries are still notified.
                mContentResolver.deleteOutTimeNotify(entity.getTime());
            }
            Contents.addNotify(mContext, entity, mContentResolver);
        }
    }

    private void handleAwake() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.obvanix.wake.gray");
        // From API 26 the broadcast is limited to this app's package.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setPackage(mContext.getPackageName());
        }

        PendingIntent scanSender = PendingIntent.getBroadcast(mContext, WAKE_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Long now = System.currentTimeMillis();
        PDPushDAO entity = mContentResolver.getNextPushNotify(now);
        // When no next push is found, no alarm is set and any alarm set earlier is left as it was.
        if (entity == null) {
            //1.如果没有待推送的本地推送,则不会唤醒灰色服务
            PushLog.d("handleAwake find 没有添加过本地推送，不会唤醒");
        } else {
            try {
                PushLog.d("找到需要推送的消息，推送時間為[" + PushHelper.getTimeToString(entity.getTime()) + "]");
                //2.找到了将执行灰色服务
                if (Build.VERSION.SDK_INT >= 19) {
                    // From API 19, set() may be deferred, so setExact is used here. For a push at
                    // 1,060,000 the alarm fires at 1,000,000.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, entity.getTime() - NEED_PUSH_BEFORE_TIME, scanSender);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, entity.getTime() - NEED_PUSH_BEFORE_TIME, scanSender);
                }
            } catch (Exception e) {
                e.printStackTrace();
                PushLog.e("handleAwake error");
                PushLog.e(e);
            }
        }

    }
}

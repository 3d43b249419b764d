/*
 * Runs local push scheduling: init schedules a recurring job for PDPushJobSchedulerService and
 * registers PDPushReceiver for two broadcast actions. doAddLocalPush turns a date, hour and minute
 * into a millisecond time, stores only future times through PDPushResolverHelper, then on API 21
 * and up schedules the job again. cancelAllAlarmTimer deletes every stored entry. initPushServer
 * starts PDPushService on its own.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.receiver.PDPushReceiver;
import com.obvanix.sdk.third.push.service.PDPushJobSchedulerService;
import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

public class PDPushWithFCM {


    public static void init(Context mContext) {
        PushLog.d("PDPushWithFCM Loacalpush init->start");

        // The job is scheduled before the receiver is registered.
        doPushJob(mContext);

        registerReceiver(mContext);

        PushLog.d("PDPushWithFCM Loacalpush init->end");
    }

    public static void initPushServer(Context context){
        Intent intent = new Intent(context,PDPushService.class);
        context.startService(intent);
    }

    private static void registerReceiver(Context context){
        // Each call registers a new receiver on the application context; PushAccessImpl calls init
        // behind a flag, so this runs at most once per process from there.
        PDPushReceiver receiver = new PDPushReceiver();
        IntentFilter intentFilter = new IntentFilter("com.obvanix.wake.gray");
        intentFilter.addAction("com.obvanix.notice.action");
        context.getApplicationContext().registerReceiver(receiver,intentFilter);
    }

    public static void doAddLocalPush(Activity activity,String title, String content,String date, String hour, String min){
        PushLog.d(String.format("fcm doAddLocalPush titile[%s],Content[%s],Data[%s],Hour[%s],Min[%s]", title, content, date, hour, min));
        // A result of 0 is treated below as a failed conversion.
        Long pushTime = PushHelper.StringTimeToLocalTime(date, hour,min);
        long cur = System.currentTimeMillis();
        //保证一定的有效性
        if(pushTime == 0l){
            PushLog.e("推送添加时间转换失败");
            return;
        }
        // Only times strictly after now are stored; a time equal to the current millisecond is
        // rejected as expired.
        if(cur < pushTime){//保证推送时间的有效
            PushLog.d("doAddLocalPush 开始添加推送");
            PDPushDAO pushItem = new PDPushDAO();
            pushItem.setTitle(title);
            pushItem.setContent(content);
            pushItem.setTime(pushTime);
            PDPushResolverHelper resolverHelper = new PDPushResolverHelper(activity.getApplicationContext());
            resolverHelper.addNotifyItem(pushItem);

            // Below Lollipop the entry is still stored but no new job is scheduled here.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                doPushJob(activity);
            }
        }else {
            PushLog.d("添加的推送时间已过期"+"local[" +cur+
                    "] push_time[" + pushTime + "]");
        }
    }

    private static void doPushJob(Context mContext){
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(mContext));

        // Lifetime.FOREVER keeps the job across device reboots, and the trigger makes each run
        // start between 30 and 60 seconds after it becomes due, repeating while setRecurring is
        // true.
        Job job = dispatcher.newJobBuilder()
                .setService(PDPushJobSchedulerService.class)
                .setTag("pd_push_tag")
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(true)//是否循环执行
                .setTrigger(Trigger.executionWindow(30, 60))//延迟执行任务,并设置开始执行时间窗口
                .build();
        // mustSchedule throws when scheduling fails, and this method does not catch it.
        dispatcher.mustSchedule(job);
    }

    /**
     * 清除本地数据库中保存的所有推送
     * @param activity
     */
    public static void cancelAllAlarmTimer(Context activity) {
        PushLog.d("cancelAllAlarmTimer -> start");
        // A new resolver helper is made from the application context on each call.
        PDPushResolverHelper resolverHelper = new PDPushResolverHelper(activity.getApplicationContext());
        resolverHelper.deleteAllNotifys();
        PushLog.d("cancelAllAlarmTimer -> finish");
    }

}

/*
 * When its job runs, the service reads the stored local pushes whose time lies within one minute
 * either side of now. It passes the first entry's time to deleteOutTimeNotify and hands every
 * entry to Contents.addNotify along with the resolver helper. The helper is built in onStartJob
 * before handleNotify uses it, and all the work finishes synchronously inside onStartJob.
 */
package com.obvanix.sdk.third.push.service;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PDPushJobSchedulerService extends JobService {
    PDPushResolverHelper mContentResolver;
    private Context mContext;

    @Override
    public boolean onStartJob(JobParameters params) {
        PushLog.d("PDPushJobSchedulerService   onStartJob-> onCreate");
        mContext = this;
        mContentResolver = new PDPushResolverHelper(mContext);
        if (mContentResolver == null) {
            PushLog.e("数据库还没有创建,请查看问题");
        }
        handleNotify();
        PushLog.d("PDPushJobSchedulerService  onStartJob -> end");
        // Returning false tells the dispatcher the job is already finished, so no jobFinished call
        // follows.
        return false;
    }

    private void handleNotify() {
        long currentTime = System.currentTimeMillis();
        // The window spans 60,000 ms on each side: at now = 1,000,000 it covers 940,000 to
        // 1,060,000.
        List<PDPushDAO> LocalList = mContentResolver.queryNeedPushNotify(currentTime - 60000L, currentTime + 60000L);
        for (int i = 0; i < LocalList.size(); i++) {
            PDPushDAO entity = LocalList.get(i);
            PushLog.d(String.format("handleNotify 找到推送的消息[%s],内容为[%s]", PushHelper.getTimeToString(entity.getTime()), entity.getTitle()));
            //这里时间是最小的
            if (i == 0) {
                PushLog.d(String.format("删除的时间点消息[%s],内容为[%s]", PushHelper.getTimeToString(entity.getTime()), entity.getTitle()));
                // Only index 0 triggers deleteOutTimeNotify, with its time as the cutoff; the list
                // was read before this call, so every fetched entry is still notified.
                mContentResolver.deleteOutTimeNotify(entity.getTime());
            }
            Contents.addNotify(mContext, entity, mContentResolver);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the job is not rescheduled if the system stops it early.
        return false;
    }
}

// Stand-in for Firebase JobDispatcher 0.8.x (com.firebase:firebase-jobdispatcher): JobService.
// The scheduler that would bind to it is not rebuilt; whoever runs the job calls onStartJob.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for Firebase JobDispatcher 0.8.x (com.firebase:firebase-jobdispatcher): GooglePlayDriver.
// No Play services scheduler here: it keeps the jobs it is given, by tag, for tests to read; a
// test (or the example launcher) runs the job service itself.
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver implements Driver {

    private static final Map<String, Job> sScheduled = Collections.synchronizedMap(new HashMap<String, Job>());

    public GooglePlayDriver(Context context) {
    }

    @Override
    public void schedule(Job job) {
        // A job with the same tag replaces the earlier one.
        sScheduled.put(job.getTag(), job);
    }

    /** Stand-in only: the job last scheduled under this tag, or null. */
    public static Job getScheduledJob(String tag) {
        return sScheduled.get(tag);
    }
}

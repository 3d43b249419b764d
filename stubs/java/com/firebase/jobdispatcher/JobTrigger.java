// Stand-in for Firebase JobDispatcher 0.8.x (com.firebase:firebase-jobdispatcher): JobTrigger.
// A window of seconds after scheduling in which the job may run (0, 0 = now).
package com.firebase.jobdispatcher;

public class JobTrigger {
    private final int windowStart;
    private final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public int getWindowStart() {
        return windowStart;
    }

    public int getWindowEnd() {
        return windowEnd;
    }
}

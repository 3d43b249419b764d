// Stand-in for Firebase JobDispatcher 0.8.x (com.firebase:firebase-jobdispatcher): Trigger.
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final JobTrigger NOW = new JobTrigger(0, 0);

    private Trigger() {
    }

    /**
     * No range check here, unlike the library, which throws on a negative start or an end before
     * the start.
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}

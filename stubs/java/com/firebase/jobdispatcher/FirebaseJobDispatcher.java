// Stand-in for Firebase JobDispatcher 0.8.x (com.firebase:firebase-jobdispatcher): FirebaseJobDispatcher.
// Hands each job to its driver (see GooglePlayDriver).
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final Driver mDriver;

    public FirebaseJobDispatcher(Driver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        mDriver.schedule(job);
    }
}

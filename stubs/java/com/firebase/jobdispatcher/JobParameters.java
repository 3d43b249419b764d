// Stand-in for Firebase JobDispatcher 0.8.x (com.firebase:firebase-jobdispatcher): JobParameters.
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getService();

    String getTag();
}

// Stand-in for Firebase JobDispatcher 0.8.x (com.firebase:firebase-jobdispatcher): Driver.
package com.firebase.jobdispatcher;

public interface Driver {
    void schedule(Job job);
}

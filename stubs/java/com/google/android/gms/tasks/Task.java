// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): Task.
// A finished result handed out by the other stand-ins (see Tasks); listeners get it on the main looper.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}

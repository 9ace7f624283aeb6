/*
 * Stand-in for Google Play services Tasks, written for this project: called when a task is done,
 * successful or not.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}

/*
 * Stand-in for Google Play services Tasks, written for this project: called with the result of a
 * successful task.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}

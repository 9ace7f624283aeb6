/*
 * Stand-in for Google Play services Tasks, written for this project: called with the exception of a
 * failed task.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}

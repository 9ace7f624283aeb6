/*
 * Stand-in for Google Play services base, written for this project: the failure of a stand-in
 * Google service call.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}

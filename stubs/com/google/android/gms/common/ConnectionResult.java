/*
 * Stand-in for Google Play services' ConnectionResult (a Google service that can't be had here):
 * the reason a GoogleApiClient could not connect. The stand-in client always connects.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

/*
 * Stand-in for Google Play services' ResultCallbacks (a Google service that can't be had here):
 * sends a result to onSuccess or onFailure by its status.
 */
package com.google.android.gms.common.api;

public abstract class ResultCallbacks<R extends Result> implements ResultCallback<R> {
    public abstract void onSuccess(R result);

    public abstract void onFailure(Status status);

    @Override
    public final void onResult(R result) {
        if (result.getStatus().isSuccess()) {
            onSuccess(result);
        } else {
            onFailure(result.getStatus());
        }
    }
}

/*
 * Stand-in for Google Play services' Api (a Google service that can't be had here): names an API
 * added to a GoogleApiClient; the stand-in client needs nothing from it.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api() {
    }
}

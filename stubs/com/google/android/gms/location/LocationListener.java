/*
 * Stand-in for Google Play services' location LocationListener (a device service that can't be
 * had here): gets the fixes that FusedLocationProviderApi hands on from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

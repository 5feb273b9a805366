/*
 * Stand-in for Google Maps' MarkerOptions (a renderer that can't be had here): position and
 * rotation of a marker to add (its icon is not kept: nothing is drawn).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }
}

/*
 * Stand-in for Google Maps' VisibleRegion (a renderer that can't be had here): the box of the
 * map that the camera shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

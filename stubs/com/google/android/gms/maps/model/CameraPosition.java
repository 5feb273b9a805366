/*
 * Stand-in for Google Maps' CameraPosition (a renderer that can't be had here): the camera's
 * target and zoom as GoogleMap keeps them.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

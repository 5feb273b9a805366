/*
 * Stand-in for Google Maps' CameraUpdate (a renderer that can't be had here): a camera move that
 * GoogleMap applies to its state. Made by CameraUpdateFactory: either a target and zoom, or
 * bounds to fit into a box of width x height pixels less padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int width, height, padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}

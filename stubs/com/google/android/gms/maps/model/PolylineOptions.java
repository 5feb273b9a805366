/*
 * Stand-in for Google Maps' PolylineOptions (a renderer that can't be had here): colour and width
 * of a line to add. Nothing is drawn, so the Polyline keeps only its points.
 */
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }
}

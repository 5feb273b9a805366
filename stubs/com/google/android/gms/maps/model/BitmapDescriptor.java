/*
 * Stand-in for Google Maps' BitmapDescriptor (a renderer that can't be had here): a marker icon.
 * Nothing is drawn, so it holds nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}

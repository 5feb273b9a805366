/*
 * Stand-in for Google Maps' OnMapReadyCallback (a renderer that can't be had here): what
 * SupportMapFragment.getMapAsync hands its GoogleMap to.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

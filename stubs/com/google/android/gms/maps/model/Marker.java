/*
 * Stand-in for Google Maps' Marker (a renderer that can't be had here): a marker kept by the
 * GoogleMap stand-in with its id, position, rotation and tag. One info window is shown at
 * a time; showing it asks the map's InfoWindowAdapter for its view as a map does.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final String id;
    private final LatLng position;
    private final float rotation;
    private final GoogleMap map;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, GoogleMap map) {
        this.id = id;
        this.position = options.position;
        this.rotation = options.rotation;
        this.map = map;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        infoWindowShown = false;
        map.getMarkers().remove(this);
    }

    public void showInfoWindow() {
        if (!map.getMarkers().contains(this)) {
            return;
        }
        for (Marker marker : map.getMarkers()) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}

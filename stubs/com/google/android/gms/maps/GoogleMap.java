/*
 * Stand-in for Google Maps' GoogleMap (a renderer that can't be had here). Nothing is drawn: the
 * map keeps its markers, polylines, camera target and zoom, its listeners and its info-window
 * adapter, so that the app's logic runs and can be read back. moveCamera and animateCamera apply
 * the update at once and then, on the main thread, call the camera-idle listener as a settled
 * map does. Zoom runs from 2 to 21 on a Web Mercator world 256 dp wide at zoom 0; the visible
 * region comes from that and the size of the map view.
 * For the host (not in the real API): getMarkers, getPolylines, getInfoWindowAdapter,
 * clickMarker and clickInfoWindow stand in for reading the screen and tapping on it.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int nextMarkerId;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private float maxZoomPreference = MAX_ZOOM;
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, this);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline();
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            zoom = clampZoom(update.zoom);
        } else {
            LatLngBounds b = update.bounds;
            float density = Resources.getSystem().getDisplayMetrics().density;
            double south = mercator(b.southwest.latitude), north = mercator(b.northeast.latitude);
            double lngZoom = log2(Math.max(1, update.width - 2 * update.padding) / density / 256
                    / ((b.northeast.longitude - b.southwest.longitude) / 360));
            double latZoom = log2(Math.max(1, update.height - 2 * update.padding) / density / 256
                    / ((north - south) / (2 * Math.PI)));
            target = new LatLng(latitude((south + north) / 2), (b.southwest.longitude + b.northeast.longitude) / 2);
            zoom = clampZoom((float) Math.min(lngZoom, latZoom));
        }
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = Math.min(maxZoomPreference, MAX_ZOOM);
    }

    public Projection getProjection() {
        View view = fragment.getView();
        float density = Resources.getSystem().getDisplayMetrics().density;
        double world = 256 * Math.pow(2, zoom);
        double halfLng = (view == null ? 0 : view.getWidth() / density) / world * 180;
        double halfY = (view == null ? 0 : view.getHeight() / density) / world * Math.PI;
        double y = mercator(target.latitude);
        return new Projection(new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y - halfY), target.longitude - halfLng),
                new LatLng(latitude(y + halfY), target.longitude + halfLng))));
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /** The markers on the map; a removed marker leaves this list. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** A tap on a marker: the click listener, or else the default (info window, camera to it). */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
        }
    }

    /** A tap on the open info window of a marker. */
    public void clickInfoWindow(Marker marker) {
        if (marker.isInfoWindowShown() && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(z, maxZoomPreference));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
    }
}

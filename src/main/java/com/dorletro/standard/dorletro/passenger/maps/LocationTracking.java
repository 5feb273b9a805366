/*
 * Lazy singleton that streams fused location fixes from a GoogleApiClient to one registered
 * LocationChangeListener. registerLocationTracking stores the context and listener, then builds
 * and connects a client. When the connection succeeds, onConnected builds a high-accuracy request,
 * checks location permissions on Android M and up, subscribes locationListener and pushes the last
 * known fix straight away. A missing permission is reported through onRequestPermission and a
 * failed connection through onConnectFail. Exceptions during setup rebuild the client, limited by
 * the maxRestart budget. unregisterLocationTracking disconnects the client, resets the budget and
 * drops the listener, so fixes that still arrive are ignored.
 */
package com.dorletro.standard.dorletro.passenger.maps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

public class LocationTracking {

    /**
     * Shared instance, created on the first getInstance call. The public constructor still allows
     * separate instances.
     */
    private static LocationTracking _instance;
    /**
     * Preferred update interval passed to setInterval: 10000 ms, so about one fix every 10
     * seconds.
     */
    private final long TIME_TO_UPDATE_LOCATION = 10000; // in millis
    /**
     * Null until registerLocationTracking runs. It is needed both to build the client and to check
     * permissions.
     */
    private Context context;
    private LocationChangeListener listener;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only after updates have been requested. It is cleared by disconnect, connection failure
     * or a setup exception, and a false value lets the next start build a new client.
     */
    private boolean isConnected;
    /**
     * Remaining rebuild attempts after setup exceptions. unregisterLocationTracking resets it, but
     * registering does not.
     */
    private int maxRestart = 100;

    public boolean isConnected() {
        return isConnected;
    }

    public LocationTracking() {
    }

    public static LocationTracking getInstance() {
        if (_instance == null) {
            _instance = new LocationTracking();
        }
        return _instance;
    }

    /**
     * Calling this again while connected replaces the context and listener but keeps the existing
     * client, so the new listener receives that client's updates.
     */
    public void registerLocationTracking(Context context, LocationChangeListener listener) {
        this.context = context;
        this.listener = listener;
        startLocationTracking();
    }

    private void startLocationTracking() {
        try {
            // A new client is built only while not connected, so a second register call does not
            // open a second connection; one still connecting, or left by a failed attempt, is
            // disconnected first.
            if (!isConnected) {
                // Has no effect on the first start, while no client exists yet.
                disconnectLocationTracking();
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(connectionCallbacks)
                        .addOnConnectionFailedListener(connectionFailedListener)
                        .build();
                mGoogleApiClient.connect();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callbacks delivered to the registered caller: new fixes, a missing permission, and
     * connection failure.
     */
    public static interface LocationChangeListener {
        void onLocationChange(Location location);

        void onRequestPermission();

        void onConnectFail();
    }

    public void unregisterLocationTracking() {
        DebugLog.e("unregister Location tracking!!!");
        // Restores the full budget of 100 attempts for the next registration.
        maxRestart = 100;
        disconnectLocationTracking();
        // Cleared after disconnecting. Every callback checks for null, so late fixes or failures
        // are dropped.
        this.listener = null;
    }

    /**
     * isConnected is only cleared when a client exists.
     */
    private void disconnectLocationTracking() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            isConnected = false;
        }
    }

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // A new request is built on every connection, including reconnects after a rebuild.
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(TIME_TO_UPDATE_LOCATION);
            // Fixes requested by other apps may be delivered as often as every 5 s, even though
            // the preferred interval is 10 s.
            mLocationRequest.setFastestInterval(5000);
            DebugLog.e("Google connected!!!");
            try {
                // Below Android M, location permissions are granted at install, so the check is
                // skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Both coarse and fine location must be granted; if either is missing, no
                    // updates are requested.
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        isConnected = true;
                        // Updates are requested first, and the cached fix, when there is one, goes
                        // through the same listener, so the caller gets a position without waiting
                        // for the first update.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
                        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (location != null) {
                            locationListener.onLocationChanged(location);
                        }
                    } else {
                        // isConnected stays false here, so a later registerLocationTracking, for
                        // example after permission is granted, disconnects this client and
                        // connects a new one.
                        if (LocationTracking.this.listener != null) {
                            LocationTracking.this.listener.onRequestPermission();
                        }
                    }
                } else {
                    isConnected = true;
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
                    Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (location != null) {
                        locationListener.onLocationChanged(location);
                    }
                }
            } catch (Exception e) {
                // Each failure uses one attempt; after 100 the listener, if still registered, gets
                // onConnectFail.
                maxRestart--;
                DebugLog.e("Exception: GoogleApiClient is not connected yet: " + maxRestart);
                e.printStackTrace();
                isConnected = false;
                // The rebuild waits for a fresh onConnected callback, so each retry adds no stack
                // depth.
                if (maxRestart > 0)
                    startLocationTracking();
                else if (listener != null)
                    listener.onConnectFail();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Reconnects the same client. isConnected is left unchanged, so onConnected runs the
            // setup again.
            mGoogleApiClient.connect();
        }
    };


    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            DebugLog.e("Google connected fail !!!");
            if (LocationTracking.this.listener != null)
                LocationTracking.this.listener.onConnectFail();
            // Cleared after notifying, so the next registration builds a new client.
            isConnected = false;
        }
    };

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Ignores null fixes instead of passing them to the caller.
            if (location == null) {
                DebugLog.e("change location null !!!");
                return;
            }
            DebugLog.i("LocationTracking Change : " + location.getLatitude() + ";" + location.getLongitude());
            // Null after unregisterLocationTracking, so updates arriving after that are dropped.
            if (LocationTracking.this.listener != null) {
                LocationTracking.this.listener.onLocationChange(location);
            }
        }
    };

}

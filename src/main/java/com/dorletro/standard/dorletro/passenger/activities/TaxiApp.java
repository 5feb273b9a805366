/*
 * Holds process-wide state for the passenger app: on start it registers Crashlytics through
 * Fabric, publishes itself as a singleton, creates the preferences store and registers the receiver
 * that posts the network events (100, 101). Screens reach it
 * through getInstance() and read or replace the current job, temporary local job, driver,
 * location, map bounds and share link, most of which live in static fields shared by every caller.
 * The job, temp job and driver getters create empty objects on demand, so they never return null,
 * and resetJob() clears them so the next read starts fresh.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dorletro.standard.dorletro.passenger.models.Job;
import com.dorletro.standard.dorletro.passenger.models.LocalJob;
import com.dorletro.standard.dorletro.passenger.models.responses.DriverResponse;
import com.dorletro.standard.dorletro.passenger.service.NetworkChangeReceiver;
import com.dorletro.standard.dorletro.passenger.utils.AppPreferences;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import io.fabric.sdk.android.Fabric;

public class TaxiApp extends MultiDexApplication {
    private static TaxiApp _instance;
    private AppPreferences appPreferences;
    private String token;
    private static Job currentJob;
    private static LocalJob tempJob;
    private static Location currentLocation;
    public static int ACTIVITY_FOREGROUND_NUMBER = 0;
    private static LatLngBounds latLngBounds;
    private static DriverResponse currentDriver;
    private static String shareJobUrl;
    private boolean hideInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // _instance must be set before init(), because getAppPreferences() builds the store from
        // _instance rather than this; swapping the two lines would pass null.
        _instance = this;
        init();
    }

    private void init() {
        getAppPreferences();
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static TaxiApp getInstance() {
        return _instance;
    }

    public AppPreferences getAppPreferences() {
        if (appPreferences == null) {
            DebugLog.e("init Preference");
            appPreferences = new AppPreferences(_instance);
        }
        return appPreferences;
    }

    public String getToken() {
        // Reads the appPreferences field directly, so this relies on onCreate() having run init();
        // a null or empty cached token is reloaded from preferences on every call until a
        // non-empty one is held.
        if (TextUtils.isEmpty(token)) {
            token = appPreferences.getToken();
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Job getCurrentJob() {
        if (currentJob == null) {
            currentJob = new Job();
        }
        return currentJob;
    }

    public void setCurrentJob(Job currentJob) {
        TaxiApp.currentJob = currentJob;
    }

    public LocalJob getTempJob() {
        if (tempJob == null) {
            tempJob = new LocalJob();
        }
        return tempJob;
    }

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(Location currentLocation) {
        TaxiApp.currentLocation = currentLocation;
    }

    public void setTempJob(LocalJob tempJob) {
        TaxiApp.tempJob = tempJob;
    }

    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    public void setLatLngBounds(LatLngBounds latLngBounds) {
        TaxiApp.latLngBounds = latLngBounds;
    }

    public DriverResponse getCurrentDriver() {
        if (currentDriver == null) {
            currentDriver = new DriverResponse();
        }
        return currentDriver;
    }

    public void setCurrentDriver(DriverResponse currentDriver) {
        TaxiApp.currentDriver = currentDriver;
    }

    /**
     * Nulls the lazily created objects so the next getCurrentJob(), getTempJob() or
     * getCurrentDriver() returns a new empty instance; the share link becomes an empty string, not
     * null. Location, bounds and token are kept.
     */
    public void resetJob() {
        currentJob = null;
        tempJob = null;
        currentDriver = null;
        shareJobUrl = "";
    }

    public void setShareJobUrl(String url) {
        shareJobUrl = url;
    }

    public String getShareJobUrl() {
        return shareJobUrl;
    }

    public boolean isHideInfo() {
        return hideInfo;
    }

    public void setHideInfo(boolean hideInfo) {
        this.hideInfo = hideInfo;
    }
}

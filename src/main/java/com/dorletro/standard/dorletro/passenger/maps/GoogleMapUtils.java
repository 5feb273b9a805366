/*
 * Static helpers for map screens, sharing no state between them. One returns the metre distance
 * between two coordinates, one turns a coordinate into a single comma-joined address line through
 * the platform Geocoder, and one animates a GoogleMap camera so that every point in a list fits in
 * a box sized from the screen.
 */
package com.dorletro.standard.dorletro.passenger.maps;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.Locale;

public class GoogleMapUtils {

    private static final String TAG = "GoogleMapUtils";

    public static final long LOCATION_UPDATE_TIME = 1000;
    public static final int LOCATION_UPDATE_DISTANCE = 10;

    /**
     * Ham lay ra khoang cach 2 location luong theo met
     */
    public static double getDistanceBetweenTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        // Location.distanceBetween writes the distance in metres into results[0]. A one-element
        // array is enough because the bearings it can also fill need a longer array.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /**
     * Lay ra dia chi tu toa do hien tai
     */
    public static String getAddressFromLatLng(Context mContext, double currentLatitude, double currentLongitude) {

        // Stays empty, and is returned as such, when geocoding throws, finds nothing, or gives
        // only empty address lines.
        String fullAddress = "";
        try {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Asks for at most one result. If the list is empty, item.get(0) throws, and the catch
            // below turns that into the empty result.
            List<Address> item = geocoder.getFromLocation(currentLatitude, currentLongitude, 1);
            StringBuffer strAddress = new StringBuffer();
            // The bound is inclusive because getMaxAddressLineIndex is the index of the last line,
            // or -1 when there are none, which skips the loop.
            for (int i = 0; i <= item.get(0).getMaxAddressLineIndex(); i++) {
                String formattedAddress = item.get(0).getAddressLine(i);
                if (!TextUtils.isEmpty(formattedAddress)) {
                    // Puts ", " between lines, so the lines "12 Main St" and "Ward 3" give "12
                    // Main St, Ward 3".
                    if (i != 0) {
                        strAddress.append(", ");
                    }
                    strAddress.append(formattedAddress);
                }
            }
            if (!TextUtils.isEmpty(strAddress.toString())) {
                fullAddress = strAddress.toString();
                // replaceAll takes a regex, and every match is replaced, so "District 1" becomes
                // "Q1".
                fullAddress = fullAddress.replaceAll("District ", "Q");
            }
        } catch (Exception e) {
            // Every failure, including network errors from getFromLocation, is only logged, and
            // the method still returns the empty string.
            Log.e(TAG, "getAddressFromLatLng EXCEPTION !!!!");
            e.printStackTrace();
        }

        return fullAddress;
    }

    /**
     * Tu dong zoom to map theo list LatLng dua vao
     */
    public static void zoomToFixLatLgn(Activity activity, GoogleMap mMap, List<LatLng> ltLng) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (activity == null) {
            return;
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // An empty list makes builder.build() throw IllegalStateException, which this method does
        // not catch.
        for (LatLng l : ltLng) {
            builder.include(l);
        }
        LatLngBounds bounds = builder.build();
        if (width > 0 && height > 0) {
            // Fits the bounds into a box one third of the screen on each side, with 5 px padding:
            // a 1080x1920 screen gives a 360x640 box. Passing an explicit size lets this work
            // before the map view has been laid out.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width / 3, height / 3, 5);
            mMap.animateCamera(cameraUpdate);
        } else {
            // Fixed 180x300 box with 10 px padding, used when the display metrics report a zero
            // size.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 180, 300, 10);
            mMap.animateCamera(cameraUpdate);
        }
    }

}

package com.dorletro.standard.dorletro.passenger;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoder: every Geocoder answers from the one list set here, by position or by name
 * (Robolectric's own shadow keeps answers per Geocoder object, and the app makes a new one per
 * call). Use with
 * {@code @Config(shadows = ShadowGeocoderHost.class)}.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderHost {
    public static final List<Address> addresses = new ArrayList<>();

    /** The addresses nearest the point first. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> near = new ArrayList<>(addresses);
        near.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
        return new ArrayList<>(near.subList(0, Math.min(maxResults, near.size())));
    }

    /** The addresses whose feature name or first line holds the text. */
    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        for (Address a : addresses) {
            String text = (a.getFeatureName() + " " + a.getAddressLine(0)).toLowerCase(Locale.ROOT);
            if (found.size() < maxResults && text.contains(name.toLowerCase(Locale.ROOT))) found.add(a);
        }
        listener.onGeocode(found);
    }
}

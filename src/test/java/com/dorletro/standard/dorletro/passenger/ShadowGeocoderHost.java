package com.dorletro.standard.dorletro.passenger;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's geocoder: every Geocoder answers from the one list set here (Robolectric's own shadow
 * keeps answers per Geocoder object, and the app makes a new one per call). Use with
 * {@code @Config(shadows = ShadowGeocoderHost.class)}.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderHost {
    public static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}

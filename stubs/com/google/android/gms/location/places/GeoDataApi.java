/*
 * Stand-in for Google Places' GeoDataApi (a Google server that can't be had here), answered from
 * Android's Geocoder. Predictions are the addresses the geocoder finds for the typed text (at most
 * 5; those of another country than the filter's are left out, those of no known country kept);
 * each gets a place id ("latitude,longitude") by which getPlaceById gives the place back. An id
 * that no prediction gave fails. The bounds are not used.
 */
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers Places look-ups from Android's Geocoder. Below API 33 the geocoder runs on the calling
 * thread, so getAutocompletePredictions blocks and returns a PendingResult that already holds its
 * answer, unlike Google Places, which queries its server in the background.
 */
public class GeoDataApi {
    private static final int MAX_PREDICTIONS = 5;

    private final Map<String, Place> places = new HashMap<>();

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, final String query,
                                                                                  LatLngBounds bounds, final AutocompleteFilter filter) {
        final PendingResult<AutocompletePredictionBuffer> result = new PendingResult<>();
        Geocoder geocoder = new Geocoder(client.getContext());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, MAX_PREDICTIONS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    result.setResult(predictions(query, addresses, filter));
                }

                @Override
                public void onError(String message) {
                    result.setResult(new AutocompletePredictionBuffer(new Status(Status.ERROR, message),
                            Collections.<AutocompletePrediction>emptyList()));
                }
            });
        } else {
            try {
                result.setResult(predictions(query, geocoder.getFromLocationName(query, MAX_PREDICTIONS), filter));
            } catch (IOException e) {
                result.setResult(new AutocompletePredictionBuffer(new Status(Status.ERROR, e.getMessage()),
                        Collections.<AutocompletePrediction>emptyList()));
            }
        }
        return result;
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        Status status = new Status(Status.SUCCESS, null);
        synchronized (places) {
            for (String id : placeIds) {
                if (places.containsKey(id)) {
                    found.add(places.get(id));
                } else {
                    status = new Status(Status.ERROR, "unknown place id " + id);
                }
            }
        }
        PendingResult<PlaceBuffer> result = new PendingResult<>();
        result.setResult(new PlaceBuffer(status, found));
        return result;
    }

    private AutocompletePredictionBuffer predictions(String query, List<Address> addresses, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Address a : addresses == null ? Collections.<Address>emptyList() : addresses) {
            if (!a.hasLatitude() || !a.hasLongitude() || (filter != null && filter.country != null
                    && a.getCountryCode() != null && !filter.country.equalsIgnoreCase(a.getCountryCode()))) {
                continue;
            }
            List<String> lines = new ArrayList<>();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                if (!TextUtils.isEmpty(a.getAddressLine(i))) {
                    lines.add(a.getAddressLine(i));
                }
            }
            String id = a.getLatitude() + "," + a.getLongitude();
            Place place = new Place(a.getFeatureName(), TextUtils.join(", ", lines), new LatLng(a.getLatitude(), a.getLongitude()));
            synchronized (places) {
                places.put(id, place);
            }
            predictions.add(new AutocompletePrediction(id, query, place));
        }
        return new AutocompletePredictionBuffer(new Status(Status.SUCCESS, null), predictions);
    }
}

/*
 * Stand-in for Google Places' AutocompletePrediction (a Google server that can't be had here): a
 * place found by Android's Geocoder for the typed text. The primary text is the place's name (or
 * its address when it has none), the secondary text its address; the given style marks where
 * the typed text occurs in them.
 */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final String placeId;
    private final String query;
    private final Place place;

    AutocompletePrediction(String placeId, String query, Place place) {
        this.placeId = placeId;
        this.query = query;
        this.place = place;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return mark(place.getName() != null ? place.getName() : place.getAddress(), matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return mark(place.getAddress(), matchStyle);
    }

    private CharSequence mark(CharSequence text, CharacterStyle matchStyle) {
        SpannableString marked = new SpannableString(text);
        int at = text.toString().toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (matchStyle != null && at >= 0 && query.length() > 0) {
            marked.setSpan(CharacterStyle.wrap(matchStyle), at, at + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return marked;
    }
}

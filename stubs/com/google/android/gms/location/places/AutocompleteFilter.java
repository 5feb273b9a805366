/*
 * Stand-in for Google Places' AutocompleteFilter (a Google server that can't be had here): only
 * the country is kept; the type filter is not, as the geocoder has no place types.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    public static final class Builder {
        private String country;

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}

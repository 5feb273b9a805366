/*
 * Gson model of a saved address; coordinates stay scaled integers and the getters divide by 1E6 on
 * each call, e.g. Y = 10772500 gives latitude 10.7725. IsFavorite is the only field with a setter.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * An address the passenger used before. X is the longitude and Y the latitude, both times
 * 1,000,000.
 */
public class HistoryAddressResponse {

    @SerializedName("Id")
    private int id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Address")
    private String address;

    @SerializedName("X")
    private int x;

    @SerializedName("Y")
    private int y;

    @SerializedName("IsFavorite")
    private boolean isFavorite;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * There is no zero check, unlike HistoryJob's LatLng getters, so a missing coordinate reads as
     * 0.0.
     */
    public double getLatitude() {
        return y / 1E6;
    }

    public double getLongitude() {
        return x / 1E6;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}

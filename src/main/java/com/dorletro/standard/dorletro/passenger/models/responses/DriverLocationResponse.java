package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * X is the longitude and Y the latitude, both times 1,000,000.
 */
public class DriverLocationResponse {

    @SerializedName("X")
    private int x;

    @SerializedName("Y")
    private int y;

    @SerializedName("GpsTime")
    private int gpsTime;

    @SerializedName("Heading")
    private int heading;

    @SerializedName("Speed")
    private int speed;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getGpsTime() {
        return gpsTime;
    }

    public int getHeading() {
        return heading;
    }

    public int getSpeed() {
        return speed;
    }
}

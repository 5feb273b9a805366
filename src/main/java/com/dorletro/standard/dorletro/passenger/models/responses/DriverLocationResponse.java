package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Where a driver's car is (GetVehicleLocation). X is the longitude and Y the latitude, both times
 * 1,000,000.
 */
public class DriverLocationResponse {

    @SerializedName("X")
    protected int x;

    @SerializedName("Y")
    protected int y;

    @SerializedName("GpsTime")
    protected int gpsTime;

    @SerializedName("Heading")
    protected int heading;

    @SerializedName("Speed")
    protected int speed;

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

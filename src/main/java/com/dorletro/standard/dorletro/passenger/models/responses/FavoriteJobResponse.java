/*
 * Read-only record filled by Gson, with no setters. It holds a job id, a start and an end point as
 * integer X/Y pairs, their two addresses, a vehicle type id and two type labels.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class FavoriteJobResponse {

    @SerializedName("Id")
    private String jobId;

    @SerializedName("FromX")
    private int fromX;

    @SerializedName("FromY")
    private int fromY;

    @SerializedName("ToX")
    private int toX;

    @SerializedName("ToY")
    private int toY;

    @SerializedName("FromAddress")
    private String fromAddress;

    @SerializedName("ToAddress")
    private String toAddress;

    @SerializedName("VehicleTypeId")
    private int vehicleTypeId;

    /**
     * Two labels for one vehicle type, read from the VType and EType keys.
     */
    @SerializedName("VType")
    private String vnType;

    @SerializedName("EType")
    private String enType;

    public String getJobId() {
        return jobId;
    }

    public int getFromX() {
        return fromX;
    }

    public int getFromY() {
        return fromY;
    }

    /**
     * Coordinates are stored as integers scaled by one million, with Y as latitude and X as
     * longitude; FromY 21028511 returns 21.028511.
     */
    public double getFromLatitude() {
        return fromY / 1E6;
    }

    public double getFromLongitude() {
        return fromX / 1E6;
    }

    public int getToX() {
        return toX;
    }

    public int getToY() {
        return toY;
    }

    public double getToLatitude() {
        return toY / 1E6;
    }

    public double getToLongitude() {
        return toX / 1E6;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public String getVnType() {
        return vnType;
    }

    public String getEnType() {
        return enType;
    }
}

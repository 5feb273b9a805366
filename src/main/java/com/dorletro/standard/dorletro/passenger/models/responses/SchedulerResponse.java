/*
 * Gson model of one scheduled trip. Unlike HistoryJob it exposes coordinates as the raw scaled
 * integers, so callers divide by 1E6 themselves (FromY = 10772500 is latitude 10.7725). Only the
 * time has a setter; every other field stays as received.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A scheduled trip. Time is seconds since the 2010 base of DateUtils.getDateFromInt2010; X is the
 * longitude and Y the latitude, both times 1,000,000.
 */
public class SchedulerResponse {

    @SerializedName("Id")
    private String id;

    @SerializedName("Time")
    private int time;

    @SerializedName("FromAddress")
    private String fromAddress;

    @SerializedName("FromX")
    private int fromX;

    @SerializedName("FromY")
    private int fromY;

    @SerializedName("ToAddress")
    private String toAddress;

    @SerializedName("ToX")
    private int toX;

    @SerializedName("ToY")
    private int toY;

    /**
     * The numeric vehicle type, with the VType and EType strings given beside it.
     */
    @SerializedName("VehicleTypeId")
    private int vehicleTypeId;

    @SerializedName("VType")
    private String vnVehicleType;

    @SerializedName("EType")
    private String enVehicleType;

    @SerializedName("Amount")
    private int amount;

    @SerializedName("Remark")
    private String remark;

    @SerializedName("PromotionCode")
    private String promotionCode;

    /**
     * The code and the id of the promotion come as separate fields; both are returned as sent.
     */
    @SerializedName("PromotionId")
    private int promotionId;

    public String getId() {
        return id;
    }

    public int getTime() {
        return time;
    }

    /**
     * Changes only this object; nothing here sends the new time to the server.
     */
    public void setTime(int time) {
        this.time = time;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public int getFromX() {
        return fromX;
    }

    public int getFromY() {
        return fromY;
    }

    public String getToAddress() {
        return toAddress;
    }

    public int getToX() {
        return toX;
    }

    public int getToY() {
        return toY;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public String getVnVehicleType() {
        return vnVehicleType;
    }

    public String getEnVehicleType() {
        return enVehicleType;
    }

    public int getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public int getPromotionId() {
        return promotionId;
    }
}

/*
 * Gson model of one past trip, also Serializable so the whole object can go through Java
 * serialization; its fields are all Strings, ints, a float and a boolean. Coordinates stay scaled
 * integers and become LatLng only when asked for. The favorite flag, driver rating and comment
 * have setters, so those three can be changed after parsing while the rest stays as received.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A past trip. Times are seconds since the 2010 base of DateUtils.getDateFromInt2010; X is the
 * longitude and Y the latitude, both times 1,000,000.
 */
public class HistoryJob implements Serializable {

    @SerializedName("JobId")
    private String jobId;

    @SerializedName("FromAddress")
    private String fromAddress;

    @SerializedName("ToAddress")
    private String toAddress;

    @SerializedName("FromX")
    private int fromX;

    @SerializedName("FromY")
    private int fromY;

    @SerializedName("ToX")
    private int toX;

    @SerializedName("ToY")
    private int toY;

    @SerializedName("Status")
    private int status;

    @SerializedName("CallTime")
    private int callTime;

    @SerializedName("FromTime")
    private int fromTime;

    @SerializedName("ToTime")
    private int toTime;

    @SerializedName("IsFavorite")
    private boolean isFavorite;

    @SerializedName("Amount")
    private int amount;

    @SerializedName("PromotionAmount")
    private int promotionAmount;

    @SerializedName("PromotionCode")
    private String promotionCode;

    @SerializedName("Remark")
    private String remark;

    /**
     * The JSON key Rating maps to driverRating; a float, so fractional ratings are kept.
     */
    @SerializedName("Rating")
    private float driverRating;

    @SerializedName("Comment")
    private String comment;

    @SerializedName("DriverName")
    private String driverName;

    // driver avatar url
    @SerializedName("Url")
    private String driverAvatarUrl;

    @SerializedName("Plate")
    private String plate;

    @SerializedName("VehicleId")
    private int vehicleId;

    @SerializedName("VType")
    private String vnVehicleType;

    @SerializedName("EType")
    private String enVehicleType;

    public String getJobId() {
        return jobId;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    /**
     * Returns null unless both coordinates are above 0, so a trip whose pickup position is absent
     * (the int default 0) gives null and callers must check. Example: FromX = 106698000, FromY =
     * 10772500 gives LatLng(10.7725, 106.698); LatLng takes latitude first, so the Y value goes
     * first.
     */
    public LatLng getFromLatLng() {
        if (fromX > 0 && fromY > 0) {
            return new LatLng(fromY / 1E6, fromX / 1E6);
        }
        return null;
    }

    /**
     * Same rule for the drop-off: ToX or ToY at 0 or below returns null.
     */
    public LatLng getToLatLng() {
        if (toX > 0 && toY > 0) {
            return new LatLng(toY / 1E6, toX / 1E6);
        }
        return null;
    }

    public int getStatus() {
        return status;
    }

    public int getCallTime() {
        return callTime;
    }

    public int getFromTime() {
        return fromTime;
    }

    public int getToTime() {
        return toTime;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * The setters for favorite, rating and comment change only this object; nothing here sends
     * them to the server.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public int getAmount() {
        return amount;
    }

    public int getPromotionAmount() {
        return promotionAmount;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public String getRemark() {
        return remark;
    }

    public float getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(float driverRating) {
        this.driverRating = driverRating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverAvatarUrl() {
        return driverAvatarUrl;
    }

    public String getPlate() {
        return plate;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getVnVehicleType() {
        return vnVehicleType;
    }

    public String getEnVehicleType() {
        return enVehicleType;
    }
}

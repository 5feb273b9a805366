/*
 * Booking record that Gson fills from JSON, with addresses, driver and vehicle details, amounts,
 * status and coordinates. Coordinates arrive as integers scaled by one million, with X as
 * longitude and Y as latitude, and the getters divide them back to degrees. Gson uses the no-arg
 * constructor, which calls reset. A fresh job therefore has an empty id and promotion code and a
 * zeroed route, vehicle id and type rather than nulls, and Gson then overwrites only the keys the
 * JSON carries.
 */
package com.dorletro.standard.dorletro.passenger.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class Job {

    @SerializedName("JobId")
    private String id;

    @SerializedName("CompleteAddress")
    private String completeAddress;

    @SerializedName("PickupAddress")
    private String pickupAddress;

    @SerializedName("Plate")
    private String plate;
    @SerializedName("TaxiNo")
    private String taxiNo;

    // driver avatar url
    @SerializedName("Url")
    private String driverAvatarUrl;

    @SerializedName("DriverName")
    private String driverName;

    @SerializedName("DriverPhone")
    private String driverPhone;

    /**
     * Mapped from PickupX and PickupY into fields named as longitude and latitude, the same
     * X-to-longitude, Y-to-latitude pairing that the from and to getters apply. Neither field has
     * a getter.
     */
    @SerializedName("PickupX")
    private int pickupLongitude;

    @SerializedName("PickupY")
    private int pickupLatitude;

    /**
     * Longitude times one million as an integer, for example 106700000 for 106.7 degrees. fromY is
     * the latitude counterpart.
     */
    @SerializedName("FromX")
    private int fromX;

    @SerializedName("FromY")
    private int fromY;

    @SerializedName("FromAddress")
    private String fromAddress;

    @SerializedName("ToX")
    private int toX;

    @SerializedName("ToY")
    private int toY;

    @SerializedName("ToAddress")
    private String toAddress;

    @SerializedName("Remark")
    private String remark;

    @SerializedName("VehicleId")
    private int vehicleId;

    @SerializedName("PromotionCode")
    private String promotionCode;

    @SerializedName("PromotionId")
    private int promotionId;

    @SerializedName("Status")
    private int status;

    @SerializedName("VehicleTypeId")
    private int vehicleTypeId;

    @SerializedName("Amount")
    private int amount;

    @SerializedName("Discount")
    private int discount;

    @SerializedName("Counter")
    private int counter;

    @SerializedName("Type")
    private int type;

    /**
     * Kept as raw scaled integers. Unlike the from and to fields, no getter converts these to
     * degrees, so callers must divide by one million themselves.
     */
    @SerializedName("VehicleX")
    private int vehicleX;

    @SerializedName("VehicleY")
    private int vehicleY;

    /**
     * The VehicleType and EVehicleType keys hold two separate labels for the vehicle type, each
     * returned unchanged by its own getter.
     */
    @SerializedName("VehicleType")
    private String vnVehicleType;

    @SerializedName("EVehicleType")
    private String enVehicleType;


    public Job() {
        reset();
    }

    /**
     * Clears only the id, the route coordinates, the vehicle id, the promotion code and the type.
     * Addresses, driver details, status, amounts, discount and promotion id keep their current
     * values, so an instance reused after reset still holds those.
     */
    public void reset() {
        this.id = "";

        this.fromY = 0;
        this.fromX = 0;

        this.toY = 0;
        this.toX = 0;

        this.vehicleId = 0;
        this.promotionCode = "";
        this.type = 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns null unless both scaled values are above zero, so an unset origin (zero, as reset
     * leaves it) gives no point, and negative coordinates also give null. For example, fromY
     * 10776000 and fromX 106700000 give LatLng(10.776, 106.7).
     */
    public LatLng getFromLatLng() {
        if (fromX > 0 && fromY > 0) {
            return new LatLng(fromY / 1000000.0, fromX / 1000000.0);
        } else {
            return null;
        }
    }

    /**
     * Same positivity rule as getFromLatLng, applied to toY and toX.
     */
    public LatLng getToLatLng() {
        if (toY > 0 && toX > 0) {
            return new LatLng(toY / 1000000.0, toX / 1000000.0);
        } else {
            return null;
        }
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    /**
     * There is no positivity check here, so an unset value returns 0.0 instead of null.
     */
    public double getFromLongitude() {
        return fromX / 1000000.0;
    }

    public double getFromLatitude() {
        return fromY / 1000000.0;
    }


    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    /**
     * Like getFromLongitude, this returns 0.0 for an unset value rather than signalling that it is
     * absent.
     */
    public double getToLongitude() {
        return toX / 1000000.0;
    }

    public double getToLatitude() {
        return toY / 1000000.0;
    }


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getTaxiNo() {
        return taxiNo;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public int getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDiscount() {
        return discount;
    }

    public String getPlate() {
        return plate;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getCompleteAddress() {
        return completeAddress;
    }

    public String getVnVehicleType() {
        return vnVehicleType;
    }

    public String getEnVehicleType() {
        return enVehicleType;
    }

    public String getDriverAvatarUrl() {
        return driverAvatarUrl;
    }

    public int getVehicleX() {
        return vehicleX;
    }

    public void setVehicleX(int vehicleX) {
        this.vehicleX = vehicleX;
    }

    public int getVehicleY() {
        return vehicleY;
    }

    public void setVehicleY(int vehicleY) {
        this.vehicleY = vehicleY;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}

/*
 * Route, vehicle, promotion, amount and schedule values for a booking, set one by one through
 * setters rather than parsed from JSON. Coordinates are stored as doubles already in degrees, not
 * scaled integers as in Job. The constructor runs reset, so the numeric fields begin at zero, the
 * promotion code begins empty and removeSchedule begins false.
 */
package com.dorletro.standard.dorletro.passenger.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * The purpose of this class is storing booking information
 */
public class LocalJob {
    private String fromAddress;
    private String toAddress;

    private double fromLongitude;
    private double fromLatitude;

    private double toLongitude;
    private double toLatitude;

    private String remark;

    private int vehicleId;
    private String taxiNo;

    private int vehicleTypeId;

    private String promotionCode;
    private int promotionId;

    /**
     * A long, unlike the int amount and id fields. Reset sets it back to zero.
     */
    private long schedulerTime;
    private String schedulerId;
    private int amount;
    /**
     * Cleared by reset. Only its setter raises it.
     */
    private boolean removeSchedule;

    public LocalJob() {
        reset();
    }

    /**
     * Resets the coordinates, the vehicle and type ids, the promotion fields, the scheduler time,
     * the amount and removeSchedule. Addresses, remark, taxiNo and schedulerId are left as they
     * are, so they begin null and a reused instance keeps their last values.
     */
    public void reset() {
        this.fromLatitude = 0;
        this.fromLongitude = 0;
        this.toLatitude = 0;
        this.toLongitude = 0;
        vehicleTypeId = 0;
        vehicleId = 0;
        promotionCode = "";
        promotionId = 0;
        schedulerTime = 0;
        amount = 0;
        removeSchedule = false;
    }

    /**
     * Builds a point with no validation, so after reset this returns LatLng(0, 0). Callers cannot
     * tell an unset origin from a real point at zero, whereas Job's getFromLatLng returns null in
     * that case.
     */
    public LatLng getFromLatLng() {
        return new LatLng(fromLatitude, fromLongitude);
    }

    /**
     * Same as getFromLatLng: it always returns a point, which is (0, 0) when unset.
     */
    public LatLng getToLatLng() {
        return new LatLng(toLatitude, toLongitude);
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public double getFromLongitude() {
        return fromLongitude;
    }

    /**
     * Takes degrees directly, such as 106.7, not the scaled 106700000 that Job stores.
     */
    public void setFromLongitude(double fromLongitude) {
        this.fromLongitude = fromLongitude;
    }

    public double getFromLatitude() {
        return fromLatitude;
    }

    public void setFromLatitude(double fromLatitude) {
        this.fromLatitude = fromLatitude;
    }

    public String getToAddress() {
        return toAddress;
    }

    public double getToLongitude() {
        return toLongitude;
    }

    public void setToLongitude(double toLongitude) {
        this.toLongitude = toLongitude;
    }

    public double getToLatitude() {
        return toLatitude;
    }

    public void setToLatitude(double toLatitude) {
        this.toLatitude = toLatitude;
    }


    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getTaxiNo() {
        return taxiNo;
    }

    public void setTaxiNo(String taxiNo) {
        this.taxiNo = taxiNo;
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

    public long getSchedulerTime() {
        return schedulerTime;
    }

    public void setSchedulerTime(long schedulerTime) {
        this.schedulerTime = schedulerTime;
    }

    public String getSchedulerId() {
        return schedulerId;
    }

    public void setSchedulerId(String schedulerId) {
        this.schedulerId = schedulerId;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isRemoveSchedule() {
        return removeSchedule;
    }

    public void setRemoveSchedule(boolean removeSchedule) {
        this.removeSchedule = removeSchedule;
    }
}

/*
 * Collects the edited fields of a schedule through setters, while the constructor only captures
 * the TaxiApp token. Gson sends each field under its own name, so a setter left uncalled leaves
 * its string null or its number at 0; with Gson's default settings a 0 is sent as 0, but a null
 * field is omitted.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

/**
 * String scheduleId;
 * String token;
 * long schedule;
 * String fromAddress;
 * int fromX;
 * int fromY;
 * String toAddress;
 * int toX;
 * int toY;
 * int vehicleTypeId;
 * int amount;
 * String remark;
 * String promotionCode;
 * int promotionId;
 */
public class UpdateScheduleRequest {
    /**
     * Every field except token has a setter and none has a getter, so callers can write to the
     * object but not read from it.
     */
    private String scheduleId;
    private String token;
    private long schedule;
    private int amount;
    private String fromAddress;
    private int fromX;
    private int fromY;
    private String toAddress;
    private int toX;
    private int toY;
    private int vehicleTypeId;
    private String remark;
    private String promotionCode;
    private int promotionId;

    /**
     * The token is read here rather than at serialization, so build the request only after the
     * token is set.
     */
    public UpdateScheduleRequest() {
        token = TaxiApp.getInstance().getToken();
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setSchedule(long schedule) {
        this.schedule = schedule;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
    }

    public void setFromX(int fromX) {
        this.fromX = fromX;
    }

    public void setFromY(int fromY) {
        this.fromY = fromY;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setToX(int toX) {
        this.toX = toX;
    }

    public void setToY(int toY) {
        this.toY = toY;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}

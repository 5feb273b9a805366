/*
 * Bundles a scheduled booking's points, addresses, remark, promotion, vehicle type, amount and
 * removal flag, plus the TaxiApp token, for Gson, which uses each field name as the JSON key.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

/**
 * String fromAddress;
 * int fromX;
 * int fromY;
 * int toX;
 * int toY;
 * String toAddress;
 * String remark;
 * int vehicleTypeId;
 * long schedule;
 * String promotionCode;
 * int promotionId;
 */
public class BookScheduleRequest {

    /**
     * The public fields can still be changed after construction, before the object is serialized.
     */
    public long schedule;
    public int fromX;
    public int fromY;
    public String fromAddress;
    public int toX;
    public int toY;
    public String toAddress;
    public String remark;
    public String promotionCode;
    public int promotionId;
    public int amount;
    /**
     * These last three fields are private and have no setters, so only the constructor sets them.
     */
    private int vehicleTypeId;
    private String token;
    private boolean removeSchedule;

    public BookScheduleRequest(long schedule, int fromX, int fromY, String fromAddress, int toX, int toY, String toAddress,
                               String remark, String promotionCode, int promotionId, int vehicleTypeId, int amount, boolean removeSchedule) {
        this.schedule = schedule;
        this.fromX = fromX;
        this.fromY = fromY;
        this.fromAddress = fromAddress;
        this.toX = toX;
        this.toY = toY;
        this.toAddress = toAddress;
        this.remark = remark;
        this.promotionCode = promotionCode;
        this.promotionId = promotionId;
        this.vehicleTypeId = vehicleTypeId;
        this.amount = amount;
        // The token is read once here, so a later token change does not reach a request that is
        // already built.
        this.token = TaxiApp.getInstance().getToken();
        this.removeSchedule = removeSchedule;
    }
}

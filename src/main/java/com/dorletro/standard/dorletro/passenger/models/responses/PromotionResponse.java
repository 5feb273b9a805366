package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion code. ToTime is seconds since the 2010 base of DateUtils.getDateFromInt2010;
 * Amount is the discount (the most, when Percent is above 0).
 */
public class PromotionResponse {

    @SerializedName("Id")
    private int id;

    @SerializedName("Code")
    private String code;

    @SerializedName("ToTime")
    private int toTime;

    @SerializedName("Amount")
    private int amount;

    @SerializedName("Percent")
    private int percent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getToTime() {
        return toTime;
    }

    public int getAmount() {
        return amount;
    }

    public int getPercent() {
        return percent;
    }
}

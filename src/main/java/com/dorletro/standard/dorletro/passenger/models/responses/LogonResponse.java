/*
 * Gson model of the logon answer, read only through getters; it carries the new session token and
 * account state such as points and unread notifications, and JobId tells whether a trip is still
 * in progress.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class LogonResponse {

    @SerializedName("Token")
    private String token;

    @SerializedName("Points")
    private int points;

    @SerializedName("NewNotifyCount")
    private int newNotifyCount;

    /**
     * Kept as the raw int the server sends; no conversion happens here.
     */
    @SerializedName("LastTimeVehicleTypeUpdate")
    private int lastTimeVehicleTypeUpdate;

    // id of the job in progress, empty when there is none
    @SerializedName("JobId")
    private String jobId;

    @SerializedName("HideInfo")
    private boolean hideInfo;

    public String getToken() {
        return token;
    }

    public int getPoints() {
        return points;
    }

    public int getNewNotifyCount() {
        return newNotifyCount;
    }

    public int getLastTimeVehicleTypeUpdate() {
        return lastTimeVehicleTypeUpdate;
    }

    public String getJobId() {
        return jobId;
    }

    public boolean isHideInfo() {
        return hideInfo;
    }
}

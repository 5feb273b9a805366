package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of Register (the token the code screen sends) and of ActivateCode (the session token
 * and the profile; an empty Name means a new passenger).
 */
public class RegisterPhoneResponse {

    @SerializedName("Token")
    private String token;

    @SerializedName("Name")
    private String name;

    @SerializedName("Email")
    private String email;

    @SerializedName("Points")
    private int points;

    // id of the job in progress, empty when there is none
    @SerializedName("JobId")
    private String jobId;

    @SerializedName("HideInfo")
    private boolean hideInfo;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int getPoints() {
        return points;
    }

    public String getJobId() {
        return jobId;
    }

    public boolean isHideInfo() {
        return hideInfo;
    }
}

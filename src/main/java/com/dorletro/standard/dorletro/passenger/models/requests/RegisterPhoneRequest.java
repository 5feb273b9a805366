package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.annotations.SerializedName;

public class RegisterPhoneRequest {

    @SerializedName("DeviceId")
    private String deviceId;

    @SerializedName("Phone")
    private String phone;

    @SerializedName("Name")
    private String name;

    @SerializedName("Email")
    private String email;

    /**
     * Name and email come from a Google or Facebook sign-in; both are empty otherwise.
     */
    public RegisterPhoneRequest(String deviceId, String phone, String name, String email) {
        this.deviceId = deviceId;
        this.phone = phone;
        this.name = name;
        this.email = email;
    }
}

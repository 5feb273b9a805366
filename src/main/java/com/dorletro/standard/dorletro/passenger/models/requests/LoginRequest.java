/*
 * Sends the phone and device id with os and companyId fixed from Constants, and includes no token.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.utils.Constants;

public class LoginRequest {

    private String deviceId;
    private String phone;
    private int os;
    private int companyId;

    /**
     * The parameters come phone first, then device id.
     */
    public LoginRequest(String phone, String deviceId) {
        this.phone = phone;
        this.deviceId = deviceId;
        this.os = Constants.ANDROID_CLIENT;
        this.companyId = Constants.COMPANY_ID;
    }
}

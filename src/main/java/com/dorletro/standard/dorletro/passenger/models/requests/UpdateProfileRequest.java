/*
 * Request body that Gson serializes for a profile update: the phone, name and email given, plus
 * the session token read from TaxiApp.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.annotations.SerializedName;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class UpdateProfileRequest {

    @SerializedName("Token")
    private String token;

    @SerializedName("Phone")
    private String phone;

    @SerializedName("Name")
    private String name;

    @SerializedName("Email")
    private String email;

    public UpdateProfileRequest(String phone, String name, String email) {
        this.phone = phone;
        this.name = name;
        this.email = email;
        // The token is read once, at construction, so it must already be set; knownPassenger calls
        // setToken before building this.
        this.token = TaxiApp.getInstance().getToken();
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}

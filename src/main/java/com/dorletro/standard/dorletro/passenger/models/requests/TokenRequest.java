/*
 * Wraps only the TaxiApp token under the key Token; TokenRequestModel turns a fresh instance into
 * JSON.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.annotations.SerializedName;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class TokenRequest {

    @SerializedName("Token")
    private String token;

    public TokenRequest() {
        this.token = TaxiApp.getInstance().getToken();
    }
}

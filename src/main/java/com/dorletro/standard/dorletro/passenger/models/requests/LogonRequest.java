/*
 * Carries the TaxiApp token and the tokenId stored in preferences under passenger_fire_base_token;
 * both are read at construction.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class LogonRequest {

    private String token;
    private String tokenId;

    public LogonRequest() {
        this.token = TaxiApp.getInstance().getToken();
        this.tokenId = TaxiApp.getInstance().getAppPreferences().getString("passenger_fire_base_token", "");
    }
}

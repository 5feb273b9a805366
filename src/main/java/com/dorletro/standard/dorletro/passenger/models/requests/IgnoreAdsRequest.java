/*
 * Pairs a string id with the TaxiApp token read at construction; both are sent under their field
 * names.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class IgnoreAdsRequest {

    private String id;
    private String token;

    public IgnoreAdsRequest(String id) {
        this.id = id;
        this.token = TaxiApp.getInstance().getToken();
    }
}

/*
 * Carries only the TaxiApp token, read when the object is built.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class CurrentJobRequest {

    private String token;

    public CurrentJobRequest() {
        this.token = TaxiApp.getInstance().getToken();
    }
}

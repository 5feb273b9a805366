/*
 * Pairs an int vehicle id with the TaxiApp token read at construction; the keys are the field
 * names.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class GetDriverByIdRequest {

    private int vehicleId;
    private String token;

    public GetDriverByIdRequest(int vehicleId) {
        this.vehicleId = vehicleId;
        this.token = TaxiApp.getInstance().getToken();
    }
}

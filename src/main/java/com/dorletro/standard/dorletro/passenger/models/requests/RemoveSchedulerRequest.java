/*
 * Carries a schedule id, stored from the constructor's id parameter, with the TaxiApp token read
 * at construction.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class RemoveSchedulerRequest {

    private String scheduleId;
    private String token;

    public RemoveSchedulerRequest(String id) {
        this.scheduleId = id;
        this.token = TaxiApp.getInstance().getToken();
    }
}

/*
 * Sends a job id with the TaxiApp token read at construction, and Gson uses the field names as
 * keys.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class ConfirmReceiveCancelRequest {

    private String jobId;
    private String token;

    public ConfirmReceiveCancelRequest(String jobId) {
        this.jobId = jobId;
        this.token = TaxiApp.getInstance().getToken();
    }
}

/*
 * Carries a job id and the TaxiApp token read at construction, sent under the field names.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class RebookVehicleRequest {

    private String jobId;
    private String token;

    public RebookVehicleRequest(String jobId) {
        this.jobId = jobId;
        this.token = TaxiApp.getInstance().getToken();
    }
}

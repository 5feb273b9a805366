/*
 * Carries a job id with a cancellation reason, given both as a numeric id and as free text, plus
 * the TaxiApp token read at construction; Gson uses the field names as keys.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class CancelJobRequest {

    private String jobId;
    private int reasonId;
    private String reason;
    private String token;

    public CancelJobRequest(String jobId, int reasonId, String reason) {
        this.jobId = jobId;
        this.reasonId = reasonId;
        this.reason = reason;
        this.token = TaxiApp.getInstance().getToken();
    }
}

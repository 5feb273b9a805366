/*
 * Sends one job id under the key jobId, with no token.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

public class HistoryDetailRequest {

    private String jobId;

    public HistoryDetailRequest(String id) {
        this.jobId = id;
    }
}

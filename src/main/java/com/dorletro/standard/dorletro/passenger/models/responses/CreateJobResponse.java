/*
 * Gson answer to a booking; booked in AppTestBase reads JobId from it.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class CreateJobResponse {

    @SerializedName("JobId")
    private String jobId;

    public String getJobId() {
        return jobId;
    }
}

/*
 * Holds a job id, a share token and an integer status, filled by Gson from the JSON keys JobId,
 * ShareToken and Status. There is no explicit constructor, so a key missing from the JSON leaves
 * its field null or zero.
 */
package com.dorletro.standard.dorletro.passenger.message;

import com.google.gson.annotations.SerializedName;

public class PickupMessage {
    @SerializedName("JobId")
    private String jobId;

    @SerializedName("ShareToken")
    private String shareToken;

    @SerializedName("Status")
    private int status;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getShareToken() {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

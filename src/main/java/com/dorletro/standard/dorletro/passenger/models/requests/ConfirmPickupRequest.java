/*
 * Mutable job id and int pickup value, filled through setters, with lowercase JSON keys and no
 * token.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.annotations.SerializedName;

public class ConfirmPickupRequest {
	@SerializedName("jobId")
	private String jobId;
	@SerializedName("pickup")
	private int pickup;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public int getPickup() {
		return pickup;
	}

	public void setPickup(int pickup) {
		this.pickup = pickup;
	}
}

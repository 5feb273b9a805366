/*
 * Carries a job id and an int status with the TaxiApp token, under capitalized keys.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.annotations.SerializedName;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class UpdateClientStatusRequest {
	/**
	 * The field is named id, but it is sent as JobId.
	 */
	@SerializedName("JobId")
	private String id;
	@SerializedName("Status")
	private int status;
	@SerializedName("Token")
	private String token;

	public UpdateClientStatusRequest(String id, int status) {
		this.id = id;
		this.status = status;
		this.token = TaxiApp.getInstance().getToken();
	}
}

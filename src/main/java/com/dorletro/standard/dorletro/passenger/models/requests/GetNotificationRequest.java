/*
 * Carries the TaxiApp token and a boolean onlyNew flag, which Gson serializes under the
 * capitalized keys Token and OnlyNew.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.annotations.SerializedName;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class GetNotificationRequest {

	@SerializedName("Token")
	private String token;
	@SerializedName("OnlyNew")
	private boolean onlyNew;

	public GetNotificationRequest(boolean onlyNew) {
		this.onlyNew = onlyNew;
		this.token = TaxiApp.getInstance().getToken();
	}
}

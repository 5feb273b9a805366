/*
 * Carries start and end coordinates and the current TaxiApp token as a Gson body whose keys come
 * from each SerializedName; Y holds latitude and X holds longitude.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.annotations.SerializedName;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class AmountAllVehicleTypesRequest {

	/**
	 * No constructor or setter assigns it, so every instance sends 0.
	 */
	@SerializedName("VehicleTypeId")
	private int vehicleTypeId = 0;
	@SerializedName("FromY")
	private int fromLat;
	@SerializedName("FromX")
	private int fromLon;
	@SerializedName("ToY")
	private int toLat;
	@SerializedName("ToX")
	private int toLon;
	@SerializedName("Token")
	private String token;


	public AmountAllVehicleTypesRequest(int fromLat, int fromLon, int toLat, int toLon) {
		this.fromLat = fromLat;
		this.fromLon = fromLon;
		this.toLat = toLat;
		this.toLon = toLon;
		this.token = TaxiApp.getInstance().getToken();
	}
}

/*
 * Carries a point and a vehicle type id with the TaxiApp token; latitude goes out as y and
 * longitude as x, while the other two fields keep their own names.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.annotations.SerializedName;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class GetVehiclesByRadiusRequest {

	@SerializedName("y")
	private int latitude;
	@SerializedName("x")
	private int longitude;
	private int vehicleTypeId;
	private String token;


	public GetVehiclesByRadiusRequest(int latitude, int longitude, int vehicleTypeId) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.vehicleTypeId = vehicleTypeId;
		this.token = TaxiApp.getInstance().getToken();
	}
}

/*
 * Sends an activation code with name and email, the TaxiApp token and the tokenId saved in
 * preferences under passenger_fire_base_token, all under capitalized keys.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.annotations.SerializedName;
import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;
import com.dorletro.standard.dorletro.passenger.utils.Constants;

public class SendActiveCodeRequest {

	@SerializedName("Token")
	private String token;
	@SerializedName("TokenId")
	private String tokenId;
	/**
	 * The field is named activateKey, but its JSON key is ActivateCode.
	 */
	@SerializedName("ActivateCode")
	private String activateKey;
	@SerializedName("Name")
	private String name;
	@SerializedName("Email")
	private String email;
	/**
	 * The initializer fixes this value, and the constructor never changes it.
	 */
	@SerializedName("Os")
	private int os = Constants.ANDROID_CLIENT;

	public SendActiveCodeRequest(String activateKey, String name, String email) {
		this.activateKey = activateKey;
		this.name = name;
		this.email = email;
		this.token = TaxiApp.getInstance().getToken();
		this.tokenId = TaxiApp.getInstance().getAppPreferences().getString("passenger_fire_base_token", "");
	}
}

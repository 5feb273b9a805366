/*
 * Sends the TaxiApp token with the caller's firebaseToken under the key tokenId, unlike
 * LogonRequest, which reads that value from preferences.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class RegisterFcmTokenRequest {

    private String token;
    private String tokenId;

    public RegisterFcmTokenRequest(String firebaseToken) {
        this.token = TaxiApp.getInstance().getToken();
        this.tokenId = firebaseToken;
    }
}

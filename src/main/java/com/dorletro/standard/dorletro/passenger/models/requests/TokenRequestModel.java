package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.Gson;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

public class TokenRequestModel {

    private String request;

    /**
     * The token is read when this object is built, not when it is sent.
     */
    public TokenRequestModel() {
        Gson gson = new Gson();
        request = gson.toJson(new TokenRequest());
        // The request is only the session token, so its content is not logged
        DebugLog.d("Data request: " + request.length() + " chars");
    }
}

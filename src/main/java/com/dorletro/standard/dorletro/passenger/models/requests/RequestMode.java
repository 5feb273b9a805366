package com.dorletro.standard.dorletro.passenger.models.requests;

import com.google.gson.Gson;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

public class RequestMode {

    private String request;

    /**
     * The data is turned into a JSON string and wrapped under the key "request".
     */
    public RequestMode(Object data) {
        Gson gson = new Gson();
        request = gson.toJson(data);
        // The serialized request carries the session token, so only its size is logged
        DebugLog.d("Data request: " + request.length() + " chars");
    }
}

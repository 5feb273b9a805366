package com.dorletro.standard.dorletro.passenger.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson payload of push 202: no driver took the booking yet; Counter is how many rounds failed.
 */
public class PendingMessage {

    @SerializedName("Counter")
    private int counter;

    public int getCounter() {
        return counter;
    }
}

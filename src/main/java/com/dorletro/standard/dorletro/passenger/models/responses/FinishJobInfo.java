package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Gson payload of push 206 (trip finished): the passenger's points after the trip.
 */
public class FinishJobInfo {

    @SerializedName("Points")
    private int points;

    public int getPoints() {
        return points;
    }
}

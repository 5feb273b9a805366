/*
 * Gson answer to an invite confirmation, carrying only the numeric State code.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class ConfirmInvitedResponse {

    @SerializedName("State")
    private int state;

    public int getState() {
        return state;
    }
}

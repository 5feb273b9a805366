/*
 * Carries only a driver code; unlike most requests here, it adds no token.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

public class ConfirmInvitedRequest {

    private String driverCode;

    public ConfirmInvitedRequest(String driverCode) {
        this.driverCode = driverCode;
    }
}

/*
 * Sends a single int id under the key id, with no token.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

public class SchedulerDetailRequest {

    private int id;

    public SchedulerDetailRequest(int id) {
        this.id = id;
    }
}

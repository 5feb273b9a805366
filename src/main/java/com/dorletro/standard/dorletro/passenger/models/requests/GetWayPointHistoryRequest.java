/*
 * Carries a vehicle id and a fromTime to toTime pair of ints with the TaxiApp token read at
 * construction; each field is sent under its own name.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class GetWayPointHistoryRequest {
    private int vehicleId;
    private int fromTime;
    private int toTime;
    private String token;
    
    public GetWayPointHistoryRequest(int vehicleId, int fromTime, int toTime) {
        this.vehicleId = vehicleId;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.token = TaxiApp.getInstance().getToken();
    }
}

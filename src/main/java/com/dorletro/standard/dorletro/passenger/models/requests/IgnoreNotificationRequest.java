/*
 * Carries the ids string exactly as given, with no splitting or checks, plus the TaxiApp token
 * read at construction.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class IgnoreNotificationRequest {

    private String ids;
    private String token;

    public IgnoreNotificationRequest(String ids) {
        this.ids = ids;
        this.token = TaxiApp.getInstance().getToken();
    }
}

/*
 * Pairs a single string id with the TaxiApp token read at construction, sent under the field
 * names.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class InfoReadNotifyRequest {

    private String id;
    private String token;

    public InfoReadNotifyRequest(String id) {
        this.id = id;
        this.token = TaxiApp.getInstance().getToken();
    }
}

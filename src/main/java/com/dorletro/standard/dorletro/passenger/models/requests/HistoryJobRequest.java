/*
 * Carries a page number and the TaxiApp token read at construction, sent under the field names.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class HistoryJobRequest {
    
    private int page;
    private String token;
    
    public HistoryJobRequest(int page) {
        this.page = page;
        this.token = TaxiApp.getInstance().getToken();
    }
}

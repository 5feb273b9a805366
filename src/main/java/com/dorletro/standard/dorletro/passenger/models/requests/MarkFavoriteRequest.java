/*
 * Marks a favorite either by job id or by int id, through two constructors that each also read the
 * TaxiApp token.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

public class MarkFavoriteRequest {

    private String token;
    private boolean isFavorite;
    private String jobId;
    private int id;

    public MarkFavoriteRequest(boolean isFavorite, String jobId) {
        this.isFavorite = isFavorite;
        this.jobId = jobId;
        this.token = TaxiApp.getInstance().getToken();
    }

    /**
     * This constructor leaves jobId null, while the other one leaves id at 0.
     */
    public MarkFavoriteRequest(int id, boolean isFavorite) {
        this.id = id;
        this.isFavorite = isFavorite;
        this.token = TaxiApp.getInstance().getToken();
    }

}

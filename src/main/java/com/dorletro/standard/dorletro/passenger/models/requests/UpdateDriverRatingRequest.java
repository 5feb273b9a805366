/*
 * Carries a job id, an int star value stored without any range check, and a comment, plus the
 * TaxiApp token; Gson uses the lowercase field names as keys.
 */
package com.dorletro.standard.dorletro.passenger.models.requests;

import com.dorletro.standard.dorletro.passenger.activities.TaxiApp;

/**
 * String Token;
 * String JobId;
 * int Star;
 * String Comment;
 */
public class UpdateDriverRatingRequest {

    private String token;
    private String jobId;
    private int star;
    private String comment;

    public UpdateDriverRatingRequest(String jobId, int star, String comment) {
        this.jobId = jobId;
        this.star = star;
        this.comment = comment;
        this.token = TaxiApp.getInstance().getToken();
    }
}

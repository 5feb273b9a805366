/*
 * Gson model of one operator notification, read through getters; the read flag is the only field
 * with a setter, so it can be changed after parsing.
 */
package com.dorletro.standard.dorletro.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A notification or ad from the operator; Url is the web page shown for it.
 */
public class AdsInformation {

    @SerializedName("Id")
    private String id;

    @SerializedName("Title")
    private String title;

    @SerializedName("Content")
    private String content;

    @SerializedName("Url")
    private String url;

    @SerializedName("IsRead")
    private boolean isRead;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * Changes only this object; nothing here sends the new state to the server.
     */
    public void setRead(boolean read) {
        isRead = read;
    }
}

/*
 * Carries an event as an integer type code plus a message string holding JSON. getData turns that
 * string, on demand, into an object of whatever class the caller names, using a new Gson instance
 * and the field names given by the SerializedName annotations.
 */
package com.dorletro.standard.dorletro.passenger.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

public class EventMessage {

    public EventMessage() {
    }

    public EventMessage(int notifyType, String message) {
        this.notifyType = notifyType;
        this.message = message;
    }

    @SerializedName("NotifyType")
    private int notifyType;

    @SerializedName("Message")
    private String message = "";


    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Logs the raw text first. A null or empty message returns null. Otherwise Gson parses it, and
     * any exception during parsing is logged and also returns null, so callers must null-check the
     * result in every case.
     */
    public <T> T getData(Class<T> type) {
        DebugLog.d("Data response : " + message);

        if (TextUtils.isEmpty(message)) {
            return null;
        }

        try {
            Gson gson = new Gson();
            return gson.fromJson(message, type);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e("parse data error: " + e.getMessage());
            return null;
        }
    }
}

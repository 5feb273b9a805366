/*
 * Static helpers for the socket text format, in which each message is Gson JSON, Base64-encoded,
 * one per CRLF-ended line. getMessage builds such a line, getJson(String) undoes the Base64, and
 * parseTCP turns a received line into an EventMessage posted on the default EventBus.
 */
package com.dorletro.standard.dorletro.passenger.service;

import android.util.Base64;

import com.google.gson.Gson;
import com.dorletro.standard.dorletro.passenger.message.EventMessage;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import org.greenrobot.eventbus.EventBus;

public class ProcessMessage {
    public static String getJson(Object object) {
        Gson g = new Gson();
        return g.toJson(object);
    }

    public static String getMessage(Object object) {
        Gson g = new Gson();
        String json = g.toJson(object);
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP) + "\r\n";
    }

    public static String getJson(String string) {
        return new String(Base64.decode(string, Base64.DEFAULT));
    }

    /**
     * Returns null for null or empty text and when Gson fails.
     */
    public static <T> T getEntity(String jsonString, Class<T> type) {
        if (jsonString == null || jsonString.length() <= 0)
            return null;
        try {
            return new Gson().fromJson(jsonString, type);
        } catch (Exception ex) {
            return null;
        }
    }

    public static void parseTCP(String base64) {
        String json = getJson(base64);
        DebugLog.e("TCP: " + json);
        // Lines whose JSON contains PassgerHello are skipped and not posted.
        if (!json.contains("PassgerHello")) {
            EventMessage message = getEntity(json, EventMessage.class);
            EventBus.getDefault().post(message);
        }
    }
}

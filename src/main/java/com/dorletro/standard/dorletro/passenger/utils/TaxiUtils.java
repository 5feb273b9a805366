/*
 * Provides static helpers that validate phone numbers, group digits, check network state and parse
 * JSON with Gson. On empty or unusable input each helper returns false, "0" or null instead of
 * throwing.
 */
package com.dorletro.standard.dorletro.passenger.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains some global utilities functions
 */
public class TaxiUtils {

    /**
     * Returns whether the passed string is a valid phone number or not
     *
     * @return true or false
     */
    public static boolean isGlobalPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone))
            return false;

        // Accepts +84 or 0, followed by either nine digits starting with 2-9 or ten digits
        // starting with 1. Because matches() needs the whole string, "0912345678" passes and any
        // space or dash makes it fail.
        String expression = "((\\+84)|0)(([2-9][0-9]{1}[0-9]{7})|(1[0-9]{2}[0-9]{7}))";
        CharSequence inputStr = phone;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    public static String formatIntegerNumber(int number) {
        // Negative values also return "0".
        if (number <= 0) {
            return "0";
        }
        // Grouping uses the default locale's separator, so 1234567 becomes 1,234,567 where that
        // separator is a comma.
        DecimalFormat f = new DecimalFormat("###,###,###");

        return f.format(number);
    }

    /**
     * Check network is connected
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the CONNECTED state counts, so a network that is still connecting returns
            // false.
            return (conMgr != null
                    && conMgr.getActiveNetworkInfo() != null
                    && conMgr.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED);
        } catch (Exception ex) {
            return false;
        }
    }

    public static <T> T getEntity(String json, Class<T> aClass) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, aClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Empty input and parse errors both end here, so a null result does not tell the caller
        // which one happened.
        return null;
    }
}

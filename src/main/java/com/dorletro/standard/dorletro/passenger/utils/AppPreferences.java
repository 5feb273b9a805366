/*
 * Wraps the app's private SharedPreferences file, named by Constants.APP_SHARED_PREFS, with typed
 * getters and setters for login, device, language and cached vehicle data. One Editor is created
 * in the constructor and reused by every setter, and each setter calls commit(), which saves
 * synchronously on the calling thread. The public key constants let callers use the generic putX
 * and getX methods on the same file. The vehicle type list key is private and is reached only
 * through its own accessors.
 */
package com.dorletro.standard.dorletro.passenger.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences sharedPrefs;
    /**
     * Shared by all setters. Every put is committed at once, so no edit stays pending between
     * calls.
     */
    private final SharedPreferences.Editor prefsEditor;

    public static final String KEY_PREFS_DEVICE_ID = "DeviceId";
    public static final String KEY_PREFS_REGISTERED_PHONE = "RegisteredPhone";
    public static final String KEY_PREFS_TOKEN = "passenger_app_token";
    public static final String KEY_PREFS_FIRE_BASE_TOKEN = "passenger_fire_base_token";
    public static final String KEY_PREFS_EMAIL = "register_email";
    public static final String KEY_PREFS_FULL_NAME = "register_full_name";
    public static final String KEY_PREFS_POINTS = "points";
    public static final String LAST_TIME_VEHICLE_TYPE_UPDATE = "last_time_v_t_update";
    public static final String IS_LOGOUT = "is_logout";
    private static final String KEY_PREFS_VEHICLE_TYPE_LIST = "vehicle_type_list";
    public static final String KEY_PREFS_VEHICLE_TO = "vehicle_to";
    public static final String LANGUAGE = "language";

    public static final String KEY_PREFS_CONFIRM_PICKUP = "confirm_pickup";
    public static final String IS_NEW_INFO_FROM_OPERATOR = "is_new_info_from_operator";
    public static final String KEY_PREFS_SHOW_INTRODUCTION = "show_introduction_app";
    public static final String KEY_PREFS_ENABLE_AUTO_START = "enable_auto_start";
    public static final String LOAD_PHOTO_NOTIFICATION = "load_photo_notification";

    public AppPreferences(Context context) {
        this.sharedPrefs = context.getSharedPreferences(Constants.APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = sharedPrefs.edit();
    }

    public String getRegisteredPhone() {
        // When nothing has been stored for the phone, this returns an empty string.
        return sharedPrefs.getString(KEY_PREFS_REGISTERED_PHONE, "");
    }

    public void setRegisteredPhone(String phone) {
        prefsEditor.putString(KEY_PREFS_REGISTERED_PHONE, phone).commit();
    }

    public int getDefaultLanguage() {
        // A result of -1 means no language has been saved yet, because -1 is the fallback for a
        // missing key.
        return sharedPrefs.getInt(LANGUAGE, -1);
    }

    public void setDefaultLanguage(int language) {
        prefsEditor.putInt(LANGUAGE, language).commit();
    }

    public String getDeviceId() {
        return sharedPrefs.getString(KEY_PREFS_DEVICE_ID, "");
    }

    public void setDeviceId(String id) {
        prefsEditor.putString(KEY_PREFS_DEVICE_ID, id).commit();
    }

    public void putString(String key, String value) {
        // Works with any key, including the public constants above, and writes to the same file as
        // the typed setters.
        prefsEditor.putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return sharedPrefs.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefsEditor.putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPrefs.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefsEditor.putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return sharedPrefs.getInt(key, defaultValue);
    }

    public String getVehicleTypeList() {
        return sharedPrefs.getString(KEY_PREFS_VEHICLE_TYPE_LIST, "");
    }

    public void setVehicleTypeList(String value) {
        prefsEditor.putString(KEY_PREFS_VEHICLE_TYPE_LIST, value).commit();
    }

    public String getToken() {
        return sharedPrefs.getString(KEY_PREFS_TOKEN, "");
    }

    public void putToken(String value) {
        prefsEditor.putString(KEY_PREFS_TOKEN, value).commit();
    }

    /**
     * Marks the session as logged out, then blanks the token and the cached vehicle list. Each of
     * the three writes is its own commit, so together they are not atomic.
     */
    public void handleLogout() {
        putBoolean(AppPreferences.IS_LOGOUT, true);
        putToken("");
        setVehicleTypeList("");
    }
}

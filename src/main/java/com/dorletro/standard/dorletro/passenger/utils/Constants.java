/*
 * Holds app-wide settings: the gateway address and port, company identity, the preference file
 * name, and the name prefixes and folder used for images.
 */
package com.dorletro.standard.dorletro.passenger.utils;

public class Constants {
    public static final boolean IS_DEBUG = false;

    /**
     * The host can be overridden with the server.ip system property. URL_SERVICE is built from it
     * once, when the class loads, so later changes to the property have no effect.
     */
    public static final String SERVER_IP = System.getProperty("server.ip", "203.0.113.12");
    public static final String URL_SERVICE =
            "http://" + SERVER_IP + ":60001/Dorletro.Taxi.Mobile.Gateway/PassengerService/json/";
    public static final int SERVER_PORT = 60006;
    public static final int COMPANY_ID = 28;
    public static final String HOTLINE = "012 34 567 890";
    public static final String COMPANY_EMAIL = "support@company.example";

    /**
     * AppPreferences opens this file name, so changing it leaves values saved earlier unreachable.
     */
    public static final String APP_SHARED_PREFS = "campha_passenger_pref";
    public static final int ANDROID_CLIENT = 1;
    public static final String SUBSCRIBE_TO_FIREBASE = "taxi_";
    public static final String PREFIX_SELECTED_IMAGE = "s_";
    public static final String PREFIX_MARKER_IMAGE = "m_";
    public static final String PREFIX_DEFAULT_IMAGE = "d_";
    public static final String IMAGE_FOLDER = "CamPhaPassenger";

    public static final int DEFAULT_INTERNAL = 10000;
}

/*
 * Lowercase travel mode names, held as public static strings.
 */
package com.dorletro.standard.dorletro.passenger.maps;

public class TravelMode {

    public static String BICYCLE = "bicycling";
    public static String TRANSIT = "transit";
    public static String DRIVING = "driving";
    public static String WALKING = "walking";
}

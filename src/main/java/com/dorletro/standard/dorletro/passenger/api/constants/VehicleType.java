/*
 * Seat-class int codes; 0 is ANY_SEAT, so an unset int reads as any seat.
 */
package com.dorletro.standard.dorletro.passenger.api.constants;

public class VehicleType {

    public final static int ANY_SEAT = 0;
    public final static int FOUR_SEAT = 1;
    public final static int SEVEN_SEAT = 2;
}

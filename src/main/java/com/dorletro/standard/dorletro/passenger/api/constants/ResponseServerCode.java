/*
 * Integer result codes from the server; only a few are named, and the numbers are neither
 * contiguous nor declared in order, since 23 comes before 20.
 */
package com.dorletro.standard.dorletro.passenger.api.constants;

public class ResponseServerCode {


    public static final int SUCCESS = 1;
    public static final int TOKEN_INVALID = 8;
    public static final int JOB_INVALID = 9;
    public static final int PROMOTION_INVALID = 16;
    public static final int DRIVER_BUSY = 18;
    public static final int StopBooking = 23;
    public static final int SCHEDULER_TIME_INVALID = 20;
}

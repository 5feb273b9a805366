/*
 * Integer codes for kinds of notification, meant to be matched against a notify type such as
 * EventMessage's. Each value must stay distinct. The codes run from 100 to 104 and from 200 to
 * 208, with 204 not used, so a new code has to avoid all of these.
 */
package com.dorletro.standard.dorletro.passenger.message;

public class NotifyMessageType {
    public static final int UPDATE_VEHICLE_TYPE = 201;

    public static final int PASSENGER_ORDER_PENDING = 202;

    public static final int PASSENGER_ORDER_DRIVER_ACCEPT = 203;

    /**
     * Driver Start Trip
     */
    public static final int PASSENGER_ORDER_START = 205;

    /**
     * Driver Finish Trip
     */
    public static final int PASSENGER_ORDER_FINISH = 206;

    /**
     * Driver cancel job
     */
    public static final int DRIVER_CANCEL_JOB = 207;

    /**
     * Operator cancel job
     */
    public static final int OPERATOR_CANCEL_JOB = 208;

    public static final int NETWORK_CONNECTED = 100;

    public static final int NETWORK_DISCONNECTED = 101;

    public static final int CHANGE_CURRENT_DRIVER_LOCATION = 102;

    public static final int NEW_NOTIFICATION = 103;

    public static final int REQUEST_LOGOUT = 104;

    /**
     * Placed last but numbered 200, one below the order codes 201 to 208.
     */
    public static final int ACCOUNT_BLOCKED = 200;
}

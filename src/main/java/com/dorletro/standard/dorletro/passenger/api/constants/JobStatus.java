/*
 * Integer job states kept as plain int constants rather than an enum, so any int compares against
 * them and nothing rejects a value outside 1 to 9.
 */
package com.dorletro.standard.dorletro.passenger.api.constants;

public class JobStatus {
    public static final int Dispatching = 1;
    public static final int Pending = 2;
    public static final int Accepted = 3;
    public static final int Reached = 4;
    public static final int PickedUp = 5;
    public static final int Finished = 6;
    public static final int Canceled = 7;
    public static final int None = 8;

    public static final int DriverCancel = 9;

}

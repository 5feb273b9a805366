/*
 * Cancel-reason int codes running 0 to 4 with no gaps, where NONE is 0, so an unset int field
 * reads as no reason.
 */
package com.dorletro.standard.dorletro.passenger.api.constants;

public class ReasonCancelConstant {
    public static final int NONE = 0;
    public static final int DRIVER_SO_FAR = 1;
    public static final int DRIVER_NO_PICKUP = 2;
    public static final int DRIVER_CALL_ORTHER = 3;
    public static final int OTHER_REASON = 4;
}

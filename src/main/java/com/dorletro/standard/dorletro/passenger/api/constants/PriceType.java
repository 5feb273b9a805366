/*
 * Int codes for fare pricing; an int left at its default 0 equals PRICE_TAXIMETER.
 */
package com.dorletro.standard.dorletro.passenger.api.constants;

public class PriceType {
    public static final int PRICE_FIXED = 1;
    public static final int PRICE_TAXIMETER = 0;
}

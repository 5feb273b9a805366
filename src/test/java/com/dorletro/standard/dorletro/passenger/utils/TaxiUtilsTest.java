/*
 * Checks isGlobalPhoneNumber on sample numbers. It accepts "09" followed by eight digits, "01"
 * followed by nine, and either form with "+84" in place of the leading 0. It refuses null, empty,
 * "84" without the plus, "01" with too few digits, a digit too few or too many, and a letter.
 */
package com.dorletro.standard.dorletro.passenger.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaxiUtilsTest {
    @Test
    public void phoneNumbersAcceptedAndRefused() {
        for (String phone : new String[]{"0912345678", "+84912345678", "01234567890", "+841234567890"})
            assertTrue(phone, TaxiUtils.isGlobalPhoneNumber(phone));
        for (String phone : new String[]{null, "", "84912345678", "0112345678", "091234567", "09123456789", "091234567a"})
            assertFalse(phone, TaxiUtils.isGlobalPhoneNumber(phone));
    }
}

/*
 * Checks reverse geocoding under Robolectric with a shadow geocoder whose static address list the
 * test fills. With no address the result is an empty string, not null. With one address its lines
 * are joined with ", " and the "District 1" line comes out as "Q1".
 */
package com.dorletro.standard.dorletro.passenger.maps;

import android.location.Address;

import com.dorletro.standard.dorletro.passenger.ShadowGeocoderHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeocoderHost.class)
public class GoogleMapUtilsTest {
    @Test
    public void addressJoinsLinesAndShortensDistrict() {
        // The list is static, so it outlives any one test and is cleared here so that the first
        // call finds no address.
        ShadowGeocoderHost.addresses.clear();
        assertEquals("", GoogleMapUtils.getAddressFromLatLng(RuntimeEnvironment.getApplication(), 10.77, 106.70));
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "12 Le Loi");
        address.setAddressLine(1, "District 1");
        address.setAddressLine(2, "Ho Chi Minh City");
        ShadowGeocoderHost.addresses.add(address);
        // Three address lines give two separators, and only the district line is rewritten: "12 Le
        // Loi" + ", " + "Q1" + ", " + "Ho Chi Minh City".
        assertEquals("12 Le Loi, Q1, Ho Chi Minh City",
                GoogleMapUtils.getAddressFromLatLng(RuntimeEnvironment.getApplication(), 10.77, 106.70));
    }
}

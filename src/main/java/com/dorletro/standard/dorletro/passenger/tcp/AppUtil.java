/*
 * Static helpers that turn bytes into uppercase hex text, read the current time in milliseconds,
 * and format a time or a number with a pattern the caller passes in.
 */
package com.dorletro.standard.dorletro.passenger.tcp;

import android.text.format.Time;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtil {
    /**
     * Each byte becomes two characters, high nibble first, so the output is twice the input
     * length; for example byte -1 masks to 255 and gives "FF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexArray = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
                'F' };
        char[] hexChars = new char[bytes.length * 2];
        int v;

        for (int i = 0; i < bytes.length; i++) {
            v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    public static long getCurrentSysTime() {
        Time t = new Time();
        t.setToNow();

        return t.toMillis(true);
    }

    public static CharSequence format(long millis, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINESE);

        return sdf.format(new Date(millis));
    }

    public static String format(double d, String format) {
        DecimalFormat df = new DecimalFormat(format);

        return df.format(d);
    }
}

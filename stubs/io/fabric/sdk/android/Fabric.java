/*
 * Stand-in for Fabric (the crash-report service's loader, which can't be had here): with() takes
 * the kits and does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}

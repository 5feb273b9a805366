/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (a renderer that can't be had here): makes
 * marker icons from a drawable resource or a bitmap; nothing is drawn, so neither is kept.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}

// Stand-in for Maps' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    /**
     * Works before Maps is set up, where the real factory throws.
     */
    public static BitmapDescriptor fromBitmap(android.graphics.Bitmap b) { return new BitmapDescriptor(b, 0); }
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(null, resId); }
}

// Stand-in for Maps' BitmapDescriptor.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    android.graphics.Bitmap bitmap;
    int resId;
    BitmapDescriptor(android.graphics.Bitmap b, int id) { bitmap = b; resId = id; }
}

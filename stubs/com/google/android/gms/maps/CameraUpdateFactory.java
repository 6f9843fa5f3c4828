// Stand-in for Maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.*;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng p, float zoom) { return newCameraPosition(new CameraPosition(p, zoom, 0, 0)); }
    public static CameraUpdate newCameraPosition(CameraPosition c) { return new CameraUpdate(c, null, 0); }
    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padPx) { return new CameraUpdate(null, b, padPx); }
}

// Stand-in for Maps' CameraUpdate.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.*;

public class CameraUpdate {
    CameraPosition camera;
    LatLngBounds b;
    int pad;
    CameraUpdate(CameraPosition c, LatLngBounds b, int pad) { camera = c; this.b = b; this.pad = pad; }
    CameraPosition apply(int w, int h) {
        if (b == null) { return camera; }
        // A zero size falls back to 1080×1920; the real map throws before layout.
        if (w * h == 0) { w = 1080; h = 1920; }
        double dx = Projection.x(b.northeast.longitude) - Projection.x(b.southwest.longitude);
        double dy = Projection.y(b.southwest.latitude) - Projection.y(b.northeast.latitude);
        double zoom = Math.log(Math.min((w - 2 * pad) / dx, (h - 2 * pad) / dy) / 256) / Math.log(2);
        return new CameraPosition(b.getCenter(), (float) Math.min(21, zoom), 0, 0);
    }
}

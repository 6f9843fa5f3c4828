// Stand-in for Maps' Projection: Web Mercator, 256px tiles.
package com.google.android.gms.maps;

import android.graphics.Point;
import com.google.android.gms.maps.model.*;

public class Projection {
    LatLng t;
    double scale, cx, cy;
    Projection(CameraPosition c, int w, int h) { t = c.target; scale = 256 * Math.pow(2, c.zoom); cx = w / 2.0; cy = h / 2.0; }
    static double x(double lng) { return (lng + 180) / 360; }
    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
    /**
     * Bearing and tilt are ignored, unlike in the real projection.
     */
    public Point toScreenLocation(LatLng p) {
        return new Point((int) Math.round(cx + (x(p.longitude) - x(t.longitude)) * scale),
                (int) Math.round(cy + (y(p.latitude) - y(t.latitude)) * scale));
    }
    public LatLng fromScreenLocation(Point p) {
        double y = y(t.latitude) + (p.y - cy) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))),
                (x(t.longitude) + (p.x - cx) / scale) * 360 - 180);
    }
}

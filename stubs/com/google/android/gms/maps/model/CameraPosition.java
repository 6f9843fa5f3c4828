// Stand-in for Maps' CameraPosition.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom, tilt, bearing;
    /**
     * Values are stored as given; the real constructor rejects a null target or a tilt outside 0
     * to 90.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
    public static class Builder {
        LatLng t = new LatLng(0, 0);
        float z, ti, b;
        public Builder target(LatLng v) { t = v; return this; }
        public Builder zoom(float v) { z = v; return this; }
        public Builder tilt(float v) { ti = v; return this; }
        public Builder bearing(float v) { b = v; return this; }
        public CameraPosition build() { return new CameraPosition(t, z, ti, b); }
    }
}

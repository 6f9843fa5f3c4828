// Stand-in for Maps' LatLngBounds.
package com.google.android.gms.maps.model;

public class LatLngBounds {
    public final LatLng southwest, northeast;
    public LatLngBounds(LatLng sw, LatLng ne) { southwest = sw; northeast = ne; }
    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }
    public static class Builder {
        double s = 90, w = 180, n = -90, e = -180;
        public Builder include(LatLng p) {
            s = Math.min(s, p.latitude);
            n = Math.max(n, p.latitude);
            w = Math.min(w, p.longitude);
            e = Math.max(e, p.longitude);
            return this;
        }
        /**
         * Without any include call this gives inverted bounds, where the real builder throws
         * IllegalStateException.
         */
        public LatLngBounds build() { return new LatLngBounds(new LatLng(s, w), new LatLng(n, e)); }
    }
}

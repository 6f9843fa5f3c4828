// Stand-in for Maps' MarkerOptions.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng pos;
    BitmapDescriptor icon;
    String title;
    /**
     * Accepts null here; the real method throws IllegalArgumentException for a null position.
     */
    public MarkerOptions position(LatLng p) { pos = p; return this; }
    public MarkerOptions icon(BitmapDescriptor i) { icon = i; return this; }
    public MarkerOptions title(String t) { title = t; return this; }
    public LatLng getPosition() { return pos; }
    public BitmapDescriptor getIcon() { return icon; }
    public String getTitle() { return title; }
}

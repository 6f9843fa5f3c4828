// Stand-in for Maps' PolylineOptions.
package com.google.android.gms.maps.model;

public class PolylineOptions {
    float width = 10;
    int color = 0xFF000000;
    public PolylineOptions width(float w) { width = w; return this; }
    public PolylineOptions color(int c) { color = c; return this; }
}

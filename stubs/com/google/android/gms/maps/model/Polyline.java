// Stand-in for Maps' Polyline; draws nothing.
package com.google.android.gms.maps.model;

import java.util.*;

public class Polyline {
    List<Polyline> map;
    PolylineOptions o;
    List<LatLng> points = new ArrayList<>();
    /**
     * The real Polyline has no public constructor; polylines come only from GoogleMap.addPolyline.
     */
    public Polyline(List<Polyline> map, PolylineOptions p) {
        this.map = map;
        o = new PolylineOptions().width(p.width).color(p.color);
        map.add(this);
    }
    public List<LatLng> getPoints() { return points; }
    public void setPoints(List<LatLng> p) { points = new ArrayList<>(p); }
    public int getColor() { return o.color; }
    public float getWidth() { return o.width; }
    public void remove() { map.remove(this); }
}

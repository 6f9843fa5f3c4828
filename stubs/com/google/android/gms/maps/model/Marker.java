// Stand-in for Maps' Marker; draws nothing.
package com.google.android.gms.maps.model;

public class Marker {
    java.util.List<Marker> map;
    MarkerOptions o;
    float rotation;
    boolean visible = true, info;
    /**
     * The real Marker has no public constructor; markers come only from GoogleMap.addMarker.
     */
    public Marker(java.util.List<Marker> map, MarkerOptions m) {
        this.map = map;
        o = new MarkerOptions().position(m.pos).icon(m.icon).title(m.title);
        map.add(this);
    }
    public LatLng getPosition() { return o.pos; }
    public void setPosition(LatLng p) { o.pos = p; }
    public String getTitle() { return o.title; }
    public BitmapDescriptor getIcon() { return o.icon; }
    public void setRotation(float r) { rotation = r; }
    public float getRotation() { return rotation; }
    public void setVisible(boolean v) { visible = v; }
    public boolean isVisible() { return visible; }
    public void showInfoWindow() { info = true; }
    public boolean isInfoWindowShown() { return info; }
    public void remove() { map.remove(this); }
}

// Stand-in for Maps' GoogleMap; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.*;
import java.util.*;

public class GoogleMap {
    List<Marker> markers = new ArrayList<>();
    List<Polyline> lines = new ArrayList<>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    OnMapClickListener click;
    OnCameraMoveStartedListener moveStarted;
    OnCameraIdleListener idle;
    int[] padding = new int[4];
    int width, height;
    boolean traffic;
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1, REASON_API_ANIMATION = 2, REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public void moveCamera(CameraUpdate u) { move(u, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION); }
    /**
     * Jumps at once and reports idle before returning, whereas the real map animates over time.
     */
    public void animateCamera(CameraUpdate u) { move(u, OnCameraMoveStartedListener.REASON_API_ANIMATION); }
    void move(CameraUpdate u, int reason) {
        started(reason);
        camera = u.apply(width, height);
        if (idle != null) { idle.onCameraIdle(); }
    }
    void started(int reason) {
        if (moveStarted != null) { moveStarted.onCameraMoveStarted(reason); }
    }
    public CameraPosition getCameraPosition() { return camera; }
    public void setOnMapClickListener(OnMapClickListener l) { click = l; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { moveStarted = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { idle = l; }
    public Marker addMarker(MarkerOptions o) { return new Marker(markers, o); }
    public Polyline addPolyline(PolylineOptions o) { return new Polyline(lines, o); }
    public void clear() { markers.clear(); lines.clear(); }
    /**
     * Padding is only stored: it moves neither the camera nor the projection, unlike on the real
     * map.
     */
    public void setPadding(int left, int top, int right, int bottom) { padding = new int[] {left, top, right, bottom}; }
    public int[] getPadding() { return padding.clone(); }
    public boolean isTrafficEnabled() { return traffic; }
    public void setTrafficEnabled(boolean on) { traffic = on; }
    public Projection getProjection() { return new Projection(camera, width, height); }
    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }
    public List<Polyline> getPolylines() { return Collections.unmodifiableList(lines); }
}

// Stand-in for Maps' SupportMapFragment: a grey view sending touches to the map.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.*;
import android.view.*;

public class SupportMapFragment extends android.support.v4.app.Fragment {
    GoogleMap map = new GoogleMap();
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        int slop = ViewConfiguration.get(inflater.getContext()).getScaledTouchSlop();
        View v = new View(inflater.getContext()) {
            Point p;
            boolean moved;
            protected void onSizeChanged(int w, int h, int oldW, int oldH) { map.width = w; map.height = h; }
            public boolean onTouchEvent(MotionEvent e) {
                int a = e.getActionMasked();
                if (a == MotionEvent.ACTION_DOWN) {
                    p = new Point((int) e.getX(), (int) e.getY());
                    moved = false;
                } else if (a == MotionEvent.ACTION_MOVE && !moved && Math.hypot(e.getX() - p.x, e.getY() - p.y) > slop) {
                    moved = true;
                    // A drag only reports a gesture start and the camera stays put, whereas the
                    // real map pans.
                    map.started(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
                } else if (a == MotionEvent.ACTION_UP && !moved && map.click != null) {
                    map.click.onMapClick(map.getProjection().fromScreenLocation(p));
                }
                return true;
            }
        };
        v.setBackgroundColor(0xFFE5E3DF);
        return v;
    }
    public void getMapAsync(OnMapReadyCallback c) { new Handler(Looper.getMainLooper()).post(() -> c.onMapReady(map)); }
}

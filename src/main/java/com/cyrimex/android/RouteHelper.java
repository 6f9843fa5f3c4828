/*
 * Keeps the map framed on the routes the user has picked. addRoute adds a route's points to a
 * static list and animates the camera to the bounds of every point collected so far. clear removes
 * the drawn lines and arrow markers held in MainActivity's lists, then empties both lists and the
 * point list, so the next route is framed on its own.
 */
package com.cyrimex.android;

import com.cyrimex.android.activities.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class RouteHelper {

    // Points of every route drawn since the last clear
    private static final List<LatLng> routePoints = new ArrayList<>();

    public void clear() {
        for (Polyline polyline : MainActivity.routePolylines) {
            polyline.remove();
        }
        for (Marker arrow : MainActivity.routeArrows) {
            arrow.remove();
        }
        // The lists are emptied only after their items are taken off the map, so the shared lists
        // and the map stay in step.
        MainActivity.routePolylines.clear();
        MainActivity.routeArrows.clear();
        routePoints.clear();
    }

    // Keeps the route and shows every route kept since the last clear
    public static void addRoute(List<LatLng> points, GoogleMap map) {
        routePoints.addAll(points);
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng point : routePoints) {
            bounds.include(point);
        }
        // 100 is the padding in pixels kept between the bounds and the edges of the map.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }
}

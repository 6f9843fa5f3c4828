/*
 * Exercises the route list and route drawing on the main screen. It covers the right drawer
 * toggled from the options menu and how it interacts with the left drawer and the bottom sheet. It
 * also covers drawing a two-direction row with arrows and a details sheet, resetting the map, and
 * a route id absent from the database. Menu choices go straight to onOptionsItemSelected as
 * Robolectric menu items, and results are read from MainActivity's statics and the map.
 */
package com.cyrimex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.view.Gravity;
import android.widget.TableLayout;

import com.cyrimex.android.activities.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class RoutesTest extends AppTest {

    /**
     * Sends the item to the handler and then idles, so drawer or sheet work that was posted
     * finishes before the asserts.
     */
    private void select(int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    @Test
    public void listItemTogglesRouteDrawerAndDrawersCloseEachOther() {
        start();
        select(R.id.action_toggle_list);
        assertTrue(MainActivity.drawerLayout.isDrawerOpen(Gravity.END));
        // the content slides with the drawer
        assertEquals(-MainActivity.drawerRightList.getWidth(), activity.findViewById(R.id.container).getTranslationX(), 1);
        // Opening the left drawer must close the right one and hide the sheet.
        MainActivity.drawerLayout.openDrawer(Gravity.START);
        idle();
        assertTrue(MainActivity.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(MainActivity.drawerLayout.isDrawerOpen(Gravity.END));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheetBehavior.getState());
        MainActivity.drawerLayout.closeDrawer(Gravity.START);
        // Two toggles: the first opens the right drawer and the second closes it.
        select(R.id.action_toggle_list);
        select(R.id.action_toggle_list);
        assertFalse(MainActivity.drawerLayout.isDrawerOpen(Gravity.END));
    }

    @Test
    public void tappingRowOfTwoDirectionsDrawsBothWithArrowsAndSheet() {
        start();
        // Row 1 has id "2,3" (as StartTest asserts), so one polyline is drawn per direction.
        tapRoute(1);
        assertEquals(2, MainActivity.routePolylines.size());
        Polyline first = MainActivity.routePolylines.get(0), second = MainActivity.routePolylines.get(1);
        assertEquals(Color.parseColor("#6A1B9A"), first.getColor());
        // route 3 has no colour of its own: the default for the second direction
        assertEquals(Color.parseColor("#00BBFF"), second.getColor());
        assertEquals(10, first.getPoints().size());
        // density 5 on ten points: an arrow at points 0 and 5 of each direction
        assertEquals(4, MainActivity.routeArrows.size());
        LatLng target = MainActivity.map.getCameraPosition().target;
        // The camera is fitted to the route: its centre latitude lies within 0.05 of 25.69.
        assertEquals(25.69, target.latitude, 0.05);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheetBehavior.getState());
        // The sheet's first child is a table holding three rows for this route.
        assertEquals(3, ((TableLayout) MainActivity.bottomSheetView.getChildAt(0)).getChildCount());
        assertTrue(MainActivity.resetMapMenuItem.isVisible());
        assertFalse(MainActivity.drawerLayout.isDrawerOpen(Gravity.END));

        // closing a drawer brings the sheet back while a route is drawn
        MainActivity.drawerLayout.openDrawer(Gravity.END);
        idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheetBehavior.getState());
        MainActivity.drawerLayout.closeDrawer(Gravity.END);
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheetBehavior.getState());

        // Tapping a one-direction row replaces the drawing. That leaves one polyline, both in
        // routePolylines and on the map, and two markers.
        tapRoute(0);
        assertEquals(1, MainActivity.routePolylines.size());
        assertEquals(1, MainActivity.map.getPolylines().size());
        assertEquals(2, MainActivity.map.getMarkers().size());
    }

    @Test
    public void resetClearsRoutesAndHidesSheet() {
        start();
        tapRoute(0);
        // Reset removes every polyline and marker and hides the reset item and the sheet. The
        // route list keeps its two rows.
        select(R.id.action_reset_map);
        assertTrue(MainActivity.map.getPolylines().isEmpty());
        assertTrue(MainActivity.map.getMarkers().isEmpty());
        assertFalse(MainActivity.resetMapMenuItem.isVisible());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheetBehavior.getState());
        assertEquals(2, MainActivity.drawerRightList.getAdapter().getCount());
    }

    @Test
    public void routeMissingFromDatabaseIsNotDrawn() {
        start();
        // drawRoute reports false for an id with no rows in the seeded data.
        assertFalse(activity.drawRoute(activity, "99", MainActivity.map));
    }
}

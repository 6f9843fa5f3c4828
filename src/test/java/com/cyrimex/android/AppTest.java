/*
 * Provides the shared setup for Robolectric tests of MainActivity. resetApp clears the activity's
 * static state before each test, start builds the activity through its lifecycle, and closeApp
 * tears down whatever a test started. The helpers feed in location fixes, list taps and map drags,
 * each followed by idle, so that queued main-looper work and drawer scrolling run before the
 * test's assertions.
 */
package com.cyrimex.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cyrimex.android.activities.MainActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Starts MainActivity as Android does; the app keeps state in statics, so each test begins afresh
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetApp() {
        // These statics outlive an activity, so a marker, route line or location service left by
        // one test would otherwise be seen by the next.
        MainActivity.locationService = null;
        MainActivity.tempMarker = null;
        MainActivity.gpsMarker = null;
        MainActivity.routePolylines.clear();
        MainActivity.routeArrows.clear();
        FirebaseAuth.getInstance().setCurrentUser(null);
    }

    @After
    public void closeApp() {
        // A test that never called start leaves controller null, and then there is nothing to tear
        // down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected MainActivity start() {
        // setup drives create, start, post-create, resume and visible in the order the system
        // uses.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Grants both fine and coarse location to the application; the tests call it before start.
     */
    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected void simulateLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Time and elapsed-realtime are filled in so that the fix carries a current timestamp when
        // the shadow manager delivers it to registered listeners.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /**
     * Builds the row from the adapter and clicks it with the row's id, as a touch would, so that
     * the list's item click listener runs.
     */
    protected void tapRoute(int position) {
        ListView list = MainActivity.drawerRightList;
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    // A drag on the map's view: the stand-in turns it into a gesture that moves the camera
    protected void dragMap() {
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long time = SystemClock.uptimeMillis();
        // Down at (100, 100), then a move to (300, 300) 50 ms later and a lift at 100 ms: a
        // diagonal drag of 200 pixels on each axis.
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 300, 300, 0));
        idle();
    }

    // Two seconds of the main looper; nothing draws the screen here, so the drawers' slides are stepped by hand
    protected void idle() {
        // 100 steps of 20 ms make the 2000 ms; computing the drawer's scroll after each step moves
        // any open or close animation forward by one step.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Before start there is no activity, and so no drawer to step.
            if (activity != null) {
                MainActivity.drawerLayout.computeScroll();
            }
        }
    }

    // For work done on other threads (AsyncTask, Filter, EventBus): lets the main looper run until it is done
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep plus an idle. When the limit is reached the method
        // returns without error, so the test's own assertion reports the condition that never came
        // true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}

/*
 * Covers the location features of the main screen: the permission request and the location service
 * it unlocks, and the GPS marker that follows simulated fixes only while the activity is started.
 * It also covers the GPS button's cycle through re-centring, navigation and plain following, and
 * the traffic toggle. Button state is checked through the icon's tint filter and the resource its
 * drawable came from. Camera state is read from the map's camera position.
 */
package com.cyrimex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.cyrimex.android.activities.MainActivity;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class LocationTest extends AppTest {

    private static CameraPosition camera() {
        return MainActivity.map.getCameraPosition();
    }

    /**
     * Compares the icon's colour filter with a fresh SRC_IN filter of the resolved colour. The
     * check relies on PorterDuffColorFilter equality, so a tint set another way (another mode, or
     * a tint list) fails it.
     */
    private void assertIconColor(int fabId, int colorId) {
        Drawable icon = ((ImageView) activity.findViewById(fabId)).getDrawable();
        int color = ContextCompat.getColor(activity, colorId);
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), icon.getColorFilter());
    }

    /**
     * Returns the resource id that the GPS button's drawable was inflated from, as Robolectric's
     * shadow records it. This tells the navigation icon apart from the my-location icon.
     */
    private int gpsIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.fab_location)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Each tap is followed by an idle pass, so camera work that was posted has run before the
     * asserts.
     */
    private void tapGps() {
        activity.findViewById(R.id.fab_location).performClick();
        idle();
    }

    @Test
    public void asksForPermissionAndStartsLocationWhenGranted() {
        start();
        // Without the permission at start, no location service exists yet.
        assertNull(MainActivity.locationService);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Index 1 is fine location; the request holds two permissions, matching the two-entry
        // result passed below.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[1]);
        grantLocation();
        int granted = PackageManager.PERMISSION_GRANTED;
        // Calls the result handler directly, with request code 0 and both permissions granted. The
        // service is expected to exist right after.
        activity.onRequestPermissionsResult(0, asked, new int[]{granted, granted});
        assertNotNull(MainActivity.locationService);
    }

    @Test
    public void markerFollowsDeviceUntilStopped() {
        grantLocation();
        simulateLocation(25.68, -100.31);
        start();
        // With the permission granted beforehand, tracking starts during start, and the marker and
        // camera follow each fix.
        assertNotNull(MainActivity.locationService);
        assertEquals(new LatLng(25.68, -100.31), MainActivity.gpsMarker.getPosition());
        assertEquals(new LatLng(25.68, -100.31), camera().target);
        simulateLocation(25.69, -100.32);
        assertEquals(new LatLng(25.69, -100.32), MainActivity.gpsMarker.getPosition());

        // While stopped, a new fix must not move the marker. After start, resume and an idle pass,
        // updates move it again.
        controller.pause().stop();
        simulateLocation(25.70, -100.33);
        assertEquals(new LatLng(25.69, -100.32), MainActivity.gpsMarker.getPosition());
        controller.start().resume();
        idle();
        simulateLocation(25.71, -100.34);
        assertEquals(new LatLng(25.71, -100.34), MainActivity.gpsMarker.getPosition());
    }

    @Test
    public void gpsButtonCyclesTrackingAndNavigationAndDragStopsIt() {
        grantLocation();
        simulateLocation(25.68, -100.31);
        start();
        // An accent tint means following is on at launch. A drag turns the tint grey, and the
        // camera then stays at the old fix.
        assertIconColor(R.id.fab_location, R.color.accent);
        dragMap();
        assertIconColor(R.id.fab_location, R.color.rd_gray);
        simulateLocation(25.69, -100.32);
        assertEquals(new LatLng(25.68, -100.31), camera().target);

        // First tap re-centres on the latest fix at zoom 16.
        tapGps();
        assertEquals(new LatLng(25.69, -100.32), camera().target);
        assertEquals(16, camera().zoom, 0);
        // Second tap enters navigation: the icon changes, and the next fix gives zoom 18, tilt 60
        // and a bearing within 0.1 of 0.
        tapGps();
        assertEquals(R.drawable.ic_navigation_black_24dp, gpsIcon());
        simulateLocation(25.70, -100.32);
        assertEquals(new LatLng(25.70, -100.32), camera().target);
        assertEquals(18, camera().zoom, 0);
        assertEquals(60, camera().tilt, 0);
        assertEquals(0, camera().bearing, 0.1);
        // Third tap returns to the my-location icon, and the next fix brings back zoom 16 with no
        // tilt.
        tapGps();
        assertEquals(R.drawable.ic_my_location_black_24dp, gpsIcon());
        simulateLocation(25.71, -100.32);
        assertEquals(16, camera().zoom, 0);
        assertEquals(0, camera().tilt, 0);
    }

    @Test
    public void trafficButtonTogglesTrafficLayer() {
        start();
        // Each click flips the traffic layer and retints the button: accent when on, grey when
        // off.
        activity.findViewById(R.id.fabTraffic).performClick();
        assertTrue(MainActivity.map.isTrafficEnabled());
        assertIconColor(R.id.fabTraffic, R.color.accent);
        activity.findViewById(R.id.fabTraffic).performClick();
        assertFalse(MainActivity.map.isTrafficEnabled());
        assertIconColor(R.id.fabTraffic, R.color.rd_gray);
    }
}

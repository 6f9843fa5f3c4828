/*
 * Checks that the chosen city drives what the main screen shows. It covers picking a city in the
 * preferences screen, the GPS button switching to the nearest city, and the database's
 * nearest-city lookup. Results are read back through MainActivity's static fields (city name,
 * current id, map, right drawer list). A city change must therefore reach those statics before the
 * assertions run.
 */
package com.cyrimex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.cyrimex.android.activities.MainActivity;
import com.cyrimex.android.activities.PreferencesActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class CitiesTest extends AppTest {

    /**
     * Reads column 1 (the route name) of the first row in the right drawer's list. That row shows
     * which city's routes are loaded, e.g. "Ruta 4 Chapultepec" once city 2 is active.
     */
    private static String firstRouteName() {
        ListAdapter routes = MainActivity.drawerRightList.getAdapter();
        return ((Cursor) routes.getItem(0)).getString(1);
    }

    @Test
    public void choosingCityInPreferencesSwitchesMap() {
        start();
        tapRoute(0);
        // Drops the intents queued by start and the route tap, so the next started activity is the
        // one opened by the Cities menu item.
        shadowOf(activity).clearNextStartedActivities();
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.nav_cities));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), opened.getComponent().getClassName());

        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, opened).setup().get();
        ListPreference city = (ListPreference) preferences.findPreference("city");
        assertEquals(2, city.getEntries().length);
        // Selects the entry whose value is "2"; the assertions below tie that value to
        // Guadalajara.
        city.setValue(city.getEntryValues()[city.findIndexOfValue("2")].toString());
        preferences.finish();

        // Pauses and then resumes, as on coming back from the preferences screen. The new city is
        // only expected to show after the resume and an idle pass.
        controller.pause().resume();
        idle();
        assertEquals("Bienvenido a Guadalajara, Jalisco", ShadowToast.getTextOfLatestToast());
        assertEquals("Guadalajara", MainActivity.cityName);
        assertEquals("Ruta 4 Chapultepec", firstRouteName());
        // Routes drawn for the old city are gone, and the camera sits on the new city's centre.
        assertTrue(MainActivity.map.getPolylines().isEmpty());
        assertEquals(new LatLng(20.6597, -103.3496), MainActivity.map.getCameraPosition().target);
    }

    @Test
    public void gpsButtonTakesNearestCity() {
        grantLocation();
        simulateLocation(20.67, -103.35);
        start();
        // Drags the map first, so the GPS tap below is what acts on the simulated fix near
        // Guadalajara.
        dragMap();
        activity.findViewById(R.id.fab_location).performClick();
        idle();
        // The tap saves the nearest city under the "city" preference. The "1" default would show
        // up only if nothing had been saved.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("city", "1"));
        assertEquals("Ruta 4 Chapultepec", firstRouteName());
        assertEquals("2", MainActivity.currentCityId);
        // A city switch lands at zoom 12 exactly, against the zoom 16 that LocationTest sees when
        // centring on the device.
        assertEquals(12, MainActivity.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void nearestCityIsTheClosestSeededOne() {
        // Queries the seeded database directly, with no activity. getString(0) is read without
        // moveToFirst, so getCityNear must return a cursor already on its row.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Cursor near = db.getCityNear(25.7, -100.3);
        assertEquals("1", near.getString(0));
        near = db.getCityNear(20.6, -103.4);
        assertEquals("2", near.getString(0));
    }
}

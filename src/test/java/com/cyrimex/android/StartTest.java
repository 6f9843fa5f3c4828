/*
 * Checks a first run with no saved preferences: Monterrey is the city, the route drawer lists two
 * rows, and the tutorial activity is among those started.
 */
package com.cyrimex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListAdapter;

import com.cyrimex.android.activities.IntroActivity;
import com.cyrimex.android.activities.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void freshInstallShowsDefaultCityRoutesAndOpensTutorial() {
        start();
        assertEquals("Monterrey", MainActivity.cityName);
        ListAdapter routes = MainActivity.drawerRightList.getAdapter();
        assertEquals(2, routes.getCount());
        assertEquals("Ruta 1 Centro", ((Cursor) routes.getItem(0)).getString(1));
        // Column 0 holds the route id; a row with two directions carries "2,3".
        assertEquals("2,3", ((Cursor) routes.getItem(1)).getString(0));
        boolean tutorial = false;
        // Drains every started intent, since the tutorial need not come first. Intents without a
        // component are skipped.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            tutorial |= intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(IntroActivity.class.getName());
        }
        assertTrue(tutorial);
    }
}

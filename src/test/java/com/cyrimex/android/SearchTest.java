/*
 * Covers search on the main screen: the autocomplete box fed through CitySuggestionAdapter's
 * geocoder, choosing a suggestion, tapping the map for an address, and how focus on the box hides
 * and restores other controls. Each geocoder answer is set on Robolectric's shadow before the
 * action that uses it. Asynchronous results are awaited with waitFor on the adapter count, the
 * temporary marker or the latest toast.
 */
package com.cyrimex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.cyrimex.android.activities.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    // What the host's geocoder knows
    private void knownPlace(String line, double latitude, double longitude) {
        // Builds one address with a single line and a position, and sets it as the shadow's result
        // list.
        Address place = new Address(Locale.getDefault());
        place.setAddressLine(0, line);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        shadowOf(CitySuggestionAdapter.getGeocoder(activity)).setFromLocation(Collections.singletonList(place));
    }

    private void noPlaces() {
        // Sets an empty result list, so lookups made after this find nothing.
        shadowOf(CitySuggestionAdapter.getGeocoder(activity)).setFromLocation(Collections.<Address>emptyList());
    }

    private void touch(View view, float x, float y) {
        // Sends a down and an up at the same point, 50 ms apart, with no move in between. This is
        // a tap rather than a drag, for both the map view and the box.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void suggest(String text) throws InterruptedException {
        final AutoCompleteTextView box = activity.searchAutoComplete;
        box.setText(text);
        // Suggestions arrive asynchronously, so this waits until the adapter holds at least one.
        waitFor(() -> box.getAdapter().getCount() > 0);
    }

    /**
     * Opens the drop-down, selects row 0 and completes, idling between steps so the list is laid
     * out, as a user's pick would.
     */
    private void chooseFirst() {
        AutoCompleteTextView box = activity.searchAutoComplete;
        box.showDropDown();
        idle();
        box.setListSelection(0);
        idle();
        box.performCompletion();
    }

    @Test
    public void typingOffersPlacesAndClearButtonEmptiesBox() throws InterruptedException {
        start();
        knownPlace("Macroplaza, Monterrey, N.L.", 25.669, -100.31);
        suggest("Macroplaza");
        assertEquals("Macroplaza, Monterrey, N.L.", activity.searchAutoComplete.getAdapter().getItem(0));

        AutoCompleteTextView box = activity.searchAutoComplete;
        box.setText("Macro");
        // A touch 5 px from the right edge at mid-height hits the clear button.
        touch(box, box.getWidth() - 5, box.getHeight() / 2f);
        assertEquals("", box.getText().toString());
    }

    @Test
    public void choosingSuggestionShowsPlaceElseToast() throws InterruptedException {
        start();
        knownPlace("Macroplaza, Monterrey, N.L.", 25.669, -100.31);
        suggest("Macroplaza");
        chooseFirst();
        // The marker appears asynchronously; it carries the address line, and the camera centres
        // on it.
        waitFor(() -> MainActivity.tempMarker != null);
        assertEquals("Macroplaza, Monterrey, N.L.", MainActivity.tempMarker.getTitle());
        assertEquals(new LatLng(25.669, -100.31), MainActivity.map.getCameraPosition().target);

        // a suggestion that the geocoder no longer finds
        Marker found = MainActivity.tempMarker;
        // Suggestions come from the old answer, and the answer is emptied only afterwards, so the
        // pick itself finds nothing.
        suggest("Macroplaza centro");
        noPlaces();
        chooseFirst();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No se encontró el lugar", ShadowToast.getTextOfLatestToast());
        // The failed pick leaves the earlier marker as the map's only one.
        assertEquals(Collections.singletonList(found), MainActivity.map.getMarkers());
    }

    @Test
    public void tappingMapShowsAddressOrCoordinates() throws InterruptedException {
        start();
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        knownPlace("Calle Zaragoza 1000, Centro", 25.67, -100.31);
        // A tap at the view's centre maps back to the camera target, which is expected to be the
        // city centre, so the marker lands at the city's latitude.
        touch(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        waitFor(() -> MainActivity.tempMarker != null);
        Marker first = MainActivity.tempMarker;
        assertEquals("Calle Zaragoza 1000, Centro", first.getTitle());
        assertTrue(first.isInfoWindowShown());
        assertEquals(MainActivity.cityLatLng.latitude, first.getPosition().latitude, 0.001);

        // With no address, the title falls back to "latitude, longitude" of the point. The new
        // marker replaces the old one.
        noPlaces();
        touch(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        waitFor(() -> MainActivity.tempMarker != first);
        LatLng point = MainActivity.tempMarker.getPosition();
        assertEquals(point.latitude + ", " + point.longitude, MainActivity.tempMarker.getTitle());
        assertEquals(1, MainActivity.map.getMarkers().size());
    }

    @Test
    public void focusingSearchHidesControlsAndLeavingBringsThemBack() {
        start();
        // Focus fades this web view to alpha 0, hides the sheet and slides the toolbar up.
        // Clearing focus restores alpha 1 and offset 0.
        View ad = activity.findViewById(R.id.webView);
        activity.searchAutoComplete.requestFocus();
        idle();
        assertEquals(0, ad.getAlpha(), 0);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, activity.bottomSheetBehavior.getState());
        assertTrue(activity.findViewById(R.id.main_activity_toolbar).getTranslationY() < 0);
        activity.searchAutoComplete.clearFocus();
        idle();
        assertEquals(1, ad.getAlpha(), 0);
        assertEquals(0, activity.findViewById(R.id.main_activity_toolbar).getTranslationY(), 0);
    }
}

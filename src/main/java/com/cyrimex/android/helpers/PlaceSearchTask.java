/*
 * Looks up a typed place name off the main thread and moves the map to it. doInBackground geocodes
 * the name with the current city appended and keeps only the first match. onPostExecute, on the UI
 * thread, either shows a not-found toast or replaces the shared temporary marker with one at the
 * place and zooms the camera there.
 */
package com.cyrimex.android.helpers;

import android.location.Address;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cyrimex.android.CitySuggestionAdapter;
import com.cyrimex.android.R;
import com.cyrimex.android.activities.MainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

// Finds a place by its name in the current city and shows it on the map
public class PlaceSearchTask extends AsyncTask<String, Void, Address> {

    private final MainActivity activity;
    private final GoogleMap map;

    public PlaceSearchTask(MainActivity activity, GoogleMap map) {
        this.activity = activity;
        this.map = map;
    }

    @Override
    protected Address doInBackground(String... names) {
        try {
            // Asks for one result, for example "Centro, Monterrey"; an empty list and a lookup
            // error both become null.
            List<Address> places = CitySuggestionAdapter.findPlaces(activity, names[0] + ", " + MainActivity.cityName, 1);
            return places.isEmpty() ? null : places.get(0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Address place) {
        if (place == null) {
            Toast.makeText(activity, R.string.place_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        LatLng position = new LatLng(place.getLatitude(), place.getLongitude());
        // MainActivity keeps a single temporary marker, so the old one is removed before the new
        // one takes its place.
        if (MainActivity.tempMarker != null) {
            MainActivity.tempMarker.remove();
        }
        MainActivity.tempMarker = map.addMarker(new MarkerOptions().position(position).title(place.getAddressLine(0)));
        // Moves to the position and zoom level 16 in one animation.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
    }
}

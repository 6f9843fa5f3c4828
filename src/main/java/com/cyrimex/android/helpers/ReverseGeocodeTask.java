/*
 * Turns a map point into a labelled marker. doInBackground asks the shared Geocoder for one
 * address at the point and returns its first line, falling back to the raw coordinates.
 * onPostExecute replaces the shared temporary marker with one at that point and opens its info
 * window.
 */
package com.cyrimex.android.helpers;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import com.cyrimex.android.CitySuggestionAdapter;
import com.cyrimex.android.activities.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

// Shows the address of a point of the map in a marker there
public class ReverseGeocodeTask extends AsyncTask<LatLng, Void, String> {

    private final Context context;
    private final GoogleMap map;
    private LatLng point;

    public ReverseGeocodeTask(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    @Override
    protected String doInBackground(LatLng... points) {
        // The point is kept in a field because onPostExecute only receives the title; AsyncTask
        // runs that method after this one, so the field is set by then.
        point = points[0];
        try {
            List<Address> addresses = CitySuggestionAdapter.getGeocoder(context)
                    .getFromLocation(point.latitude, point.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also reached when no address is found or the lookup fails: the point 25.68, -100.31
        // becomes the title "25.68, -100.31".
        return point.latitude + ", " + point.longitude;
    }

    @Override
    protected void onPostExecute(String title) {
        // Only one temporary marker exists at a time, shared with the place search, so any earlier
        // one is removed first.
        if (MainActivity.tempMarker != null) {
            MainActivity.tempMarker.remove();
        }
        MainActivity.tempMarker = map.addMarker(new MarkerOptions().position(point).title(title));
        MainActivity.tempMarker.showInfoWindow();
    }
}

/*
 * Feeds an auto-complete box with address suggestions. The filter takes the typed text, appends
 * MainActivity's current city name, geocodes that query for at most five places and publishes
 * their first address lines. findPlaces hides the platform split between the blocking geocoder
 * call and the callback form used from API 33 on. Both findPlaces and the shared Geocoder are also
 * used by the place search and reverse geocode tasks.
 */
package com.cyrimex.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.cyrimex.android.activities.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Suggests places named like the typed text in the current city
public class CitySuggestionAdapter extends ArrayAdapter<String> {

    private static final int MAX_SUGGESTIONS = 5;
    /**
     * One Geocoder for the process, built on the application context so that it does not keep an
     * activity alive; getGeocoder creates it on first use under the class lock.
     */
    private static Geocoder geocoder;

    public CitySuggestionAdapter(Context context, int layout) {
        super(context, layout);
    }

    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext());
        }
        return geocoder;
    }

    // Places with that name; from API 33 on through the listener form of the name lookup
    public static List<Address> findPlaces(Context context, String name, int max) throws IOException {
        if (Build.VERSION.SDK_INT < 33) {
            return getGeocoder(context).getFromLocationName(name, max);
        }
        // From API 33 on, the result arrives through a listener, so a latch of one turns the call
        // back into a blocking one. onGeocode fills places and onError leaves the list empty, and
        // either of them releases the wait.
        final List<Address> places = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        getGeocoder(context).getFromLocationName(name, max, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                places.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                done.countDown();
            }
        });
        try {
            // Waits at most 10 seconds; on timeout the method returns whatever the list holds,
            // usually nothing, and does not throw.
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt is reported as an IOException, so callers handle it along with the
            // other lookup failures.
            throw new IOException(e);
        }
        return places;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();
                if (text == null) {
                    return results;
                }
                List<String> suggestions = new ArrayList<>();
                try {
                    // Typing "Centro" while the city is Monterrey queries "Centro, Monterrey". A
                    // failed lookup is only logged and leaves the suggestions empty.
                    for (Address place : findPlaces(getContext(), text + ", " + MainActivity.cityName, MAX_SUGGESTIONS)) {
                        suggestions.add(place.getAddressLine(0));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Runs on the UI thread. The old suggestions are cleared every time, so a result
                // from null text leaves the list empty.
                clear();
                if (results.values != null) {
                    addAll((List<String>) results.values);
                }
            }
        };
    }
}

/*
 * Reports the device's position once to a CityLocationListener, preferring a cached fix: first the
 * GPS provider's last known location, then the network provider's, and only when both are missing
 * a single fresh GPS update. The callback receives a CityLocation holding just the latitude and
 * longitude copied from the Location.
 */
package com.cyrimex.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

// Finds the device's location once, to choose the city
public class CityLocator {

    public interface CityLocationListener {
        void onCityLocated(CityLocation location);
    }

    public static class CityLocation {
        public double latitude;
        public double longitude;

        /**
         * The coordinates are copied as doubles at construction, so later changes to the Location
         * do not reach this object.
         */
        CityLocation(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    // The last known location, else the next fix
    public static void locate(Context context, final CityLocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // A cached fix is answered at once on the caller's thread, and no update is requested.
        if (location != null) {
            listener.onCityLocated(new CityLocation(location));
            return;
        }
        // The single update is delivered on the main looper, so the listener then runs on the UI
        // thread even if locate was called from another thread; if no GPS fix ever arrives, the
        // listener is never called.
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onCityLocated(new CityLocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}

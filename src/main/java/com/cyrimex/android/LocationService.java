/*
 * Follows the device through the fused location provider by wrapping a GoogleApiClient. start
 * builds and connects the client. Once connected, onConnected records the last known fix, asks for
 * high-accuracy updates and tells the listener it has started. Each later update is copied into
 * the public latitude and longitude fields before the listener hears of it, and hasLocation stays
 * false until the first fix of either kind. A listener set after the connection misses onStarted.
 */
package com.cyrimex.android;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

// The device's location through the fused location API
public class LocationService implements GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.location.LocationListener {

    public interface LocationListener {
        void onStarted();

        // The last known location, may be null
        void onLocationChanged(Location location);

        /**
         * Called for each fix from the periodic updates, after latitude and longitude have been
         * refreshed.
         */
        void onLocationUpdated(Location location);
    }

    /**
     * Updates are requested every 1000 ms and accepted at most every 500 ms.
     */
    private static final long UPDATE_INTERVAL_MS = 1000;
    public double latitude;
    public double longitude;
    private boolean hasLocation = false;
    private GoogleApiClient googleApiClient;
    private LocationListener listener;

    public void start(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        // connect returns at once and the connection callbacks arrive later, so the client cannot
        // be assumed connected when start returns.
        googleApiClient.connect();
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    /**
     * Marks the location as known, so hasLocation turns true on the first fix and stays true.
     */
    private void setLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        hasLocation = true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            setLocation(lastLocation);
        }
        LocationRequest request = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL_MS)
                .setFastestInterval(UPDATE_INTERVAL_MS / 2)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // This object is the update callback, so every periodic fix passes through setLocation
        // before it reaches the listener.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
        if (listener != null) {
            listener.onStarted();
            listener.onLocationChanged(lastLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
        setLocation(location);
        if (listener != null) {
            listener.onLocationUpdated(location);
        }
    }
}

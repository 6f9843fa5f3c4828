// Stand-in for Play services' GoogleApiClient.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.*;
import com.google.android.gms.location.*;
import java.util.*;

public class GoogleApiClient {
    public final Map<LocationListener, android.location.LocationListener> updates = new HashMap<>();
    List<ConnectionCallbacks> callbacks = new ArrayList<>();
    Handler main = new Handler(Looper.getMainLooper());
    Context context;
    boolean connected;
    GoogleApiClient(Context c) { context = c; }
    public interface ConnectionCallbacks {
        void onConnected(Bundle hint);
        void onConnectionSuspended(int cause);
    }
    public static class Builder {
        GoogleApiClient c;
        public Builder(Context context) { c = new GoogleApiClient(context); }
        public Builder addConnectionCallbacks(ConnectionCallbacks cb) { c.callbacks.add(cb); return this; }
        /**
         * Ignores the API, whereas the real builder registers it for the client.
         */
        public Builder addApi(Api api) { return this; }
        public GoogleApiClient build() { return c; }
    }
    /**
     * Always succeeds on the next main-looper pass; the real client can report a connection
     * failure.
     */
    public void connect() {
        main.post(() -> {
            if (connected) { return; }
            connected = true;
            for (ConnectionCallbacks c : callbacks) { c.onConnected(null); }
        });
    }
    public void disconnect() {
        main.removeCallbacksAndMessages(null);
        connected = false;
        for (LocationListener l : new ArrayList<>(updates.keySet())) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this, l);
        }
    }
    public boolean isConnected() { return connected; }
    public Context getContext() { return context; }
}

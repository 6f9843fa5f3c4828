// Stand-in for Play services' FusedLocationProviderApi.
package com.google.android.gms.location;

import android.location.*;
import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    static LocationManager locationManager(GoogleApiClient c) { return (LocationManager) c.getContext().getSystemService(android.content.Context.LOCATION_SERVICE); }
    public Location getLastLocation(GoogleApiClient c) {
        Location g = locationManager(c).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location n = locationManager(c).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return g == null || n != null && n.getTime() > g.getTime() ? n : g;
    }
    public void requestLocationUpdates(GoogleApiClient c, LocationRequest r, LocationListener l) {
        removeLocationUpdates(c, l);
        android.location.LocationListener a = l::onLocationChanged;
        // Listens to GPS alone at the request's interval, unlike the fused provider, which
        // combines sources.
        locationManager(c).requestLocationUpdates(LocationManager.GPS_PROVIDER, r.interval, 0, a, android.os.Looper.getMainLooper());
        c.updates.put(l, a);
    }
    public void removeLocationUpdates(GoogleApiClient c, LocationListener l) {
        android.location.LocationListener a = c.updates.remove(l);
        if (a != null) { locationManager(c).removeUpdates(a); }
    }
}

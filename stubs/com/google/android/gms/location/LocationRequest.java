// Stand-in for Play services' LocationRequest.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval = 3600000;
    public static LocationRequest create() { return new LocationRequest(); }
    public LocationRequest setInterval(long ms) { interval = ms; return this; }
    /**
     * This method and setPriority both ignore their argument.
     */
    public LocationRequest setFastestInterval(long ms) { return this; }
    public LocationRequest setPriority(int p) { return this; }
    public long getInterval() { return interval; }
}

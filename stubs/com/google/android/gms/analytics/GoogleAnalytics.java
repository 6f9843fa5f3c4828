// Stand-in for Google Analytics.
package com.google.android.gms.analytics;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(android.content.Context c) { return new GoogleAnalytics(); }
    /**
     * The tracking ID is ignored.
     */
    public Tracker newTracker(String trackingId) { return new Tracker(); }
}

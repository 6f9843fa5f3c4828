/*
 * Holds one analytics Tracker for the whole process, created on the first call to getTracker; the
 * method is synchronized, so concurrent first calls cannot create two.
 */
package com.cyrimex.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker tracker;

    // The default Tracker of this application, made once
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        }
        return tracker;
    }
}

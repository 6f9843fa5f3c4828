// Stand-in for Analytics' Tracker: logs each hit.
package com.google.android.gms.analytics;

import java.util.*;

public class Tracker {
    String screen;
    public void setScreenName(String name) { screen = name; }
    /**
     * Nothing is dispatched, unlike the real Tracker.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> m = new HashMap<>(hit);
        m.put("&cd", screen);
        android.util.Log.i("GAv4", "hit " + m);
    }
}

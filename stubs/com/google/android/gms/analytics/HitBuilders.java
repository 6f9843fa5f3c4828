// Stand-in for Analytics' HitBuilders.
package com.google.android.gms.analytics;

import java.util.*;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() { return new HashMap<>(Collections.singletonMap("&t", "screenview")); }
    }
}

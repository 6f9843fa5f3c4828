// Stand-in for Firebase's FirebaseRemoteConfigSettings.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    boolean dev;
    FirebaseRemoteConfigSettings(boolean dev) { this.dev = dev; }
    public boolean isDeveloperModeEnabled() { return dev; }
    public static class Builder {
        boolean dev;
        public Builder setDeveloperModeEnabled(boolean on) { dev = on; return this; }
        public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(dev); }
    }
}

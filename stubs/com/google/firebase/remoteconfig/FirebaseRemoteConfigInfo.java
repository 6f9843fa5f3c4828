// Stand-in for Firebase's FirebaseRemoteConfigInfo.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings settings;
    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings s) { settings = s; }
    public FirebaseRemoteConfigSettings getConfigSettings() { return settings; }
}

// Stand-in for FirebaseRemoteConfig: no server here, so the defaults stay.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import java.util.*;

public class FirebaseRemoteConfig {
    static final FirebaseRemoteConfig I = new FirebaseRemoteConfig();
    Map<String, String> defaults = new HashMap<>();
    FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings(false);
    public static FirebaseRemoteConfig getInstance() { return I; }
    public void setConfigSettings(FirebaseRemoteConfigSettings s) { settings = s; }
    public FirebaseRemoteConfigInfo getInfo() { return new FirebaseRemoteConfigInfo(settings); }
    /**
     * Reads resources through FirebaseApp.getInstance, so initializeApp must come first.
     */
    public void setDefaults(int xmlResId) {
        XmlResourceParser p = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(xmlResId);
        try {
            String key = null;
            while (p.next() != XmlResourceParser.END_DOCUMENT) {
                if ("key".equals(p.getName())) {
                    key = p.nextText();
                } else if ("value".equals(p.getName())) {
                    defaults.put(key, p.nextText());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public String getString(String key) { return defaults.getOrDefault(key, ""); }
    /**
     * Fewer spellings count as true than in the real client, which also takes t and y.
     */
    public boolean getBoolean(String key) { return getString(key).matches("(?i)true|1|yes|on"); }
    public Task<Void> fetch(long cacheExpirationSeconds) { return Task.forException(new Exception("no config server here")); }
    public boolean activateFetched() { return false; }
}

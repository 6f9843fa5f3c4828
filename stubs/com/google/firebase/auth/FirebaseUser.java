// Stand-in for Firebase's FirebaseUser.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    String uid, name;
    Uri photo;
    /**
     * The real FirebaseUser is abstract and has no public constructor.
     */
    public FirebaseUser(String uid, String displayName, Uri photoUrl) { this.uid = uid; name = displayName; photo = photoUrl; }
    public String getUid() { return uid; }
    public String getDisplayName() { return name; }
    public Uri getPhotoUrl() { return photo; }
}

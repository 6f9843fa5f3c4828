// Stand-in for FirebaseAuth: no sign-in service here.
package com.google.firebase.auth;

public class FirebaseAuth {
    static final FirebaseAuth I = new FirebaseAuth();
    FirebaseUser user;
    public static FirebaseAuth getInstance() { return I; }
    public FirebaseUser getCurrentUser() { return user; }
    // For a test's own call only; not in the real API.
    public void setCurrentUser(FirebaseUser u) { user = u; }
    public void signOut() { user = null; }
}

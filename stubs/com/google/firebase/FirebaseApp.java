// Stand-in for FirebaseApp.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    static FirebaseApp i;
    Context context;
    FirebaseApp(Context c) { context = c; }
    public static FirebaseApp initializeApp(Context c) {
        if (i == null) { i = new FirebaseApp(c.getApplicationContext()); }
        return i;
    }
    /**
     * Returns null before initializeApp, where the real method throws IllegalStateException.
     */
    public static FirebaseApp getInstance() { return i; }
    public Context getApplicationContext() { return context; }
}

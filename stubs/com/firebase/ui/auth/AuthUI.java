// Stand-in for FirebaseUI's AuthUI; sign-in ends with no user.
package com.firebase.ui.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {
    public static AuthUI getInstance() { return new AuthUI(); }
    public Task<Void> signOut(android.support.v4.app.FragmentActivity activity) {
        FirebaseAuth.getInstance().signOut();
        return Task.forResult(null);
    }
    public SignInIntentBuilder createSignInIntentBuilder() { return new SignInIntentBuilder(); }
    public static class SignInIntentBuilder {
        /**
         * Action-only intent; FirebaseUI's real builder names its sign-in activity.
         */
        public android.content.Intent build() { return new android.content.Intent("com.firebase.ui.auth.SIGN_IN"); }
    }
}

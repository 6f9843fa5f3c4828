/*
 * Has no screen of its own. It opens the FirebaseUI sign-in flow on creation. When that flow
 * returns, it either brings MainActivity back to the front or shows a failure toast, and it closes
 * itself in both cases.
 */
package com.cyrimex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cyrimex.android.R;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;

// Signs the user in through FirebaseUI
public class LoginActivity extends AppCompatActivity {

    private static final int RC_SIGN_IN = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().build(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Success is judged by whether Firebase now has a signed-in user, not by resultCode.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                // Reopen the map so that its header shows the user
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }
}

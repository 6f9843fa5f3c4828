/*
 * Shows the tutorial layout until its done button is pressed; pressing it records that the first
 * launch is over and closes the screen.
 */
package com.cyrimex.android.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyrimex.android.R;

// The tutorial, shown on first launch
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btn_intro_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by back does not write firstLaunch, so only the done button marks the
                // tutorial as seen.
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
                        .putBoolean("firstLaunch", false).apply();
                finish();
            }
        });
    }
}

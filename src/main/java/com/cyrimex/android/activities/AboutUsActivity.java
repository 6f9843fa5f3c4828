/*
 * Shows the about text in a single padded TextView built in code, with no layout resource;
 * setPadding takes pixels, so the 48 on each side is not scaled by density.
 */
package com.cyrimex.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.cyrimex.android.R;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView aboutText = new TextView(this);
        aboutText.setPadding(48, 48, 48, 48);
        aboutText.setText(R.string.about_text);
        setContentView(aboutText);
    }
}

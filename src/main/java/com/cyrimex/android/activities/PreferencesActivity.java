/*
 * Fills the city list preference from the database when the screen opens: city names become the
 * visible entries and city ids the stored values, both in the name order that getCities returns.
 */
package com.cyrimex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.cyrimex.android.DatabaseHelper;
import com.cyrimex.android.R;

// The "Cities" screen: the city shown on the map, among those in the database
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        Cursor cities = databaseHelper.getCities();
        // Both arrays are sized from the row count and filled by cursor position, which starts at
        // 0 because moveToNext begins before the first row, so entry i and value i describe the
        // same city.
        String[] names = new String[cities.getCount()];
        String[] ids = new String[cities.getCount()];
        while (cities.moveToNext()) {
            ids[cities.getPosition()] = cities.getString(0);
            names[cities.getPosition()] = cities.getString(1);
        }
        cities.close();
        databaseHelper.close();
        // The preference keyed "city" is declared in the preferences resource, and the id picked
        // here is what it stores.
        ListPreference cityPreference = (ListPreference) findPreference("city");
        cityPreference.setEntries(names);
        cityPreference.setEntryValues(ids);
    }
}

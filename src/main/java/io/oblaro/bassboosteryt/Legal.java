/*
 * Shows the legal layout in an activity with a toolbar whose up arrow closes it; the theme
 * preference is parsed into themePref before the activity is created.
 */
package io.oblaro.bassboosteryt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class Legal extends AppCompatActivity {

    private Toolbar toolbar;

    private int themePref;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        Context appContext = this.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Same key and "-1" default as the knob view reads; the stored value must parse as an
        // integer.
        String themeValue = prefs.getString("teme_preference", "-1");
        themePref = Integer.parseInt(themeValue);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal);

        // Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The action bar setup is skipped if the layout has no toolbar view.
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Get id of the selected item
        int id = item.getItemId();
        boolean result = false;
        // Only the up arrow is handled; other items return false so they are not consumed here.
        switch (id) {
            case android.R.id.home:
                finish();
                result = true;
                break;
        }
        return result;
    }
}

/*
 * Settings screen built on PreferenceActivity from the preferences XML, inside a layout that also
 * holds an ad banner and a toolbar. onCreate loads the ad or, when AppSettings.adsDisabled is set,
 * hides the banner and shrinks the top bar. It also stores a new change listener in AppSettings.
 * That listener is registered on the default shared preferences in onResume and unregistered in
 * onPause and onDestroy. onPostCreate puts the toolbar above the list, and onResume reports a
 * screen view when analytics are on.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.oblaro.bassboosteryt.config.AppSettings;

public class Preferences extends PreferenceActivity {
    private SharedPreferences sharedPrefs = null;
    private Tracker analyticsTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.prefs);

        AdView adView = (AdView) findViewById(R.id.dolphinbanner);

        // The listed test devices receive test ads rather than live ones.
        if (!AppSettings.adsDisabled) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("2312715064D24258E14362644B000735")
                    .addTestDevice("B40A503B4FF35711688B9AE5DA1C0A38")
                    .build();

            adView.loadAd(adRequest);
        } else {
            // INVISIBLE keeps the banner's space, so the top control bar is also reduced to 1 by 1
            // px to reclaim it.
            findViewById(R.id.dolphinbanner).setVisibility(View.INVISIBLE);
            View topControl = findViewById(R.id.top_control_bar);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, 1);
            topControl.setLayoutParams(params);
        }

        // Registration and removal both read this AppSettings field, so each acts on whichever
        // listener the field holds at that moment.
        AppSettings.preferencesListener = new PreferencesChangeListener(this);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (AppSettings.analyticsEnabled) {
            // The tracker is fetched only when analytics are enabled; onResume checks the same
            // flag before using it.
            analyticsTracker = MusicVolumeEQApp.getInstance().getTracker();
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        final View view = super.onCreateView(name, context, attrs);

        // A view from the base factory wins; returning null at the end lets the inflater build the
        // framework widget itself.
        if (view != null) {
            return view;
        }

        // Tinted AppCompat widgets for pre-Lollipop devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switch (name) {
                case "EditText":
                    return new AppCompatEditText(this, attrs);
                case "Spinner":
                    return new AppCompatSpinner(this, attrs);
                case "CheckBox":
                    return new AppCompatCheckBox(this, attrs);
                case "RadioButton":
                    return new AppCompatRadioButton(this, attrs);
                case "CheckedTextView":
                    return new AppCompatCheckedTextView(this, attrs);
                default:
                    break;
            }
        }

        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        sharedPrefs.unregisterOnSharedPreferenceChangeListener(AppSettings.preferencesListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        sharedPrefs.unregisterOnSharedPreferenceChangeListener(AppSettings.preferencesListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Toolbar bar;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Layout that holds the preference list
            final LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            root.addView(bar, 0); // insert at top
        } else {
            // Before ICS the toolbar is inflated against the list but never added, so only its
            // listener is set.
            ViewGroup content = (ViewGroup) findViewById(android.R.id.list);
            bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, content, false);
        }

        // Navigation clicks go to PreferencesCloseListener, which is given this activity.
        bar.setNavigationOnClickListener(new PreferencesCloseListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so preference changes are delivered only while
        // the screen is in the foreground.
        sharedPrefs.registerOnSharedPreferenceChangeListener(AppSettings.preferencesListener);

        if (AppSettings.analyticsEnabled) {
            analyticsTracker.setScreenName(null); // Set screenName to null before re-sending
            analyticsTracker.setScreenName("Preferences");
            // A screen view is sent on every resume, so returning from another screen counts
            // again.
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}

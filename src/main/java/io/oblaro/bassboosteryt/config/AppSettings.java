/*
 * Holds process-wide static state: the class cannot be instantiated, every field is static and
 * mutable, and values start at Java defaults (false, 0, null) until a screen or service writes
 * them. Screens read the fields directly, so each value is only as current as its last writer.
 */
package io.oblaro.bassboosteryt.config;

import android.content.SharedPreferences;

import io.oblaro.bassboosteryt.R;

/**
 * Values shared between the screens and services for the life of the process. Start fills most of
 * them on every launch.
 */
public final class AppSettings {
    /** Set by Start from the prefsLicenca/Licenca purchase flag; a licensed user sees no ads. */
    public static boolean adsDisabled;
    /** checkboxFlurry, read by Start. */
    public static boolean analyticsEnabled;
    /** Full-screen (true) or bottom-bar mode, from checkboxMode. */
    public static boolean fullMode;
    /** The band track in px of the current mode, set by Start. */
    public static int barHeight;
    /** The band slider track in px of the service's band math, set by MusicVolumeEQ. */
    public static int sliderHeight;
    /** F14View's track in px in the current orientation. */
    public static int trackHeightPx;
    /** The view slider_expand shows: 0 or -1, restored from prefsMPArt/prefsArtInt. */
    public static int visualizerMode;
    public static int loudnessValue;
    /** Set by Start from the launch counter. */
    public static boolean showInterstitial;
    /**
     * Set by Start for one launch; slider and slider_full each clear it when they show the rate
     * dialog, so it is shown once.
     */
    public static boolean showRatePrompt;
    public static boolean headsetDetectionDisabled;
    public static boolean headsetPlugged;
    /** slider_expand's listener. */
    public static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /** Preferences' listener. */
    public static SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;
    /** One icon per row of slider_full.drawerItems. */
    public static int[] drawerIcons = {R.drawable.drawer_eq, R.drawable.drawer_settings,
            R.drawable.drawer_share, R.drawable.drawer_rate, R.drawable.drawer_about};

    /**
     * Private, so the class serves only as a holder of static fields.
     */
    private AppSettings() {
    }
}

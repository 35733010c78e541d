/*
 * Closes the Preferences activity when the teme_preference, checkboxMode or lang_preference key
 * changes; other keys are ignored.
 */
package io.oblaro.bassboosteryt;

import android.content.SharedPreferences;

final class PreferencesChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final Preferences preferences;

    PreferencesChangeListener(final Preferences preferences) {
        super();
        this.preferences = preferences;
    }

    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // The three checks are independent, but a key can match only one of them, so finish runs
        // at most once per change.
        if (key.equals("teme_preference")) {
            this.preferences.finish();
        }
        if (key.equals("checkboxMode")) {
            this.preferences.finish();
        }
        if (key.equals("lang_preference")) {
            this.preferences.finish();
        }
    }
}

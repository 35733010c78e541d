/*
 * Click handler that finishes the Preferences activity it was given, whichever view was clicked.
 */
package io.oblaro.bassboosteryt;

import android.view.View;

final class PreferencesCloseListener implements View.OnClickListener {
    final Preferences preferences;

    PreferencesCloseListener(final Preferences preferences) {
        super();
        this.preferences = preferences;
    }

    public final void onClick(final View view) {
        this.preferences.finish();
    }
}

/*
 * Dialog button handler that writes the current AppSettings.loudnessValue to the prefsLoudness
 * preferences under prefsLoudnessValue, the key LoudnessSeekListener also uses, then dismisses the
 * dialog.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import io.oblaro.bassboosteryt.config.AppSettings;

final class SaveLoudnessClickListener implements DialogInterface.OnClickListener
{
    final EQ eq;
    final Context context;
    
    SaveLoudnessClickListener(final EQ eqActivity, final Context context) {
        this.eq = eqActivity;
        this.context = context;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final SharedPreferences prefs = this.context.getSharedPreferences("prefsLoudness", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("prefsLoudnessValue", AppSettings.loudnessValue);
        // apply queues the write on disk without blocking the click.
        editor.apply();
        dialog.dismiss();
    }
}

package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import io.oblaro.bassboosteryt.config.AppSettings;

final class SaveLoudnessClickListener implements DialogInterface.OnClickListener
{
    final EQ eq;
    final Context context;
    
    SaveLoudnessClickListener(final EQ eqActivity, final Context Context) {
        this.eq = eqActivity;
        this.context = Context;
    }
    
    /**
     * Uses the same preferences file and key as LoudnessSeekListener; apply() writes
     * asynchronously.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final SharedPreferences nya = this.context.getSharedPreferences("prefsLoudness", Context.MODE_PRIVATE);
        final SharedPreferences.Editor nyash = nya.edit();
        nyash.putInt("prefsLoudnessValue", AppSettings.loudnessValue);
        nyash.apply();
        dialog.dismiss();
    }
}

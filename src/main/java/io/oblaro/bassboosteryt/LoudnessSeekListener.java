/*
 * Ties the loudness seek bar to the bound service. Each progress change is mirrored into
 * AppSettings.loudnessValue. Zero releases the loudness effect; any other value starts it and sets
 * its gain to the progress. The value is saved to preferences when the drag ends.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import io.oblaro.bassboosteryt.config.AppSettings;

final class LoudnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final EQ eq;
    final Context context;
    
    LoudnessSeekListener(final EQ eqActivity, final Context context) {
        this.eq = eqActivity;
        this.context = context;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        AppSettings.loudnessValue = progress;
        if (progress == 0) {
            AppSettings.loudnessValue = 0;
            // musicService is filled in by BassServiceConnection, so the service must be bound
            // before the bar is moved.
            this.eq.musicService.releaseLoudness();
        }
        else {
            this.eq.musicService.startLoudness();
            this.eq.musicService.setLoudnessGain(AppSettings.loudnessValue);
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // Saving only when the touch ends writes preferences once per drag, not once per step. The
        // key matches the one SaveLoudnessClickListener writes.
        final SharedPreferences prefs = this.context.getSharedPreferences("prefsLoudness", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("prefsLoudnessValue", AppSettings.loudnessValue);
        editor.apply();
        // The effect state is applied again from the final value, so a drag that ends at 0 leaves
        // loudness released.
        if (AppSettings.loudnessValue == 0) {
            this.eq.musicService.releaseLoudness();
        }
        else {
            this.eq.musicService.startLoudness();
        }
    }
}

/*
 * Reacts to every preference change that reaches the slider activity. When checkboxLock changes,
 * the stored lock is on and the service is running, the a16 toast is shown. For any key, it then
 * sends MusicVolumeEQ a start command and clears MusicVolumeEQ.active if the service is running.
 * Finally it re-reads checkboxAuto into autoStartEnabled.
 */
package io.oblaro.bassboosteryt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

/**
 * A change to checkboxMode or teme_preference restarts Start with CLEAR_TOP and NEW_TASK.
 */
final class SliderPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final slider owner;

    SliderPrefsListener(final slider owner) {
        super();
        this.owner = owner;
    }

    public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if (key.equals("checkboxMode")) {
            this.owner.finish();
            final Intent intent = new Intent(this.owner, Start.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.owner.startActivity(intent);
        }
        if (key.equals("teme_preference")) {
            Log.v("teme_preference", "teme_preference");
            this.owner.finish();
            final Intent restartIntent = new Intent(this.owner, Start.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.owner.startActivity(restartIntent);
        }
        // The stored value is read with default false, so turning the lock off shows no toast.
        if (key.equals("checkboxLock") && this.owner.isServiceRunning() && PreferenceManager.getDefaultSharedPreferences(this.owner.getBaseContext()).getBoolean("checkboxLock", false)) {
            Toast.makeText(this.owner, this.owner.getString(R.string.a16), Toast.LENGTH_SHORT).show();
        }
        // This runs for every key, including the mode and theme changes handled above, so each of
        // them also sends the service a start command.
        final Intent serviceIntent = new Intent(this.owner, MusicVolumeEQ.class);
        this.owner.startService(serviceIntent);
        if (this.owner.isServiceRunning()) {
            // Clearing active stops VolumeEnforcer until the start command re-arms the lock.
            MusicVolumeEQ.active = false;
        }
        // checkboxAuto defaults to true, the same default HeadsetReceiver uses for this key.
        this.owner.autoStartEnabled = PreferenceManager.getDefaultSharedPreferences(this.owner.getBaseContext()).getBoolean("checkboxAuto", true);
    }
}

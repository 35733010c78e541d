/*
 * Reacts to every preference change: the mode and theme keys restart the app at Start, the lock
 * key may show a notice, and every change then starts MusicVolumeEQ and reloads autoStop.
 */
package io.oblaro.bassboosteryt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;

/**
 * Obserwuje zmiany ustawień i reaguje na nie.
 */
final class SettingsChangeListener
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    final slider_expand activity;

    SettingsChangeListener(slider_expand activity) {
        this.activity = activity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                String key) {
        // Both restart branches finish this activity and launch Start with CLEAR_TOP and NEW_TASK;
        // the steps after them still run on the finishing activity.
        if (key.equals("checkboxMode")) {
            activity.finish();
            Intent restartIntent = new Intent(activity, Start.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(restartIntent);

        }

        if (key.equals("teme_preference")) {
            activity.finish();
            Intent restartIntent = new Intent(activity, Start.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(restartIntent);
        }

        if (key.equals("checkboxLock")) {
            if (activity.isMusicServiceRunning()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
                boolean lockEnabled = prefs.getBoolean("checkboxLock",
                        false);

                // The notice appears only while the service runs and the lock has just been turned
                // on.
                if (lockEnabled) {
                    Snackbar.make(activity.findViewById(R.id.container),
                            activity.getString(R.string.a16), Snackbar.LENGTH_LONG).show();
                }
            }
        }

        // This runs for every key, and active is cleared only when the check below finds the
        // service running.
        activity.startService(
                new Intent(activity, MusicVolumeEQ.class)
        );

        if (activity.isMusicServiceRunning()) {
            MusicVolumeEQ.active = false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        // autoStop defaults to true when the key was never stored.
        activity.autoStop = prefs.getBoolean("checkboxAuto",
                true);
    }
}

/*
 * Starts or stops the MusicVolumeEQ service in response to headset plug broadcasts, using the
 * MusicEQ_tiny instance as the context. Each broadcast first re-reads checkboxAuto into
 * monitorHeadset. Nothing more happens if AppSettings disables headset detection, if monitoring is
 * off, or if the action is not ACTION_HEADSET_PLUG.
 */
package io.oblaro.bassboosteryt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.oblaro.bassboosteryt.config.AppSettings;

final class HeadsetReceiver extends BroadcastReceiver {
    final MusicEQ_tiny equalizer;

    HeadsetReceiver(final MusicEQ_tiny equalizer) {
        this.equalizer = equalizer;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // checkboxAuto as it is at the moment of the plug.
        this.equalizer.monitorHeadset = this.equalizer.prefs.getBoolean("checkboxAuto", true);
        if (!AppSettings.headsetDetectionDisabled && this.equalizer.monitorHeadset && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // A missing state extra becomes -1, which matches neither case.
            switch (intent.getIntExtra("state", -1)) {
                case 0: {
                    Log.d("Headset is unplugged", "Headset is unplugged");
                    AppSettings.headsetPlugged = false;
                    // Unplugging always clears headsetPlugged. Only when the service is running
                    // does it get a start command carrying STOP=true.
                    if (MusicEQ_tiny.isVolumeEqRunning(this.equalizer)) {
                        final Intent stopIntent = new Intent(this.equalizer, MusicVolumeEQ.class);
                        stopIntent.putExtra("STOP", true);
                        this.equalizer.startService(stopIntent);
                        return;
                    }
                    break;
                }
                case 1: {
                    Log.d("Headset is plugged", "Headset is plugged");
                    // If the service is already running or the headset is already flagged as
                    // plugged, only the flag is set. Otherwise the service is started and
                    // headsetPlugged keeps its current value.
                    if (MusicEQ_tiny.isVolumeEqRunning(this.equalizer) || AppSettings.headsetPlugged) {
                        AppSettings.headsetPlugged = true;
                        return;
                    }
                    final Intent startIntent = new Intent(this.equalizer, MusicVolumeEQ.class);
                    this.equalizer.startService(startIntent);
                    break;
                }
            }
        }
    }
}

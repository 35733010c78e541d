package io.oblaro.bassboosteryt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class slider_expand$MusicEqServiceReceiver
extends BroadcastReceiver {
    final slider_expand activity;

    public slider_expand$MusicEqServiceReceiver(slider_expand activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Only the value "true" marks music as stopped; any other value clears the flag.
            if (intent.getStringExtra("io.oblaro.bassboosteryt.MusicVolumeEQ.UNBIND").equals("true")) {
                this.activity.musicStopped = true;
            } else {
                this.activity.musicStopped = false;
            }
            // Unbinding happens only while bound and stopped, and the bound flag is cleared even
            // when no service reference was held.
            if (this.activity.serviceBound && this.activity.musicStopped) {
                try {
                    if (this.activity.musicService != null) {
                        this.activity.unbindService(this.activity.musicConnection);
                    }
                    this.activity.serviceBound = false;
                }
                catch (Exception e) {}
            }
        }
    }
}

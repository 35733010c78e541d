package io.oblaro.bassboosteryt;

import android.media.AudioManager;
import android.widget.Toast;

/**
 * Keeps the music stream (3 is STREAM_MUSIC) at savedVolume while MusicVolumeEQ.active is set,
 * checking once per second.
 */
final class VolumeEnforcer implements Runnable {
    final MusicVolumeEQ owner;

    VolumeEnforcer(final MusicVolumeEQ musicVolumeEQ) {
        super();
        this.owner = musicVolumeEQ;
    }

    @Override
    public final void run() {
        if (MusicVolumeEQ.active) {
            this.owner.audioManager = (AudioManager)this.owner.getSystemService("audio");
            if (this.owner.audioManager.getStreamVolume(3) != MusicVolumeEQ.savedVolume) {
                this.owner.audioManager.setStreamVolume(3, MusicVolumeEQ.savedVolume, 0);
                Toast.makeText(this.owner, this.owner.getString(R.string.a16), 0).show();
            }
        }
        // Rescheduled whether or not active is set, so the check keeps polling every second.
        this.owner.handler.postDelayed(this.owner.lockRunnable, 1000L);
    }
}

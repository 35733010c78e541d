/*
 * The run method re-posts owner.lockRunnable through owner.handler every 1000 ms, whether or not
 * active is set. When active is set and the music stream differs from savedVolume, the volume is
 * set back with no UI flags and the a16 toast is shown.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

/**
 * Keeps the music stream at savedVolume while MusicVolumeEQ.active is set,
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
            this.owner.audioManager = (AudioManager)this.owner.getSystemService(Context.AUDIO_SERVICE);
            if (this.owner.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != MusicVolumeEQ.savedVolume) {
                this.owner.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MusicVolumeEQ.savedVolume, 0);
                Toast.makeText(this.owner, this.owner.getString(R.string.a16), Toast.LENGTH_SHORT).show();
            }
        }
        this.owner.handler.postDelayed(this.owner.lockRunnable, 1000L);
    }
}

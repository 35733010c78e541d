/*
 * Re-reads the music volume and, when the auto setting allows, starts or stops the effects service
 * to match it. Every step writes its result into fields of the shared MusicEQ_tiny, and
 * followVolume acts on those fields.
 */
package io.oblaro.bassboosteryt;

import android.media.AudioManager;

/**
 * The watcher's volume check. With checkboxAuto on, a music volume of 0 sends a running
 * MusicVolumeEQ the STOP extra, and a volume above 0 starts it when it is not running.
 */
final class VolumeUpdateTask implements Runnable {

    final MusicEQ_tiny service;

    VolumeUpdateTask(final MusicEQ_tiny service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // The settings observer may fire before onStartCommand has fetched the audio manager.
        if (this.service.audioManager == null) {
            return;
        }
        // Read afresh on every run, so turning checkboxAuto off takes effect at the next settings
        // change.
        this.service.monitorHeadset = this.service.prefs.getBoolean("checkboxAuto", true);
        if (!this.service.monitorHeadset) {
            return;
        }
        this.service.lastVolume = this.service.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Only an exact 0 counts as muted.
        this.service.muted = this.service.lastVolume == 0;
        this.service.running = MusicEQ_tiny.isVolumeEqRunning(this.service);
        MusicEQ_tiny.followVolume(this.service, this.service.muted, this.service.running);
    }
}

/*
 * Runs VolumeUpdateTask synchronously on each change notification, which arrives on the handler
 * given to the constructor; selfChange is passed up but otherwise ignored.
 */
package io.oblaro.bassboosteryt;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Hears every change under Settings.System, where the volume settings live, and runs the
 * watcher's volume check.
 */
final class SettingsObserver extends ContentObserver {

    final MusicEQ_tiny service;

    SettingsObserver(final MusicEQ_tiny service, final Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public final void onChange(final boolean selfChange) {
        super.onChange(selfChange);
        new VolumeUpdateTask(this.service).run();
    }
}

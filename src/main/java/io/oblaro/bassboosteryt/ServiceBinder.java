/*
 * Binder that holds the MusicVolumeEQ service it was created with.
 */
package io.oblaro.bassboosteryt;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    final MusicVolumeEQ service;

    public ServiceBinder(final MusicVolumeEQ service) {
        super();
        this.service = service;
    }
}

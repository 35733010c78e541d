/*
 * On binding, stores the service on the activity, marks it bound and saves the music stream volume
 * in MusicVolumeEQ.savedVolume; 100 ms later SliderInitTask calls toggleView, after these fields
 * are set.
 */
package io.oblaro.bassboosteryt;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;

/**
 * Obserwuje połączenie usługi muzycznej.
 */
final class MusicServiceConnection implements ServiceConnection {

    final slider_expand activity;

    MusicServiceConnection(slider_expand activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.musicService = binder.service; // get a reference to the service
        activity.serviceBound = true;

        if (activity.serviceBound) {
            activity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            MusicVolumeEQ.savedVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        new Handler().postDelayed(new SliderInitTask(activity), 100);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared, so CleanupTask, which checks it first, will then skip
        // unbinding.
        activity.serviceBound = false;
    }
}

/*
 * Binds the equalizer service to the owner activity. On connect it stores the binder's service on
 * the owner and marks it bound, reads the current music volume into a static on MusicVolumeEQ, and
 * loads the three effect switches from private preferences into MusicVolumeEQ's statics. It then
 * checks the matching toggles on screen. On disconnect it only clears the bound flag.
 */
package io.oblaro.bassboosteryt;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final slider_full owner;

	AudioServiceConnection(slider_full owner) {
		this.owner = owner;
	}

	@Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast needs the service to return a ServiceBinder; any other binder type throws
		// ClassCastException here.
		ServiceBinder binder = (ServiceBinder)service;
        owner.eqService = binder.service;
        owner.serviceBound = true;

        if (owner.serviceBound) {
        	owner.audioManager = (AudioManager) owner.getSystemService(Context.AUDIO_SERVICE);
        	// savedVolume is static, so it holds the music volume as it was at bind time.
        	MusicVolumeEQ.savedVolume = owner.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
 
    	// Each effect defaults to on when its key is absent.
    	SharedPreferences prefsEQON = owner.getSharedPreferences("prefsEQOn", Context.MODE_PRIVATE);
    	MusicVolumeEQ.eqEnabled = prefsEQON.getBoolean("prefsEQOn1", true);
    	MusicVolumeEQ.bassEnabled = prefsEQON.getBoolean("prefsBASSOn1", true);
    	MusicVolumeEQ.virtEnabled = prefsEQON.getBoolean("prefsVIRTOn1", true);

        // The toggles are set only after the flags are loaded, so the switches show the stored
        // states.
        if (owner.serviceBound) {
        	if(MusicVolumeEQ.eqEnabled) owner.eqToggle.setChecked(true);
        	else owner.eqToggle.setChecked(false);
        	if(MusicVolumeEQ.bassEnabled) owner.bassToggle.setChecked(true);
        	else owner.bassToggle.setChecked(false);    	
        	if(MusicVolumeEQ.virtEnabled) owner.virtualizerToggle.setChecked(true);
        	else owner.virtualizerToggle.setChecked(false);
        	
        }
	}
	
	@Override
    public final void onServiceDisconnected(ComponentName name) {
		owner.serviceBound = false;
	}
}

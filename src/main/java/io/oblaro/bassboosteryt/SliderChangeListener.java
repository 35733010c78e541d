package io.oblaro.bassboosteryt;

import android.media.AudioManager;

/**
 * Maps the slider value to a stream volume by integer division.
 */
final class SliderChangeListener implements SliderValueListener {

	final slider_full owner;

	SliderChangeListener(slider_full owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onValueChanged(F14View_slider libSettings, int value) {
		
		if (libSettings != null)
		{
			// Example: value 600 with barHeightPx 40 gives volume 15.
			owner.captureRate = value / owner.barHeightPx;

			// Flags 0 set the volume without the system volume UI. The app shows its own level.
			owner.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, owner.captureRate, 0);
			
			owner.showVolumeLevel(owner.captureRate);		
		}

	}

}

/*
 * Turns a slider position into a music volume step, sets the music stream to it and shows the
 * level on the owner screen.
 */
package io.oblaro.bassboosteryt;

import android.media.AudioManager;

final class SliderChangeListener implements SliderValueListener {

	final slider_full owner;

	SliderChangeListener(slider_full owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onValueChanged(F14View_slider libSettings, int value) {
		
		if (libSettings != null)
		{
			// Example: value 600 with pxPerVolumeStep 40 gives volume 15.
			owner.sliderVolume = value / owner.pxPerVolumeStep;

			// Flag 0 asks AudioManager to show no system volume UI.
			owner.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, owner.sliderVolume, 0);
			
			owner.showVolumeLevel(owner.sliderVolume);		
		}

	}

}

/*
 * Ends a volume drag: clears the volume-visible flag, rereads the music stream volume and shows
 * that level on the host.
 */
package io.oblaro.bassboosteryt;

import android.media.AudioManager;

final class DelayedVolumeReset implements Runnable {

	final VolumeDragView view;
	
	DelayedVolumeReset(VolumeDragView view) {
		this.view = view;
	}	
		
	@Override
	public final void run() {
		view.host.volumeVisible = false;
		view.host.currentVolume = view.host.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		view.host.showVolume(view.host.currentVolume);
	}
}

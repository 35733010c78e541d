/*
 * Tears down audio capture for the owner: stops the spectrum redraw, stops and releases the
 * visualizer and clears the reference, then unbinds the equalizer service if bound, swallowing
 * failures.
 */
package io.oblaro.bassboosteryt;

final class ReleaseAudioTask implements Runnable {
	
	final slider_full owner;

	ReleaseAudioTask(slider_full owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {

		try {
			owner.spectrumView.stopRedraw();
		} catch (Exception e) {
		}

		owner.stopVisualizer();

		if (owner.visualizer != null) {
			if(owner.visualizer.getEnabled()) owner.visualizer.setEnabled(false);
			owner.visualizer.release();
			owner.visualizer = null;
		}
		
		if (owner.serviceBound) {
			try {
				if (owner.eqService != null) owner.unbindService(owner.serviceConnection);
				owner.serviceBound = false;

			} catch (Exception e) {}
		}
	}
}

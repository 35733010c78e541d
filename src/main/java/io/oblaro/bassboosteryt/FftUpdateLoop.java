/*
 * Reads the visualizer's FFT into fftBytes and starts a background copy into fft. It posts
 * owner.refreshTask after 20 ms, including when there is no visualizer or the read throws.
 */
package io.oblaro.bassboosteryt;

final class FftUpdateLoop implements Runnable {

	final slider_full owner;

	FftUpdateLoop(slider_full owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {

		if (owner.visualizer != null) {	

			try {
				owner.visualizer.getFft(owner.fftBytes);

				if (owner.fftBytes == null)
					return;
				new FftCopyTask(owner).execute();
			} catch (Exception e) {
			}
		}

		owner.refreshHandler.postDelayed(owner.refreshTask, 20L);
	}
}

/*
 * Invalidates the equalizer view and posts itself again on the host's delay handler every 20 ms
 * until removed.
 */
package io.oblaro.bassboosteryt;

final class PaintRedrawLoop implements Runnable {

	final EqualizerPaintView view;
	
	PaintRedrawLoop(EqualizerPaintView view) {
		this.view = view;
	}	
		
	@Override
	public final void run() {
		view.invalidate();
		view.host.delayHandler.postDelayed(this, 20);
	}
}

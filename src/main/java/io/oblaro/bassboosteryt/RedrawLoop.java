/*
 * Invalidates the volume drag view and posts itself again every 20 ms on the host's delay handler.
 */
package io.oblaro.bassboosteryt;

final class RedrawLoop implements Runnable {

	final VolumeDragView view;
	
	RedrawLoop(VolumeDragView view) {
		this.view = view;
	}	
		
	@Override
	public final void run() {
		view.invalidate();
		view.host.delayHandler.postDelayed(this, 20);
	}
}

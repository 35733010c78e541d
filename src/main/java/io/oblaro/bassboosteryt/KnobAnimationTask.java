/*
 * Runnable that sets the given F910View's animating flag to false when it runs.
 */
package io.oblaro.bassboosteryt;

/**
 * Ends the 500 ms in which the knob redraws after restorePosition.
 */
final class KnobAnimationTask implements Runnable {

	final F910View view;

	KnobAnimationTask(F910View view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.animating = false;
	}
}

/*
 * Runnable that sets the F910View's animating flag back to false each time it runs.
 */
package io.oblaro.bassboosteryt;

/**
 * Ends the 500 ms in which the knob keeps redrawing after the finger lifts.
 */
final class KnobResetTask implements Runnable {

	final F910View view;

	KnobResetTask(F910View view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.animating = false;
	}
}

/*
 * Passes each scroll distance dy from KnobScrollListener straight to the knob's moveBy, with no
 * label update.
 */
package io.oblaro.bassboosteryt;

/**
 * Moves the F14View's knob on vertical scrolls.
 */
final class F14ViewGestureListener extends KnobScrollListener {

	F14View view;

	F14ViewGestureListener(F14View view) {
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.moveBy(dy);
	}
}

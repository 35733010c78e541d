/*
 * Passes each scroll distance dy from KnobScrollListener to the knob's moveBy, then calls the knob
 * class's static updatePresetLabel.
 */
package io.oblaro.bassboosteryt;

/**
 * Moves the F14View_c's knob on vertical scrolls.
 */
final class F14ViewCGestureListener extends KnobScrollListener {

	F14View_c view;

	F14ViewCGestureListener(F14View_c view) {
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.moveBy(dy);
		// Moved by hand: the preset label turns a55.
		F14View_c.updatePresetLabel();
	}
}

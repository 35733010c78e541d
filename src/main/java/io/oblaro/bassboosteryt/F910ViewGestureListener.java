/*
 * Passes each scroll distance dy from KnobScrollListener to the knob's moveBy, then calls the knob
 * class's static updatePresetLabel.
 */
package io.oblaro.bassboosteryt;

/**
 * Moves the F910View's knob on vertical scrolls.
 */
final class F910ViewGestureListener extends KnobScrollListener {

	F910View view;

	F910ViewGestureListener(F910View view) {
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.moveBy(dy);
		// Moved by hand: the preset label turns a55.
		F910View.updatePresetLabel();
	}
}

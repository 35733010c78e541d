/*
 * Passes each scroll distance dy from KnobScrollListener to the knob's moveBy, then calls the knob
 * class's static updatePresetLabel.
 */
package io.oblaro.bassboosteryt;

/**
 * Moves the F60View's knob on vertical scrolls.
 */
final class F60ViewGestureListener extends KnobScrollListener {

	F60View view;

	F60ViewGestureListener(F60View view) {
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.moveBy(dy);
		// Moved by hand: the preset label turns a55.
		F60View.updatePresetLabel();
	}
}

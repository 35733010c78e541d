/*
 * Passes each scroll distance dy from KnobScrollListener to the knob's moveBy, then calls the knob
 * class's static updatePresetLabel.
 */
package io.oblaro.bassboosteryt;

/**
 * Moves the F230View's knob on vertical scrolls.
 */
final class F230ViewGestureListener extends KnobScrollListener {

	F230View view;

	F230ViewGestureListener(F230View view) {
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.moveBy(dy);
		// Moved by hand: the preset label turns a55.
		F230View.updatePresetLabel();
	}
}

/*
 * Passes each scroll distance dy from KnobScrollListener to the knob's moveBy, then calls the knob
 * class's static updatePresetLabel.
 */
package io.oblaro.bassboosteryt;

/**
 * Moves the F3View's knob on vertical scrolls.
 */
final class F3ViewGestureListener extends KnobScrollListener {

	F3View view;

	F3ViewGestureListener(F3View view) {
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.moveBy(dy);
		// Moved by hand: the preset label turns a55.
		F3View.updatePresetLabel();
	}
}

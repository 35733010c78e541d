package io.oblaro.bassboosteryt;

/**
 * Moves the F60View's knob on vertical scrolls.
 */
final class F60ViewGestureListener extends KnobScrollListener {

	final F60View outer;
	F60View view;

	F60ViewGestureListener(F60View outer, F60View view) {
		this.outer = outer;
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.moveBy(dy);
		// Moved by hand: the preset label turns a55.
		F60View.updatePresetLabel();
	}
}

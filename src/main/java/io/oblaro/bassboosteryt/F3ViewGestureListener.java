package io.oblaro.bassboosteryt;

/**
 * Moves the F3View's knob on vertical scrolls.
 */
final class F3ViewGestureListener extends KnobScrollListener {

	final F3View outer;
	F3View view;

	F3ViewGestureListener(F3View outer, F3View view) {
		this.outer = outer;
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.moveBy(dy);
		// Moved by hand: the preset label turns a55.
		F3View.updatePresetLabel();
	}
}

package io.oblaro.bassboosteryt;

/**
 * Moves the F910View's knob on vertical scrolls.
 */
final class KnobGestureListener2 extends KnobScrollListener {

	F910View view;

	KnobGestureListener2(F910View view) {
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.scrollBy(dy);
		// Moved by hand: the preset label turns a55.
		F910View.resetEqualizer();
	}
}

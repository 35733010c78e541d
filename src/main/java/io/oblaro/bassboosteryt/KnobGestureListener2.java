package io.oblaro.bassboosteryt;

/**
 * Moves the F910View's knob on vertical scrolls.
 */
final class KnobGestureListener2 extends KnobScrollListener {

	final F910View outer;
	F910View view;

	KnobGestureListener2(F910View outer, F910View view) {
		this.outer = outer;
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.scrollBy(dy);
		// Moved by hand: the preset label turns a55.
		F910View.resetEqualizer();
	}
}

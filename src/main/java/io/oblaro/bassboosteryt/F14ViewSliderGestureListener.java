/*
 * Passes each scroll distance dy from KnobScrollListener straight to the slider knob's moveBy,
 * without touching any label.
 */
package io.oblaro.bassboosteryt;

/**
 * Moves the F14View_slider's knob on vertical scrolls.
 */
final class F14ViewSliderGestureListener extends KnobScrollListener {

	F14View_slider view;

	F14ViewSliderGestureListener(F14View_slider view) {
		this.view = view;
	}

	@Override
	final void move(float dy) {
		view.moveBy(dy);
	}
}

package io.oblaro.bassboosteryt;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns vertical scrolls into knob moves on the F60View. Every other gesture is ignored.
 */
final class F60ViewGestureListener implements GestureDetector.OnGestureListener {

	final F60View outer;
	F60View view;

	F60ViewGestureListener(F60View outer, F60View view) {
		this.outer = outer;
		this.view = view;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		// Lets the GestureDetector report the following moves as scrolls.
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceY is the previous Y minus the current Y, so dragging down moves the knob down.
		view.moveBy(-distanceY);
		// Moved by hand: the preset label turns a55.
		F60View.updatePresetLabel();
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}

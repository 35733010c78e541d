package io.oblaro.bassboosteryt;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns vertical scrolls into knob moves on the F14View_c. Every other gesture is ignored.
 */
final class F14ViewCGestureListener implements GestureDetector.OnGestureListener {

	final F14View_c outer;
	F14View_c view;

	F14ViewCGestureListener(F14View_c outer, F14View_c view) {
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
		F14View_c.updatePresetLabel();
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

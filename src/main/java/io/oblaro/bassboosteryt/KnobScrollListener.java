/*
 * Adapts GestureDetector callbacks for a band knob: a subclass supplies move, and only scroll
 * events reach it, as a signed vertical offset in pixels. All other gesture callbacks are final
 * and do nothing.
 */
package io.oblaro.bassboosteryt;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns vertical scrolls into knob moves. Every other gesture is ignored.
 */
abstract class KnobScrollListener implements GestureDetector.OnGestureListener {

	/** Moves the knob by dy pixels, down for positive values. */
	abstract void move(float dy);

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
		move(-distanceY);
		// This value is what GestureDetector.onTouchEvent returns for the event; the move has
		// already been applied by then.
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

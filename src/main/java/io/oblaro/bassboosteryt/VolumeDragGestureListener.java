/*
 * Routes gestures on a VolumeDragView: a vertical scroll becomes a call to its translate with the
 * signed pixel offset. The tap, double-tap, fling, press and long-press callbacks all report that
 * they did nothing.
 */
package io.oblaro.bassboosteryt;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns vertical scrolls into view translations. Every other gesture is ignored.
 */
final class VolumeDragGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener{

	/**
	 * The view that receives each scroll offset; it is set once, in the constructor.
	 */
	VolumeDragView view;
	
	public VolumeDragGestureListener(VolumeDragView view) {
		this.view = view;
	}
	
	/**
	 * ignore
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	/**
	 * ignore
	 */
	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * ignore
	 * */
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {		
		return false;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		// Returning true here is what lets the GestureDetector report the following moves as
		// scrolls.
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings are ignored, so a drag stops where the finger lifts.
		return false;
	}

	/**
	 * ignore
	 * */
	@Override
	public final void onLongPress(MotionEvent e) {}

	/**
	 * translate on scroll
	 * */
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceY is the previous Y minus the current Y, so it is negated. Dragging down then
		// moves the view down and lowers the volume.
		view.translate(-distanceY);
		// Reported as not consumed; the translation above has already been made, so this only
		// affects what GestureDetector.onTouchEvent returns.
		return false;
	}

	/**
	 * ignore
	 * */
	@Override
	public final void onShowPress(MotionEvent e) {
	}

	/**
	 * ignore
	 * */
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	

}

/*
 * Gesture callbacks for the slider screen. Every touch sets slider.touchActive, and vertical
 * scrolls move the SliderView by the drag distance. Double taps, flings and single tap-ups are
 * reported as handled but do nothing.
 */
package io.oblaro.bassboosteryt;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SliderGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{
    final slider slider;
    SliderView swipeHandler;

    public SliderGestureListener(final slider slider, final SliderView view) {
        this.slider = slider;
        this.swipeHandler = view;
    }

    public final boolean onDoubleTap(final MotionEvent motionEvent) {
        return true;
    }

    public final boolean onDoubleTapEvent(final MotionEvent motionEvent) {
        return false;
    }

    public final boolean onDown(final MotionEvent motionEvent) {
        // Sets touchActive on first touch; returning true lets the scroll events that
        // follow reach this listener.
        this.slider.touchActive = true;
        return true;
    }

    public final boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float velocityX, final float velocityY) {
        return true;
    }

    public final void onLongPress(final MotionEvent motionEvent) {
    }

    /**
     * distanceY is the previous Y minus the current Y, so negating it follows the finger. For
     * example, a 15 px drag downward gives distanceY -15 and translateBy(15).
     */
    public final boolean onScroll(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float distanceX, final float distanceY) {
        slider.touchActive = true;
        this.swipeHandler.translateBy(-distanceY);
        return true;
    }

    public final void onShowPress(final MotionEvent motionEvent) {
    }

    /**
     * Returns false, so a confirmed single tap is reported as unhandled.
     */
    public final boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
        return false;
    }

    public final boolean onSingleTapUp(final MotionEvent motionEvent) {
        return true;
    }
}

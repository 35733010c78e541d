/*
 * Turns drags on a BassView into knob rotation and bass strength. onDown records the touch angle;
 * each onScroll turns the knob by a fixed 10 toward the side the angle moved, clamps it to 0..280,
 * rotates the view's matrix and pushes the scaled level to MusicVolumeEQ. The other callbacks only
 * report whether an event is consumed.
 */
package io.oblaro.bassboosteryt;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class KnobGestureListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    final BassView view;

    public KnobGestureListener(BassView view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        float relX = event.getX() / view.getWidth();
        float relY = event.getY() / view.getHeight();
        view.lastAngle = BassView.getAngle(relX, relY);
        // A NaN angle makes onDown return false, so the press is reported as not handled.
        return !Float.isNaN(view.lastAngle);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
    }

    @Override
    public final boolean onScroll(MotionEvent e1,
                                  MotionEvent e2,
                                  float distanceX,
                                  float distanceY) {
        view.startX = e2.getX();
        view.startY = e2.getY();
        float newAngle = BassView.getAngle(e2.getX() / view.getWidth(), e2.getY() / view.getHeight());
        float revolution = view.lastAngle - newAngle;
        float multiplier = Math.signum(revolution);
        // mod counts whole steps of 22.5 in the movement (revolution 50 gives 2, -30 gives -1);
        // lastAngle only advances below when it is nonzero.
        int mod = (int) (multiplier * Math.floor(Math.abs(revolution) / 22.5f));
        // move is about 0.64 × revolution, truncated, so it is negative only at or below about
        // -1.57; smaller movement, zero included, steps the angle up.
        int move = (int) Math.toDegrees(revolution / 90);
        view.active = move < 0;

        if (!view.active) {
            view.startAngle = 10;
            view.angle += view.startAngle;
        } else {
            view.startAngle = -10;
            view.angle += view.startAngle;
        }

        if (view.angle > 280) {
            view.angle = 280;
            view.startAngle = 0;
        }

        if (view.angle < 0) {
            view.angle = 0;
            view.startAngle = 0;
        }

        view.rotationMatrix.postRotate(view.startAngle, view.viewWidth / 2.0f, view.viewHeight / 2.0f);
        // 280 × 3.5714285 ≈ 1000, so the knob range maps to bassLevel 0..1000, each step of 10
        // adding about 36.
        MusicVolumeEQ.bassLevel = (int) (float) (view.angle * 3.5714285f);
        BassView.applyBassStrength();
        view.invalidate();

        // Update the last event
        view.lastX = e2.getX();
        view.lastY = e2.getY();

        if (mod != 0) {
            view.lastAngle = newAngle;
        }

        return true;
    }

    @Override
    public final void onShowPress(MotionEvent event) {
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

}

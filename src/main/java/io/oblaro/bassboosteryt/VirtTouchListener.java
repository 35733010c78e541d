/*
 * Turns drags on a VirtView into rotation of a dial. The dial is kept in rotationDegrees within
 * 0..280 and mapped to MusicVolumeEQ.virtLevel. onDown records the starting touch angle and
 * accepts the gesture only when computeAngle returns a number. Each onScroll turns the dial 10
 * degrees in the direction of the angle change, then updates the rotation matrix, applies the
 * strength and redraws.
 */
package io.oblaro.bassboosteryt;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class VirtTouchListener implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{
    final VirtView view;

    public VirtTouchListener(final VirtView view) {
        this.view = view;
    }

    public final boolean onDoubleTap(final MotionEvent motionEvent) {
        return true;
    }

    public final boolean onDoubleTapEvent(final MotionEvent motionEvent) {
        return false;
    }

    public final boolean onDown(final MotionEvent motionEvent) {
        // Dividing by the view's size gives computeAngle fractions of the width and height. A NaN
        // angle makes onDown return false.
        final float x = motionEvent.getX() / this.view.getWidth();
        final float y = motionEvent.getY() / this.view.getHeight();
        this.view.touchAngle = VirtView.computeAngle(x, y);
        return !Float.isNaN(this.view.touchAngle);
    }

    public final boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float velocityX, final float velocityY) {
        return true;
    }

    public final void onLongPress(final MotionEvent motionEvent) {
    }

    public final boolean onScroll(MotionEvent e1, MotionEvent motionEvent, final float distanceX, final float distanceY) {
        this.view.lastAngle = motionEvent.getX();
        this.view.startAngle = motionEvent.getY();

        final float currentAngle = VirtView.computeAngle(motionEvent.getX() / this.view.getWidth(), motionEvent.getY() / this.view.getHeight());
        float angleDelta = this.view.touchAngle - currentAngle;
        // number of whole 22.5-degree steps covered since the last reference angle
        final float steps = (int)(Math.signum(angleDelta) * Math.floor(Math.abs(angleDelta) / 22.5f));
        // Only the sign of this value is used below, and zero counts as a forward turn. For
        // example, a delta of -1.0 gives -0.64 degrees, truncated to 0, so the dial turns forward;
        // a delta of -2.0 gives -1, so it turns back.
        angleDelta = (float)(int)Math.toDegrees(angleDelta / 90.0f);
        this.view.isDragging = (angleDelta<0);
        if (!this.view.isDragging)
            view.lastX=10f;
        else 
            view.lastX=-10f;
        // Every scroll event moves the dial by the same 10 degrees, however far the finger moved.
        view.rotationDegrees += view.lastX;
        // At either end stop lastX is cut to what is left, so the matrix is not rotated past the
        // 0..280 range.
        if (view.rotationDegrees>280.0){
            view.lastX-=(float)(view.rotationDegrees-280.0);
            view.rotationDegrees=280.0;
        }
        if (view.rotationDegrees<0.0){
            view.lastX-=(float)view.rotationDegrees;
            view.rotationDegrees=0.0;
         }
        view.rotationMatrix.postRotate(view.lastX, view.viewWidth/2.0f, view.viewHeight/2.0f);
        // The factor is about 1000/280. Casting to float before int lets 280 give exactly 1000 and
        // 140 give 500.
        MusicVolumeEQ.virtLevel = (int)(float)(view.rotationDegrees * 3.5714285373687744);
        VirtView.applyVirtStrength();
        view.invalidate();
        this.view.pivotX = motionEvent.getX();
        this.view.pivotY = motionEvent.getY();
        // touchAngle is moved to the new angle only after at least one whole step. Smaller moves
        // keep being measured from the older reference.
        if (steps != 0.0f) {
            this.view.touchAngle = currentAngle;
        }
        return true;
    }

    public final void onShowPress(final MotionEvent motionEvent) {
    }

    public final boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
        return false;
    }

    public final boolean onSingleTapUp(final MotionEvent motionEvent) {
        return true;
    }
}

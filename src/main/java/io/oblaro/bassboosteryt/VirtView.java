/*
 * Rotary knob view that shows a themed bitmap turned in proportion to MusicVolumeEQ.virtLevel.
 * onSizeChanged fixes the drawn size at 59.3 dp square, builds the initial rotation matrix,
 * creates the gesture detector and loads the bitmap chosen by "teme_preference". onDraw paints
 * that bitmap through the matrix. Touch events go to a GestureDetector backed by
 * VirtTouchListener. updateRotation rebuilds the matrix from the current level, redraws the view
 * and applies the strength through MusicVolumeEQ.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class VirtView extends View {
    public final static String emptyKey = null;
    float[] matrixValues = new float[9];
    float lastX;
    float touchAngle;
    float startAngle;
    float lastAngle;
    float pivotX;
    float pivotY;
    int viewHeight;
    int viewWidth;
    double rotationDegrees;
    Matrix rotationMatrix;
    boolean isDragging;
    private GestureDetector gestureDetector;
    /**
     * Levels 0 to 1000 map onto 0 to 280 degrees of knob travel.
     */
    private final float maxRotation = 280f;
    private final float maxLevel = 1000f;
    private Bitmap scaledBitmap;
    private Bitmap baseBitmap;
    private boolean initialized = false;

    public VirtView(Context context) {
        super(context);
        touchAngle = Float.NaN;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public VirtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchAngle = Float.NaN;
    }

    public VirtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchAngle = Float.NaN;
    }

    // Angle in degrees about the centre of the 0..1 scaled view: 0 at the top, ±180 at the bottom
    static float computeAngle(float x, float y) {
        // For the point (0.5, 0) this gives 0; for (1, 0.5) it gives atan2(-0.5, 0) = -90, so the
        // right half of the view has negative angles.
        return (float) Math.toDegrees(Math.atan2(0.5f - x, 0.5f - y));
    }

    public static void applyVirtStrength() {
        MusicVolumeEQ.applyVirtStrength();
    }

    public final void updateRotation() {
        rotationMatrix = new Matrix();

        // Since 1000 / 280 ≈ 3.5714285, the level is scaled to degrees plus a 5 degree offset, and
        // the final /10 * 10 leaves the float unchanged. Level 500 gives 145; level 1000 gives
        // 285, which is capped to 280.
        rotationDegrees = (double) (((MusicVolumeEQ.virtLevel / 3.5714285f) + 5f) / 10f * 10f);

        if (rotationDegrees > maxRotation) rotationDegrees = maxRotation;

        // Anything below 9 degrees snaps to 0, so level 0 (5 degrees) and any level up to 14
        // (about 8.9 degrees) show the knob at rest.
        if (rotationDegrees < 9) rotationDegrees = 0;

        // Rotates about the centre of the fixed 59.3 dp square, not about the view's measured
        // size.
        rotationMatrix.postRotate((float) rotationDegrees, viewWidth / 2f, viewHeight / 2f);
        invalidate();

        // Applies the strength through MusicVolumeEQ after each change to the matrix.
        MusicVolumeEQ.applyVirtStrength();
    }

    protected void onDraw(final Canvas canvas) {
        canvas.drawBitmap(scaledBitmap, rotationMatrix, null);
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // In the layout editor none of this setup runs.
        if (!isInEditMode()) {
            // The size comes from a fixed 59.3 dp rather than from the width and height passed in,
            // so the bitmap keeps one size whatever the layout gives.
            viewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 59.3f, getResources().getDisplayMetrics());
            viewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 59.3f, getResources().getDisplayMetrics());

            rotationMatrix = new Matrix();

            rotationDegrees = (double) (((MusicVolumeEQ.virtLevel / 3.5714285f) + 5f) / 10f * 10f);

            if (rotationDegrees > maxRotation) rotationDegrees = maxRotation;

            if (rotationDegrees < 9) rotationDegrees = 0;

            rotationMatrix.postRotate((float) rotationDegrees, viewWidth / 2f, viewHeight / 2f);

            gestureDetector = new GestureDetector(new VirtTouchListener(this));

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext().getApplicationContext());

            // The stored string is parsed as an int: "-1" picks the default bass bitmap and "0"
            // picks bass_svitla.
            switch (Integer.parseInt(prefs.getString("teme_preference", "-1"))) {
                case -1:
                    baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bass);
                    break;
                case 0:
                    baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bass_svitla);
                    break;
            }

            scaledBitmap = Bitmap.createScaledBitmap(baseBitmap, viewWidth, viewHeight, true);
        }

        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int eventaction = event.getAction();

        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        // The switch above takes no action; the gesture detector's answer decides whether the
        // event is consumed.
        return gestureDetector.onTouchEvent(event);
    }
}

/*
 * Draws a knob bitmap that slides vertically and uses a Matrix's Y translation as the knob's
 * offset. It maps that offset to MusicVolumeEQ.level910, counted up from the bottom. onSizeChanged
 * measures the knob and its travel in dips, places it from the stored level and builds the gesture
 * detector, and onDraw clamps the offset, draws and writes the level back. moveBy shifts the knob,
 * and restorePosition rebuilds the matrix from the stored level. onSizeChanged has to run before
 * moveBy, drawing or touch, since it creates the matrix, bitmap and detector.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class F910View extends View {

    public static final String LABEL = null;

    private int startOffset = 0;
    private float offsetY = 0;
    private int baseY, knobWidth, knobHeight, maxOffset;
    /**
     * Divisor from pixel offset to band level; onSizeChanged sets it to 1, so one pixel is one
     * level step.
     */
    private static int scale;
    private Bitmap knobBitmap;
    private Bitmap scaledKnob;
    private GestureDetector gestureDetector;
    private Matrix matrix;

    /**
     * Scratch array reused by onDraw to read and write the matrix without allocating on each
     * frame.
     */
    float[] matrixValues = new float[9];
    boolean animating = false;


    public F910View(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
    public F910View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public F910View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void updatePresetLabel() {
        EQ.updatePresetLabel();
    }
    /**
     * Rebuilds the matrix rather than shifting the current one, so the knob jumps straight to the
     * stored level; a KnobAnimationTask for this view is posted to run half a second later.
     */
    public final void restorePosition() {
        matrix = new Matrix();
        // Levels are counted up from the bottom, as in onSizeChanged.
        matrix.postTranslate(0, maxOffset - MusicVolumeEQ.level910);
        animating = true;
        invalidate();
        new Handler().postDelayed(
                new KnobAnimationTask(this), 500);
    }
    /**
     * Shifts the knob by dy pixels; onDraw clamps the result into 0..maxOffset, so callers need
     * not check bounds.
     */
    public final void moveBy(float dy) {
        animating = true;
        matrix.postTranslate(0, dy);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        matrix.getValues(matrixValues);
        offsetY = matrixValues[Matrix.MTRANS_Y];
        // The translation is clamped and written back into the matrix, so later moveBy calls
        // start from the edge rather than from past it.
        if (offsetY <= 0) {
            offsetY = 0;
            matrixValues[Matrix.MTRANS_Y] = offsetY;
            matrix.setValues(matrixValues);
        }
        if (offsetY >= maxOffset) {
            offsetY = maxOffset;
            matrixValues[Matrix.MTRANS_Y] = offsetY;
            matrix.setValues(matrixValues);
        }
        canvas.drawBitmap(scaledKnob, matrix, null);
        // Convert the knob offset into the band level, counted from the bottom
        MusicVolumeEQ.level910 = (((int) offsetY)/scale);
        MusicVolumeEQ.level910 = maxOffset - MusicVolumeEQ.level910;
        // The band display is refreshed only once restorePosition or moveBy has set animating.
        if (animating) MusicVolumeEQ.updateBand2Display();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!isInEditMode()) {
            scale = 1;
            // Knob size and travel are in dips, so the level range, 0..maxOffset, grows with
            // screen density.
            knobWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            knobHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57.3f, getResources().getDisplayMetrics());
            maxOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics());
            baseY = maxOffset - MusicVolumeEQ.level910;
            matrix = new Matrix();
            matrix.postTranslate(startOffset, baseY);
            gestureDetector = new GestureDetector(new F910ViewGestureListener(this));
            Context appContext = getContext().getApplicationContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            // The theme is stored as a string and parsed as an integer; 0 selects knobeq_svitla
            // and -1, the default, selects knobeq.
            String themeValue = prefs.getString("teme_preference", "-1");
            int theme = Integer.parseInt(themeValue);
            switch (theme) {
                case 0:
                    knobBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.knobeq_svitla);
                    break;
                case -1:
                    knobBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.knobeq);
                default:
                    break;
            }
            scaledKnob = Bitmap.createScaledBitmap(knobBitmap, knobWidth, knobHeight, true);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // On lift a KnobResetTask is queued for half a second later; every event, including the
        // lift, still goes to the gesture detector, whose result is returned.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            new Handler().postDelayed(
                    new KnobResetTask(this), 500);
        }
        return gestureDetector.onTouchEvent(e);
    }
}

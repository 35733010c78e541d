/*
 * Paints the activity's spectrum and level arcs as a custom view. onSizeChanged is the setup step:
 * it stores the canvas size on the activity, builds the arc rectangles for landscape or portrait
 * and the paints for themeMode, then restarts its own 20 ms redraw loop through RedrawTask and
 * reposts the activity's updateTask. Each onDraw calls the activity's updateBars, fills the
 * background, draws bandHeights and a reversed copy as two line charts, then draws mirrored arcs
 * whose sweep follows level. onDraw uses the rectangles and paints that onSizeChanged builds, so
 * it needs a size change to have happened first.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Draws the level arcs and the spectrum lines of the activity.
 */

public final class VisualizerView extends View {

    /**
     * Sweep in degrees for the level arcs, held in minLevel..250 by setLevel.
     */
    private float level;
    final slider_expand activity;
    /**
     * No method changes it, so setLevel's lower bound stays 0.
     */
    private float minLevel = 0.0f;

    /**
     * Rebuilt on each size change for the current theme: strokePaint draws the thick bottom arcs,
     * gradientPaint the thin top arcs, dashPaint every dashed ring, backgroundPaint the fill.
     */
    private Paint strokePaint;
    private Paint gradientPaint;
    private Paint dashPaint;
    private Paint backgroundPaint;

    /**
     * gridPaint draws both spectrum line charts.
     */
    private Paint gridPaint;
    private Paint gridFinePaint;

    /**
     * Segment buffers in drawLines layout, four floats (x0, y0, x1, y1) per segment, kept across
     * frames and reallocated only when too short.
     */
    private float[] reversedLines;
    private float[] rawLines;

    float offset = 0.0f;

    private float phase = 0.0f;
    /**
     * The same instance is posted and removed, which is what lets removeCallbacks find and cancel
     * it.
     */
    private Runnable redrawTask;
    private final float density = getResources().getDisplayMetrics().density;
    float radius;
    /**
     * Concentric squares rebuilt in onSizeChanged; onDraw strokes its arcs on outerRect, midRect,
     * innerRect, coreRect and highRect.
     */
    RectF outerRect;
    RectF midRect;
    RectF innerRect;
    RectF coreRect;

    RectF lowRect;
    RectF highRect;
    RectF centerRect;
    /**
     * Covers the whole view and supplies the width and height that scale the spectrum charts.
     */
    RectF fullRect;

    /**
     * The redraw task is created only here, so stopRedraw and onSizeChanged always refer to one
     * object; the activity owns the handlers and the band data read while drawing.
     */
    public VisualizerView(slider_expand activity, Context context) {
        super(context);
        redrawTask = new RedrawTask(this);
        this.activity = activity;

    }

    /**
     * Stops continuous View redraws.
     */
    public final void stopRedraw() {
        // Cancels the pending redraw on delayHandler; a later onSizeChanged with a positive height
        // starts the loop again.
        activity.delayHandler.removeCallbacks(redrawTask);
    }

    /**
     * Sets visualization power level.
     *
     * @param level clamped to the range from <code>minLevel</code> to <code>250.0f</code>
     */
    public final void setLevel(float level) {
        // E.g. 300 becomes 250 and -5 becomes 0; nothing is invalidated here, so the new value
        // shows on the next redraw.
        if (level < minLevel) {
            this.level = minLevel;
        } else if (level > 250.0f) {
            this.level = 250.0f;
        } else {
            this.level = level;
        }

    }

    @Override
    protected final void onDraw(Canvas canvas) {
        try {
            // Calls updateBars with the activity's spectrum before this frame reads bandHeights;
            // any exception is dropped so the frame still paints.
            activity.updateBars(activity.spectrum);
        } catch (Exception ignore) {

        }

        // Fills the whole canvas with the background gradient, wiping the previous frame before
        // lines and arcs go on top.
        canvas.drawPaint(backgroundPaint);

        // Without band heights only the background and arcs are drawn.
        if (activity.bandHeights != null) {
            // The levels are cloned so that reversing leaves bandHeights untouched. reversedLines
            // draws the reversed copy and rawLines the raw heights.
            activity.reversedLevels = activity.bandHeights.clone();
            slider_expand.reverseArray(activity.reversedLevels);
            // n levels make n - 1 segments, so 4n floats always suffice.
            if (reversedLines == null || reversedLines.length < activity.reversedLevels.length * 4) {
                reversedLines = new float[activity.reversedLevels.length * 4];
            }
            if (rawLines == null || rawLines.length < activity.bandHeights.length * 4) {
                rawLines = new float[activity.bandHeights.length * 4];
            }
            // Segment i runs from x = i·w/(n-1) to (i+1)·w/(n-1); e.g. n = 5 and width 400 place
            // points at 0, 100, 200, 300, 400.
            for (int i = 0; i < activity.reversedLevels.length - 1; i++) {
                reversedLines[i * 4] = fullRect.width() * i / (activity.reversedLevels.length - 1);
                // (byte)(v + 128) wraps into -128..127 and y = height + b·(height/2)/128; e.g.
                // with height 200, v = 0 gives b = -128 and y = 100, mid-height, while v = -128
                // gives b = 0 and y = 200, the bottom edge.
                reversedLines[i * 4 + 1] = fullRect.height() + (byte) (activity.reversedLevels[i] + 128)
                        * (fullRect.height() / 2) / 128;
                reversedLines[i * 4 + 2] = fullRect.width() * (i + 1) / (activity.reversedLevels.length - 1);
                reversedLines[i * 4 + 3] = fullRect.height() + (byte) (activity.reversedLevels[i + 1] + 128)
                        * (fullRect.height() / 2) / 128;

                rawLines[i * 4] = fullRect.width() * i / (activity.bandHeights.length - 1);
                rawLines[i * 4 + 1] = fullRect.height() + (byte) (activity.bandHeights[i] + 128)
                        * (fullRect.height() / 2) / 128;
                rawLines[i * 4 + 2] = fullRect.width() * (i + 1) / (activity.bandHeights.length - 1);
                rawLines[i * 4 + 3] = fullRect.height() + (byte) (activity.bandHeights[i + 1] + 128)
                        * (fullRect.height() / 2) / 128;
            }
            // Both charts use gridPaint and are drawn after the background and before the arcs, so
            // the arcs cover them.
            canvas.drawLines(reversedLines, gridPaint);
            canvas.drawLines(rawLines, gridPaint);
        }

        // Each ring is drawn as a pair: one arc sweeps level × 1.5 from 1 degree and its twin
        // sweeps the negated amount from 0, so level 100 gives sweeps of 150 and -150.
        canvas.drawArc(outerRect, 1, level * 1.5f, false, dashPaint);
        canvas.drawArc(outerRect, 0, -level * 1.5f, false, dashPaint);

        // The same pair is repeated from 180 and 181, the left side.
        canvas.drawArc(outerRect, 181, level * 1.5f, false, dashPaint);
        canvas.drawArc(outerRect, 180, -level * 1.5f, false, dashPaint);

        // Mid and high arcs start at 90 (the bottom, as Canvas angles run clockwise from the
        // right) and 270 (the top), pairing a positive and a negative sweep the same way.
        canvas.drawArc(midRect, 90, level, false, strokePaint);
        canvas.drawArc(midRect, 90, -level, false, strokePaint);

        canvas.drawArc(midRect, 270, level, false, gradientPaint);
        canvas.drawArc(midRect, 270, -level, false, gradientPaint);

        // Inner and core rings shrink the sweep to level / 2 and level / 4, e.g. 100 and 50 at
        // level 200.
        canvas.drawArc(innerRect, 1, level / 2, false, dashPaint);
        canvas.drawArc(innerRect, 0, -level / 2, false, dashPaint);

        canvas.drawArc(innerRect, 181, level / 2, false, dashPaint);
        canvas.drawArc(innerRect, 180, -level / 2, false, dashPaint);

        canvas.drawArc(coreRect, 1, level / 4, false, dashPaint);
        canvas.drawArc(coreRect, 0, -level / 4, false, dashPaint);

        canvas.drawArc(coreRect, 181, level / 4, false, dashPaint);
        canvas.drawArc(coreRect, 180, -level / 4, false, dashPaint);

        // level / 1.5 caps the high arcs at about 167 at level 250.
        canvas.drawArc(highRect, 270, level / 1.5f, false, gradientPaint);
        canvas.drawArc(highRect, 270, -level / 1.5f, false, gradientPaint);

    }

    /**
     * Reads the theme, restarts the redraw loop, rebuilds every rectangle and paint for the new
     * size and reposts updateTask; removing updateTask first and posting it at the end keeps a
     * single pending copy however often the size changes.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored value must parse as an integer; with nothing stored the default "-1" picks
        // the first case of the switch below.
        activity.themeMode = Integer.parseInt(prefs.getString("teme_preference", "-1"));

        // Zero height stops redraws; otherwise removing before posting keeps a single RedrawTask
        // loop running.
        if (h > 0) {
            activity.delayHandler.removeCallbacks(redrawTask);
            activity.delayHandler.post(redrawTask);
        } else {
            stopRedraw();
        }

        int dashLength;
        int gapLength;

        activity.handler.removeCallbacks(activity.updateTask);

        activity.canvasHeight = h;
        activity.canvasWidth = w;
        // Zero sizes are replaced with 10 so the rectangles and stroke widths below are never
        // zero.
        if (activity.canvasHeight == 0) {
            activity.canvasHeight = 10;
        }
        if (activity.canvasWidth == 0) {
            activity.canvasWidth = 10;
        }

        // radius = height / 2.5, e.g. 160 for height 400.
        radius = activity.canvasHeight / 2.5f;
        // The view's centre; in landscape centerEqualizerY is also the half-side of outerRect,
        // which is a square as tall as the view.
        float centerEqualizerX = activity.canvasWidth / 2, centerEqualizerY = activity.canvasHeight / 2;

        // Landscape squares are sized from the height; e.g. height 400 gives midRect a half-side
        // of 400/2.7 ≈ 148 and coreRect 400/1.5 ≈ 267, so coreRect reaches past the top and
        // bottom.
        if (activity.canvasWidth > activity.canvasHeight) {
            outerRect = new RectF(centerEqualizerX - centerEqualizerY, 0,
                    centerEqualizerX + centerEqualizerY, activity.canvasHeight);
            midRect = new RectF(centerEqualizerX - activity.canvasHeight / 2.7f,
                    centerEqualizerY - activity.canvasHeight / 2.7f,
                    centerEqualizerX + activity.canvasHeight / 2.7f,
                    centerEqualizerY + activity.canvasHeight / 2.7f);
            innerRect = new RectF(centerEqualizerX - activity.canvasHeight / 1.72f,
                    centerEqualizerY - activity.canvasHeight / 1.72f,
                    centerEqualizerX + activity.canvasHeight / 1.72f,
                    centerEqualizerY + activity.canvasHeight / 1.72f);
            coreRect = new RectF(centerEqualizerX - activity.canvasHeight / 1.5f,
                    centerEqualizerY - activity.canvasHeight / 1.5f,
                    centerEqualizerX + activity.canvasHeight / 1.5f,
                    centerEqualizerY + activity.canvasHeight / 1.5f);

            fullRect = new RectF(0, 0, activity.canvasWidth, activity.canvasHeight);
            highRect = new RectF(centerEqualizerX - activity.canvasHeight / 2.4f,
                    centerEqualizerY - activity.canvasHeight / 2.4f,
                    centerEqualizerX + activity.canvasHeight / 2.4f,
                    centerEqualizerY + activity.canvasHeight / 2.4f);
            lowRect = new RectF(centerEqualizerX - activity.canvasHeight / 3.0f,
                    centerEqualizerY - activity.canvasHeight / 3.0f,
                    centerEqualizerX + activity.canvasHeight / 3.0f,
                    centerEqualizerY + activity.canvasHeight / 3.0f);
            centerRect = new RectF(centerEqualizerX - activity.canvasHeight / 3.3f,
                    centerEqualizerY - activity.canvasHeight / 3.3f,
                    centerEqualizerX + activity.canvasHeight / 3.3f,
                    centerEqualizerY + activity.canvasHeight / 3.3f);
        } else {
            // Portrait squares are inset by width/k on each side with top cy - cx + width/k,
            // giving side width·(1 - 2/k); e.g. width 300 and k = 5 give a 180-wide square.
            outerRect = new RectF(activity.canvasWidth / 5, centerEqualizerY - centerEqualizerX + activity.canvasWidth / 5,
                    activity.canvasWidth - activity.canvasWidth / 5, centerEqualizerY + centerEqualizerX - activity.canvasWidth / 5);
            midRect = new RectF(activity.canvasWidth / 3.5f, centerEqualizerY - centerEqualizerX + activity.canvasWidth / 3.5f,
                    activity.canvasWidth - activity.canvasWidth / 3.5f, centerEqualizerY + centerEqualizerX - activity.canvasWidth / 3.5f);
            innerRect = new RectF(activity.canvasWidth / 7.5f, centerEqualizerY - centerEqualizerX + activity.canvasWidth / 7.5f,
                    activity.canvasWidth - activity.canvasWidth / 7.5f, centerEqualizerY + centerEqualizerX - activity.canvasWidth / 7.5f);
            coreRect = new RectF(activity.canvasWidth / 15, centerEqualizerY - centerEqualizerX + activity.canvasWidth / 15,
                    activity.canvasWidth - activity.canvasWidth / 15, centerEqualizerY + centerEqualizerX - activity.canvasWidth / 15);

            fullRect = new RectF(0, 0, activity.canvasWidth, activity.canvasHeight);
            highRect = new RectF(activity.canvasWidth / 4.0f, centerEqualizerY - centerEqualizerX + activity.canvasWidth / 4.0f,
                    activity.canvasWidth - activity.canvasWidth / 4.0f, centerEqualizerY + centerEqualizerX - activity.canvasWidth / 4.0f);
            // lowRect and centerRect keep the height-based squares in both orientations.
            lowRect = new RectF(centerEqualizerX - activity.canvasHeight / 3.0f,
                    centerEqualizerY - activity.canvasHeight / 3.0f,
                    centerEqualizerX + activity.canvasHeight / 3.0f,
                    centerEqualizerY + activity.canvasHeight / 3.0f);
            centerRect = new RectF(centerEqualizerX - activity.canvasHeight / 3.3f,
                    centerEqualizerY - activity.canvasHeight / 3.3f,
                    centerEqualizerX + activity.canvasHeight / 3.3f,
                    centerEqualizerY + activity.canvasHeight / 3.3f);
        }
        // The dash and gap lengths come from integer resources and feed every theme's
        // DashPathEffect.
        Resources r = getResources();
        dashLength = r.getInteger(R.integer.interval1);
        gapLength = r.getInteger(R.integer.interval2);

        // Cases -1 and 1 build the same blue paint set and case 0 a grey one.
        switch (activity.themeMode) {
            case -1:
                dashPaint = new Paint();
                dashPaint.setAntiAlias(true);
                dashPaint.setDither(true);
                dashPaint.setColor(Color.argb(255, 74, 138, 255));
                dashPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, gapLength}, 0));
                // Widths scale with height, or with width in portrait, e.g. height 700 in
                // landscape gives 50-wide dashes and width 360 in portrait gives 20.
                dashPaint.setStrokeWidth((float) activity.canvasHeight / 14);
                if (activity.canvasWidth < activity.canvasHeight) {
                    dashPaint.setStrokeWidth((float) activity.canvasWidth / 18);
                }
                dashPaint.setStyle(Paint.Style.STROKE);

                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setDither(true);
                strokePaint.setColor(Color.argb(255, 59, 154, 241));
                // strokePaint is the thickest at height / 10, against height / 14 for dashes and
                // height / 40 for the gradient arcs.
                strokePaint.setStrokeWidth((float) activity.canvasHeight / 10);
                if (activity.canvasWidth < activity.canvasHeight) {
                    strokePaint.setStrokeWidth((float) activity.canvasWidth / 14);
                }
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);

                gradientPaint = new Paint();
                gradientPaint.setAntiAlias(true);
                gradientPaint.setDither(true);
                gradientPaint.setColor(Color.argb(255, 39, 232, 252));
                // The gradient runs diagonally from (width/5, 0) to (width/1.9, height) and MIRROR
                // reverses it beyond that span, so colours alternate across the arcs.
                gradientPaint.setShader(new LinearGradient((float) activity.canvasWidth / 5, 0, activity.canvasWidth / 1.9f, activity.canvasHeight,
                        Color.rgb(0, 231, 255), Color.WHITE, Shader.TileMode.MIRROR));
                gradientPaint.setStrokeWidth((float) activity.canvasHeight / 40);
                if (activity.canvasWidth < activity.canvasHeight) {
                    gradientPaint.setStrokeWidth((float) activity.canvasWidth / 40);
                }
                gradientPaint.setStyle(Paint.Style.STROKE);
                gradientPaint.setStrokeJoin(Paint.Join.ROUND);
                gradientPaint.setStrokeCap(Paint.Cap.ROUND);

                backgroundPaint = new Paint();
                // The shader starts at mid-height and MIRROR reflects it above, so the top row
                // gets the same colour as the bottom.
                backgroundPaint.setShader(new LinearGradient(0, centerEqualizerY, 0, activity.canvasHeight,
                        Color.argb(255, 20, 36, 91), Color.argb(255, 1, 10, 36), Shader.TileMode.MIRROR));

                gridPaint = new Paint();
                gridPaint.setAntiAlias(true);
                gridPaint.setStyle(Paint.Style.STROKE);
                // The chart lines are thin at height / 200, e.g. 2 for height 400.
                gridPaint.setStrokeWidth((float) activity.canvasHeight / 200);
                if (activity.canvasWidth < activity.canvasHeight) {
                    gridPaint.setStrokeWidth((float) activity.canvasWidth / 200);
                }
                gridPaint.setColor(Color.argb(255, 47, 67, 136));

                gridFinePaint = new Paint();
                gridFinePaint.setAntiAlias(true);
                gridFinePaint.setStyle(Paint.Style.STROKE);
                gridFinePaint.setStrokeWidth((float) activity.canvasHeight / 1000);
                if (activity.canvasWidth < activity.canvasHeight) {
                    gridFinePaint.setStrokeWidth((float) activity.canvasWidth / 1000);
                }
                gridFinePaint.setColor(Color.argb(255, 47, 67, 136));
                break;

            case 0:
                backgroundPaint = new Paint();
                backgroundPaint.setShader(new LinearGradient(0, centerEqualizerY, 0, activity.canvasHeight, Color.rgb(144, 164, 174),
                        Color.rgb(69, 90, 100), Shader.TileMode.MIRROR));

                gridPaint = new Paint();
                gridPaint.setAntiAlias(true);
                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setStrokeWidth((float) activity.canvasHeight / 200);
                if (activity.canvasWidth < activity.canvasHeight) {
                    gridPaint.setStrokeWidth((float) activity.canvasWidth / 200);
                }
                gridPaint.setColor(Color.rgb(166, 181, 189));

                gridFinePaint = new Paint();
                gridFinePaint.setAntiAlias(true);
                gridFinePaint.setStyle(Paint.Style.STROKE);
                gridFinePaint.setStrokeWidth((float) activity.canvasHeight / 1000);
                if (activity.canvasWidth < activity.canvasHeight) {
                    gridFinePaint.setStrokeWidth((float) activity.canvasWidth / 1000);
                }
                gridFinePaint.setColor(Color.rgb(166, 181, 189));

                dashPaint = new Paint();
                dashPaint.setAntiAlias(true);
                dashPaint.setDither(true);
                dashPaint.setColor(Color.WHITE);
                dashPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, gapLength}, 0));
                dashPaint.setStrokeWidth((float) activity.canvasHeight / 14);
                if (activity.canvasWidth < activity.canvasHeight) {
                    dashPaint.setStrokeWidth((float) activity.canvasWidth / 18);
                }
                dashPaint.setStyle(Paint.Style.STROKE);

                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setDither(true);
                strokePaint.setColor(Color.rgb(182, 182, 182));
                strokePaint.setStrokeWidth((float) activity.canvasHeight / 10);
                if (activity.canvasWidth < activity.canvasHeight) {
                    strokePaint.setStrokeWidth((float) activity.canvasWidth / 14);
                }
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);

                // Case 0 gives gradientPaint a flat colour and no shader.
                gradientPaint = new Paint();
                gradientPaint.setAntiAlias(true);
                gradientPaint.setDither(true);
                gradientPaint.setColor(Color.rgb(182, 182, 182));
                gradientPaint.setStrokeWidth((float) activity.canvasHeight / 40);
                if (activity.canvasWidth < activity.canvasHeight) {
                    gradientPaint.setStrokeWidth((float) activity.canvasWidth / 40);
                }
                gradientPaint.setStyle(Paint.Style.STROKE);
                gradientPaint.setStrokeJoin(Paint.Join.ROUND);
                gradientPaint.setStrokeCap(Paint.Cap.ROUND);
                break;

            case 1:
                dashPaint = new Paint();
                dashPaint.setAntiAlias(true);
                dashPaint.setDither(true);
                dashPaint.setColor(Color.argb(255, 74, 138, 255));
                dashPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, gapLength}, 0));
                dashPaint.setStrokeWidth((float) activity.canvasHeight / 14);
                if (activity.canvasWidth < activity.canvasHeight) {
                    dashPaint.setStrokeWidth((float) activity.canvasWidth / 18);
                }
                dashPaint.setStyle(Paint.Style.STROKE);

                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setDither(true);
                strokePaint.setColor(Color.argb(255, 59, 154, 241));
                strokePaint.setStrokeWidth((float) activity.canvasHeight / 10);
                if (activity.canvasWidth < activity.canvasHeight) {
                    strokePaint.setStrokeWidth((float) activity.canvasWidth / 14);
                }
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);

                gradientPaint = new Paint();
                gradientPaint.setAntiAlias(true);
                gradientPaint.setDither(true);
                gradientPaint.setColor(Color.argb(255, 39, 232, 252));
                gradientPaint.setShader(new LinearGradient((float) activity.canvasWidth / 5, 0, activity.canvasWidth / 1.9f, activity.canvasHeight,
                        Color.rgb(0, 231, 255), Color.WHITE, Shader.TileMode.MIRROR));
                gradientPaint.setStrokeWidth((float) activity.canvasHeight / 40);
                if (activity.canvasWidth < activity.canvasHeight) {
                    gradientPaint.setStrokeWidth((float) activity.canvasWidth / 40);
                }
                gradientPaint.setStyle(Paint.Style.STROKE);
                gradientPaint.setStrokeJoin(Paint.Join.ROUND);
                gradientPaint.setStrokeCap(Paint.Cap.ROUND);

                backgroundPaint = new Paint();
                backgroundPaint.setShader(new LinearGradient(0, centerEqualizerY, 0, activity.canvasHeight,
                        Color.argb(255, 20, 36, 91), Color.argb(255, 1, 10, 36), Shader.TileMode.MIRROR));

                gridPaint = new Paint();
                gridPaint.setAntiAlias(true);
                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setStrokeWidth((float) activity.canvasHeight / 200);
                if (activity.canvasWidth < activity.canvasHeight) {
                    gridPaint.setStrokeWidth((float) activity.canvasWidth / 200);
                }
                gridPaint.setColor(Color.argb(255, 47, 67, 136));

                gridFinePaint = new Paint();
                gridFinePaint.setAntiAlias(true);
                gridFinePaint.setStyle(Paint.Style.STROKE);
                gridFinePaint.setStrokeWidth((float) activity.canvasHeight / 1000);
                if (activity.canvasWidth < activity.canvasHeight) {
                    gridFinePaint.setStrokeWidth((float) activity.canvasWidth / 1000);
                }
                gridFinePaint.setColor(Color.argb(255, 47, 67, 136));
                break;
        }
        // Restarts updateTask 1 ms after setup, once the sizes and paints above are in place.
        activity.handler.postDelayed(activity.updateTask, 1);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}

/*
 * Custom view that draws the full equalizer's bars by passing its canvas and slider.fft to
 * slider_full.drawBars. On a size change it recomputes the bar layout into shared slider_full
 * fields and sets up the static paints for the chosen theme. It then restarts two loops:
 * SliderRedrawTask on uiHandler, which invalidates the view, and slider.refreshTask on
 * refreshHandler.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.view.View;

public final class SliderCanvasView extends View
{
    final slider_full slider;
    
    /**
     * One task instance is kept so that removeCallbacks can find and cancel the self-reposting
     * loop.
     */
    private Runnable redrawTask;
    
    public SliderCanvasView(final slider_full slider, final Context context) {
        super(context);
        this.slider = slider;
        this.redrawTask = new SliderRedrawTask(this);
    }
    
    public final void stopRedraw() {
        this.slider.uiHandler.removeCallbacks(this.redrawTask);
    }
    
    public final void startRedraw() {
        // Removing before posting leaves at most one redraw loop queued, since the task posts
        // itself again after each run.
        this.slider.uiHandler.removeCallbacks(this.redrawTask);
        this.slider.uiHandler.post(this.redrawTask);
    }
    
    @Override
    protected final void onDraw(final Canvas canvas) {
        try {
            // Any exception from drawBars is swallowed, so that frame is left as drawn instead of
            // throwing out of onDraw.
            this.slider.drawBars(canvas, this.slider.fft);
        }
        catch (Exception ignored) {}
    }
    
    @Override
    protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        this.slider.refreshHandler.removeCallbacks(this.slider.refreshTask);
        // The theme comes from the default preferences key teme_preference, stored as a string;
        // when the key is missing, -1 is used.
        this.slider.themeMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getContext().getApplicationContext()).getString("teme_preference", "-1"));
        // A zero height means nothing is visible, so the redraw loop is stopped until the view
        // gets a height again.
        if (h > 0) {
            this.startRedraw();
        }
        else {
            this.stopRedraw();
        }
        // barBaseY receives the view height.
        this.slider.barBaseY = h;
        this.slider.canvasWidth = w;
        // A size under 10 is replaced with 10 so the divisions below do not divide by zero.
        if (this.slider.barBaseY < 10) {
            this.slider.barBaseY = 10;
        }
        if (this.slider.canvasWidth < 10) {
            this.slider.canvasWidth = 10;
        }
        // barWidth splits the width left after 15 paddings evenly over bandCount bars; barStep is
        // the horizontal distance from one bar to the next.
        this.slider.barWidth = (this.slider.canvasWidth - this.slider.barPadding * 15) / this.slider.bandCount;
        this.slider.barStep = this.slider.canvasWidth / (float)this.slider.bandCount;
        // Each of these divides a size by a fraction of itself, so they stay near fixed values.
        // For example, height 460 gives dashLength 460 / 46 = 10, dashGap 460 / 164.3 = 2.8, cut
        // to 2, barScale 460 / 46 = 10 and gain 460 / 115 = 4. Width 1080 gives barPadding 1080 /
        // 360 = 3.
        this.slider.dashLength = this.slider.barBaseY / (this.slider.barBaseY / 10);
        this.slider.dashGap = (int)(this.slider.barBaseY / (this.slider.barBaseY / 2.8));
        this.slider.barPadding = this.slider.canvasWidth / (this.slider.canvasWidth / 3);
        this.slider.barScale = this.slider.barBaseY / 46;
        this.slider.gain = this.slider.barBaseY / (this.slider.barBaseY / 4);
        slider_full.gridPaint.setColor(Color.WHITE);
        slider_full.gridPaint.setStrokeWidth(this.slider.barWidth - this.slider.barPadding);
        // The dash pattern draws dashLength-long segments separated by dashGap-long gaps, so bars
        // appear as stacked blocks.
        slider_full.gridPaint.setPathEffect(new DashPathEffect(new float[] { this.slider.dashLength, this.slider.dashGap }, 0.0f));
        // The glow paint uses the same stroke width and dash pattern as the grid, so its blocks
        // line up with the bars.
        slider_full.glowPaint.setColor(Color.rgb(255, 69, 0));
        slider_full.glowPaint.setStrokeWidth(this.slider.barWidth - this.slider.barPadding);
        slider_full.glowPaint.setPathEffect(new DashPathEffect(new float[] { this.slider.dashLength, this.slider.dashGap }, 0.0f));
        // Themes -1 and 1 share the same bar gradient and differ only in track colour, and 0 uses
        // its own colours. Any other value leaves the bar and track paints as they were last set.
        switch (this.slider.themeMode) {
            case -1: {
                slider_full.barPaint.setColor(Color.rgb(154, 205, 50));
                slider_full.barPaint.setStrokeWidth(this.slider.barWidth - this.slider.barPadding);
                // The gradient runs down the view from one third to one half of its height and is
                // clamped. Bar pixels above that band take the first colour, pixels below it take
                // the second, and the band between blends them.
                slider_full.barPaint.setShader(new LinearGradient(0.0f, this.getHeight() / 3, 0.0f, this.getHeight() / 2, Color.rgb(255, 69, 0), Color.rgb(154, 205, 50), Shader.TileMode.CLAMP));
                slider_full.barPaint.setPathEffect(new DashPathEffect(new float[] { this.slider.dashLength, this.slider.dashGap }, 0.0f));
                slider_full.trackPaint.setColor(Color.rgb(39, 39, 39));
                slider_full.trackPaint.setStrokeWidth(this.slider.barWidth - this.slider.barPadding);
                slider_full.trackPaint.setPathEffect(new DashPathEffect(new float[] { this.slider.dashLength, this.slider.dashGap }, 0.0f));
                break;
            }
            case 1: {
                slider_full.barPaint.setColor(Color.rgb(154, 205, 50));
                slider_full.barPaint.setStrokeWidth(this.slider.barWidth - this.slider.barPadding);
                slider_full.barPaint.setShader(new LinearGradient(0.0f, this.getHeight() / 3, 0.0f, this.getHeight() / 2, Color.rgb(255, 69, 0), Color.rgb(154, 205, 50), Shader.TileMode.CLAMP));
                slider_full.barPaint.setPathEffect(new DashPathEffect(new float[] { this.slider.dashLength, this.slider.dashGap }, 0.0f));
                slider_full.trackPaint.setColor(Color.rgb(13, 17, 18));
                slider_full.trackPaint.setStrokeWidth(this.slider.barWidth - this.slider.barPadding);
                slider_full.trackPaint.setPathEffect(new DashPathEffect(new float[] { this.slider.dashLength, this.slider.dashGap }, 0.0f));
                break;
            }
            case 0: {
                slider_full.barPaint.setColor(Color.rgb(46, 125, 50));
                slider_full.barPaint.setStrokeWidth(this.slider.barWidth - this.slider.barPadding);
                slider_full.barPaint.setShader(new LinearGradient(0.0f, this.getHeight() / 3, 0.0f, this.getHeight() / 2, Color.rgb(244, 67, 54), Color.rgb(46, 125, 50), Shader.TileMode.CLAMP));
                slider_full.barPaint.setPathEffect(new DashPathEffect(new float[] { this.slider.dashLength, this.slider.dashGap }, 0.0f));
                slider_full.trackPaint.setColor(Color.rgb(182, 182, 182));
                slider_full.trackPaint.setStrokeWidth(this.slider.barWidth - this.slider.barPadding);
                slider_full.trackPaint.setPathEffect(new DashPathEffect(new float[] { this.slider.dashLength, this.slider.dashGap }, 0.0f));
                break;
            }
        }
        // refreshTask was removed at the start of this method, so only one instance is queued
        // again after each resize, 1 ms later.
        this.slider.refreshHandler.postDelayed(this.slider.refreshTask, 1L);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}

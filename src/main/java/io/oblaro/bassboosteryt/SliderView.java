/*
 * Draws a vertical volume knob and two segmented level columns, tying the knob's position to the
 * music stream volume. The constructor reads current and maximum volume, converts dp layout values
 * to pixels, stores most of them on the shared slider object, and places the knob at the offset
 * matching the current volume. translateBy shifts the knob; each onDraw clamps it, paints it and
 * the columns, turns its offset back into a volume and, while slider.touchActive is set, applies
 * that volume. On ACTION_UP, onTouchEvent posts a PostTouchTask that clears touchActive 500 ms
 * later, plays R.raw.sound when checkboxPref is false, and calls onKnobReleased.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Holds only the knob's transform, gesture detector and knob images itself; volume, geometry,
 * segment bitmaps and the touch flag live on slider, which PostTouchTask also reads and writes.
 */
final class SliderView extends View {

    /**
     * The constructor fills many of this object's fields and calls getSystemService,
     * getSharedPreferences and getString on it, so it must already work as a Context when the view
     * is created.
     */
    final slider slider;
    /**
     * Only translations are ever applied, so MTRANS_X stays at initialX and MTRANS_Y is the pixel
     * offset of the knob's top edge, which onDraw reads as the volume position.
     */
    private Matrix matrix;
    /**
     * Receives every event passed to onTouchEvent; its listener is given both slider and this
     * view.
     */
    private GestureDetector gestureDetector;
    /**
     * Decoded drawable for the current theme; in this class it is used only as the source for
     * scaledKnob.
     */
    private Bitmap knobBitmap;
    /**
     * Knob image resized to the dp-derived knobWidth by knobHeight pixels; this is the bitmap
     * onDraw paints with matrix.
     */
    private Bitmap scaledKnob;


    /**
     * Order matters here: stepHeight must be set before initialY is computed from it, and the bar
     * rows and column X values are stored on slider before any onDraw can read them. The theme
     * switch uses slider.theme as it stands when the constructor runs.
     */
    public SliderView(slider slider, Context context) {
        super(context);


        this.slider = slider;


        // onDraw later sets the stream volume through this manager, and the headset check at the
        // end of the constructor reads it.
        this.slider.audioManager = (AudioManager) slider.getSystemService(Context.AUDIO_SERVICE);
        // Top of the STREAM_MUSIC index range; the knob track is split into this many steps, and
        // onDraw derives volumes up to this value.
        this.slider.volumeMax = this.slider.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Used only to place the knob and seed the level below; it is not kept on slider.
        int volumeCurrent = this.slider.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // pixels per volume step
        this.slider.stepHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 261.5f / this.slider.volumeMax, getResources().getDisplayMetrics());

        // Every dp value in this constructor goes through applyDimension with the screen's display
        // metrics and is truncated by the int cast: at density 2.0 this X is 348 px, and
        // knobHeight 82.7 dp becomes 165.4 px, truncated to 165.
        int initialX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 174.0f, getResources().getDisplayMetrics()); // Initial X on canvas
        // The knob is scaled to this width and the height below, so its drawn size follows these
        // dp values, not the drawable's own pixels.
        int knobWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54.0f, getResources().getDisplayMetrics()); // width of knob
        int knobHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82.7f, getResources().getDisplayMetrics()); // height of knob

        // Largest allowed offset for the knob's top edge, enforced in onDraw; it lies a little
        // past the 261.5 dp that the volume steps cover.
        this.slider.knobMaxY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 265.0f, getResources().getDisplayMetrics()); // lowest knob position
        // The fifteen rows are 19 dp apart, from 296 dp up to 30 dp, and each value is the top
        // edge of a segment; onDraw fills a column of height k with rows barY1 through barYk.
        this.slider.barY1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 296.0f, getResources().getDisplayMetrics()); // vertical positions of the level bars, bottom to top
        this.slider.barY2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 277.0f, getResources().getDisplayMetrics());
        this.slider.barY3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 258.0f, getResources().getDisplayMetrics());
        this.slider.barY4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 239.0f, getResources().getDisplayMetrics());
        this.slider.barY5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220.0f, getResources().getDisplayMetrics());
        this.slider.barY6 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 201.0f, getResources().getDisplayMetrics());
        this.slider.barY7 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182.0f, getResources().getDisplayMetrics());
        this.slider.barY8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 163.0f, getResources().getDisplayMetrics());
        this.slider.barY9 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144.0f, getResources().getDisplayMetrics());
        this.slider.barY10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125.0f, getResources().getDisplayMetrics());
        this.slider.barY11 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 106.0f, getResources().getDisplayMetrics());
        this.slider.barY12 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 87.0f, getResources().getDisplayMetrics());
        this.slider.barY13 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68.0f, getResources().getDisplayMetrics());
        this.slider.barY14 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49.0f, getResources().getDisplayMetrics());
        this.slider.barY15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, getResources().getDisplayMetrics());


        // horizontal positions of the left and right level columns
        this.slider.leftBarX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44.0f, getResources().getDisplayMetrics());
        // Sits 26 dp to the right of leftBarX; both columns use the same barY rows.
        this.slider.rightBarX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0f, getResources().getDisplayMetrics());


        // Called with the starting volume before any draw. onDraw calls it again with each new
        // volume while touchActive is set.
        this.slider.updateLevel(volumeCurrent);

        // stepHeight, set above, is 261.5 dp split into volumeMax steps and truncated: with
        // volumeMax 15 at density 1.0 it is 17 px. A current volume of 10 gives initialY = (15 -
        // 10) * 17 = 85 px, and onDraw maps 85 back to 15 - 85 / 17 = 10, so the knob starts at
        // the volume it represents. At full volume initialY is 0, which onDraw raises to 5 and
        // still reads as volume 15.
        int initialY = (this.slider.volumeMax - volumeCurrent) * this.slider.stepHeight; // the initial Y we want.


        // Starts as the identity; in this class it changes only by the translation below,
        // translateBy and the clamps in onDraw.
        matrix = new Matrix();


        // The X set here never changes afterwards, because translateBy adds only to Y and the
        // clamps rewrite only MTRANS_Y.
        matrix.postTranslate(initialX, initialY);


        // Takes slider as its Context; onTouchEvent forwards every event to it and returns its
        // result. GestureDetector must be created on a thread with a Looper, which the UI thread
        // constructing this view has.
        gestureDetector = new GestureDetector(slider, new SliderGestureListener(slider, this));

        // Theme -1 loads the default drawables and theme 0 the _svitla set; each branch decodes
        // the same five images, a knob and four segment images.
        switch (this.slider.theme) {
            case -1:
                knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knob);
                // Passing true asks createScaledBitmap for bilinear filtering while resizing.
                scaledKnob = Bitmap.createScaledBitmap(knobBitmap, knobWidth, knobHeight, true);
                // onDraw picks segment images by row: bitmapOne for rows 1 to 5, bitmapTwo for 6
                // to 10, bitmapThree for 11 and 12, bitmapFour for 13 to 15. They are painted at
                // their decoded size, unlike the knob.
                this.slider.bitmapOne = BitmapFactory.decodeResource(getResources(), R.drawable.zelenam);
                this.slider.bitmapTwo = BitmapFactory.decodeResource(getResources(), R.drawable.zutam);
                this.slider.bitmapThree = BitmapFactory.decodeResource(getResources(), R.drawable.naranm);
                this.slider.bitmapFour = BitmapFactory.decodeResource(getResources(), R.drawable.crvenam);
                break;
            case 0:
                knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knob_svitla);
                scaledKnob = Bitmap.createScaledBitmap(knobBitmap, knobWidth, knobHeight, true);
                this.slider.bitmapOne = BitmapFactory.decodeResource(getResources(), R.drawable.zelenam_svitla);
                this.slider.bitmapTwo = BitmapFactory.decodeResource(getResources(), R.drawable.zutam_svitla);
                this.slider.bitmapThree = BitmapFactory.decodeResource(getResources(), R.drawable.naranm_svitla);
                this.slider.bitmapFour = BitmapFactory.decodeResource(getResources(), R.drawable.crvenam_svitla);
        }


        // Show the headphones hint only once
        SharedPreferences prefsEQOn = slider.getSharedPreferences("prefsEQOn", Context.MODE_PRIVATE);
        // The flag is written only when the hint is actually shown. A
        // start with wired headphones plugged in leaves it false, so the hint can still appear on
        // a later start.
        boolean slusalice = prefsEQOn.getBoolean("Slusalice", false);


        // The hint appears only when isWiredHeadsetOn is false and the flag is unset; once it has
        // been shown, this condition stays false on later starts, headphones or not.
        // isWiredHeadsetOn reports only wired headsets, so Bluetooth audio still counts as none
        // here.
        if ((!this.slider.audioManager.isWiredHeadsetOn()) && (!slusalice)) {
            // Shown from the constructor itself, so it appears as soon as the view is created,
            // before any layout or draw.
            Toast.makeText(slider, slider.getString(R.string.Headphones), Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = prefsEQOn.edit();
            editor.putBoolean("Slusalice", true);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so another SliderView built in the same process sees true immediately.
            editor.apply();
        }
    }


    /**
     * Adds y pixels to the knob's vertical offset (positive moves it down, toward lower volume)
     * and requests a redraw; no limit is applied here, because onDraw clamps on the next frame.
     * Example: at offset 85 with stepHeight 17, translateBy(-17) gives 68, which onDraw reads as
     * 15 - 68 / 17 = 11.
     */
    public final void translateBy(float y) {
        matrix.postTranslate(0, y);
        invalidate();
    }


    /**
     * Each frame clamps the knob, draws it, draws both level columns, converts the knob position
     * to a volume, and applies that volume when touchActive is set. Because onDraw invalidates
     * itself, this repeats every frame, not only after a drag.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // matrixValues is scratch space for the 9 matrix values. It must hold at least 9
        // floats, because Matrix.getValues throws on a shorter array.
        matrix.getValues(this.slider.matrixValues);
        // A larger offset means lower on screen and therefore a lower volume.
        float knobPosition = this.slider.matrixValues[Matrix.MTRANS_Y];
        // The highest allowed position is 5 px, not 0; with stepHeight above 5 it still divides to
        // 0 steps.
        if (knobPosition <= 5) {
            knobPosition = 5;
            this.slider.matrixValues[Matrix.MTRANS_Y] = knobPosition;
            // Writing the clamp back into the matrix, not only into knobPosition, keeps drags past
            // the end from piling up hidden offset: otherwise a drag 40 px above the top would
            // need 40 px of drag back down before the knob moved again.
            matrix.setValues(this.slider.matrixValues);
        }
        // Bottom clamp, with the same write-back; with 15 steps at density 1.0, knobMaxY is 265 px
        // and 265 / 17 = 15 steps down, volume 0.
        if (knobPosition >= this.slider.knobMaxY) {
            knobPosition = this.slider.knobMaxY;
            this.slider.matrixValues[Matrix.MTRANS_Y] = knobPosition;
            matrix.setValues(this.slider.matrixValues);
        }

        // Painted after clamping, so no frame shows the knob outside the 5 to knobMaxY range.
        canvas.drawBitmap(scaledKnob, matrix, null);


        // Runs before level, offsetLeft and offsetRight are read below, so the columns in this
        // frame use whatever it leaves in those fields.
        this.slider.updateLevels();


        // With level 0 neither column is drawn, whatever the offsets hold. level plays no part in
        // the offset-to-volume mapping further down.
        if (this.slider.level != 0) {
            // A column is a run of segments from barY1 upward: offsetLeft n draws n segments and
            // values below 1 draw none. Each branch tests one value, so for any value of 1 or more
            // exactly one branch runs, and the last one covers 15 and above.
            if (this.slider.offsetLeft == 1) {
                // A single segment sits on the bottom row, barY1 at 296 dp.
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
            }
            if (this.slider.offsetLeft == 2) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
            }
            if (this.slider.offsetLeft == 3) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
            }
            if (this.slider.offsetLeft == 4) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
            }
            if (this.slider.offsetLeft == 5) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
            }
            // Row 6 is the first drawn with bitmapTwo: for example offsetLeft 7 paints bitmapOne
            // at barY1 to barY5 and bitmapTwo at barY6 and barY7.
            if (this.slider.offsetLeft == 6) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY6, null);
            }
            if (this.slider.offsetLeft == 7) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY7, null);
            }
            if (this.slider.offsetLeft == 8) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY8, null);
            }
            if (this.slider.offsetLeft == 9) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY9, null);
            }
            // At 10 segments the column holds five bitmapOne rows and five bitmapTwo rows, barY1
            // to barY10.
            if (this.slider.offsetLeft == 10) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY10, null);
            }
            // From 11 segments up, rows 11 and 12 use bitmapThree.
            if (this.slider.offsetLeft == 11) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY10, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.leftBarX, this.slider.barY11, null);
            }
            if (this.slider.offsetLeft == 12) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY10, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.leftBarX, this.slider.barY11, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.leftBarX, this.slider.barY12, null);
            }
            // From 13 segments up, rows 13 to 15 use bitmapFour.
            if (this.slider.offsetLeft == 13) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY10, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.leftBarX, this.slider.barY11, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.leftBarX, this.slider.barY12, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.leftBarX, this.slider.barY13, null);
            }
            if (this.slider.offsetLeft == 14) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY10, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.leftBarX, this.slider.barY11, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.leftBarX, this.slider.barY12, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.leftBarX, this.slider.barY13, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.leftBarX, this.slider.barY14, null);
            }
            // Any value above 15 draws the same full column as 15, so a column never grows past
            // the fifteen rows.
            if (this.slider.offsetLeft >= 15) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.leftBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.leftBarX, this.slider.barY10, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.leftBarX, this.slider.barY11, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.leftBarX, this.slider.barY12, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.leftBarX, this.slider.barY13, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.leftBarX, this.slider.barY14, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.leftBarX, this.slider.barY15, null);
            }

            // The right column follows the same rules with offsetRight; the two offsets are read
            // independently, so the columns can show different heights in one frame.
            if (this.slider.offsetRight == 1) {
                // rightBarX replaces leftBarX in every call of this column; the rows and segment
                // images are the same.
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
            }
            if (this.slider.offsetRight == 2) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
            }
            if (this.slider.offsetRight == 3) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
            }
            if (this.slider.offsetRight == 4) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
            }
            if (this.slider.offsetRight == 5) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
            }
            if (this.slider.offsetRight == 6) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY6, null);
            }
            if (this.slider.offsetRight == 7) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY7, null);
            }
            if (this.slider.offsetRight == 8) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY8, null);
            }
            if (this.slider.offsetRight == 9) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY9, null);
            }
            if (this.slider.offsetRight == 10) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY10, null);
            }
            if (this.slider.offsetRight == 11) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY10, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.rightBarX, this.slider.barY11, null);
            }
            if (this.slider.offsetRight == 12) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY10, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.rightBarX, this.slider.barY11, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.rightBarX, this.slider.barY12, null);
            }
            if (this.slider.offsetRight == 13) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY10, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.rightBarX, this.slider.barY11, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.rightBarX, this.slider.barY12, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.rightBarX, this.slider.barY13, null);
            }
            if (this.slider.offsetRight == 14) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY10, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.rightBarX, this.slider.barY11, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.rightBarX, this.slider.barY12, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.rightBarX, this.slider.barY13, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.rightBarX, this.slider.barY14, null);
            }
            // The same cap at fifteen rows applies to the right column.
            if (this.slider.offsetRight >= 15) {
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY1, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY2, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY3, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY4, null);
                canvas.drawBitmap(this.slider.bitmapOne, this.slider.rightBarX, this.slider.barY5, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY6, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY7, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY8, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY9, null);
                canvas.drawBitmap(this.slider.bitmapTwo, this.slider.rightBarX, this.slider.barY10, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.rightBarX, this.slider.barY11, null);
                canvas.drawBitmap(this.slider.bitmapThree, this.slider.rightBarX, this.slider.barY12, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.rightBarX, this.slider.barY13, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.rightBarX, this.slider.barY14, null);
                canvas.drawBitmap(this.slider.bitmapFour, this.slider.rightBarX, this.slider.barY15, null);
            }
        }


        // The cast applies to knobPosition before the division, so this is integer division of the
        // pixel offset by stepHeight that drops the remainder: offsets 85 and 93.5 with stepHeight
        // 17 both give 5 steps down.
        this.slider.knobVolume = ((int) knobPosition / this.slider.stepHeight);
        // knobVolume now holds the volume index: 15 - 5 = 10 for the example above, and volumeMax
        // at the top clamp.
        this.slider.knobVolume = this.slider.volumeMax - this.slider.knobVolume;


        // touchActive gates the side effects. While it is false (PostTouchTask clears it 500 ms
        // after release), redraws still paint but leave the system volume and the level untouched.
        if (this.slider.touchActive) {
            // Flags 0 change the volume without showing the system volume UI or playing a sound;
            // the call repeats on every frame while touchActive is set, even when knobVolume has
            // not changed.
            this.slider.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.slider.knobVolume, 0);
            // Receives the volume just applied, the same call the constructor made with the
            // starting volume.
            this.slider.updateLevel(this.slider.knobVolume);
        }
        // This and translateBy are the only invalidate calls in this class; without this one the
        // columns would be redrawn only when the knob moves, and the volume would be applied only
        // on frames that translateBy triggers.
        invalidate();
    }


    /**
     * Runs at layout, after the constructor has already picked its bitmaps, so the theme stored
     * here is read only by a SliderView built later with this slider.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Calls through first so View keeps its own size bookkeeping; the sizes are otherwise
        // unused here.
        super.onSizeChanged(w, h, oldw, oldh);


        // noinspection deprecation
        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(this.getContext().getApplicationContext());
        // The theme is kept as a string, defaulting to "-1" when unset, which selects the
        // constructor's first switch branch.
        String myTeme = customSharedPreference.getString("teme_preference", "-1");
        // parseInt throws NumberFormatException on a non-numeric string, and this method does not
        // catch it.
        this.slider.theme = Integer.parseInt(myTeme);


    }


    /**
     * Every event reaches the gesture detector; ACTION_UP first gets extra handling, so the
     * detector sees the release only after the delayed task is posted and onKnobReleased has run.
     * Whatever the detector returns is the result: a false for ACTION_DOWN stops the rest of that
     * gesture reaching this view.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // ACTION_UP arrives once per gesture, when the last pointer lifts; a gesture that ends in
        // ACTION_CANCEL never enters this branch.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Actions to perform when the user stops touching the screen


            // Stop applying volume changes shortly after the knob is released.
            Handler handler = new Handler();
            // A Handler created without a Looper uses the current thread's Looper, here the UI
            // thread delivering touch events, so the task runs on the same thread as onDraw. Each
            // release schedules its own task, and for those 500 ms onDraw keeps applying volume
            // while touchActive is still set.
            handler.postDelayed(new PostTouchTask(this), 500);


            // noinspection deprecation
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.slider.getBaseContext());
            // Default true: with nothing stored the knob is silent, and the sound plays only once
            // the preference has been set to false.
            boolean silentKnob = prefs.getBoolean("checkboxPref", true);


            // Play a sound if the preference is not enabled
            if (!silentKnob) {
                // Creation, listener setup and start share one guard, so a failure at any of the
                // three skips the rest of the sound code.
                try {
                    // MediaPlayer.create returns null when it cannot prepare the resource; the
                    // resulting exception, like any other thrown in this block, is ignored, so
                    // release handling goes on to onKnobReleased.
                    MediaPlayer player = MediaPlayer.create(this.slider, R.raw.sound);
                    // Each release creates its own player, which frees itself once playback
                    // completes, so overlapping releases do not share one.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer finished) {
                            // release frees the player's native resources; the object must not be
                            // used after this.
                            finished.release();
                        }
                    });
                    // start returns without waiting for playback, so the touch handling below is
                    // not held up by the sound.
                    player.start();
                } catch (Exception ignored) {
                }
            }
            // Runs after the task is posted and the sound started, and before the event reaches
            // the gesture detector.
            this.slider.onKnobReleased();
        }


        // Pass the touch event to the gesture detector
        return gestureDetector.onTouchEvent(ev);
    }




}

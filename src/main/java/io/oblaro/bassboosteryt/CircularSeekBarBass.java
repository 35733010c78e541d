/*
 * A circular seek bar that turns the angle of a touch around the view centre into a progress value
 * between 0 and maxProgress. Styled attributes and the "teme_preference" setting decide sizes,
 * colours, the arc's start and end angles, and the inset of the inner ring that carries the thumb.
 * onMeasure computes the radii and calls updatePaths, which rebuilds every arc Path and the thumb
 * position from progress. onSizeChanged loads the dial bitmap and creates dialMatrix, so both must
 * run before onDraw. Touch handling updates currentAngle and progress, pins the value at 0 or max
 * when a drag crosses the arc's ends, and reports every change to the listener.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularSeekBarBass extends View {

    // constants
    private static final int DEFAULT_HALO_COLOR = Color.argb(135, 74, 138, 255);
    private static final int DEFAULT_POINTER_COLOR = Color.argb(235, 74, 138, 255);
    private static final int DEFAULT_PROGRESS_COLOR = Color.argb(235, 74, 138, 255);

    // paint
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint glowPaint;

    // dimens
    private RectF innerBounds = new RectF();
    private RectF outerBounds = new RectF();
    private float strokeWidth;
    private float limitWidth;
    private float limitHeight;
    private float pointerRadius;
    private float pointerHaloWidth;
    private float arcStrokeWidth;
    /**
     * All angles are in degrees, measured clockwise from 3 o'clock, the same convention as
     * Path.addArc and atan2 in screen coordinates where y points down. startAngle and endAngle are
     * kept in [0, 360).
     */
    private float radiusX, radiusY, currentAngle, startAngle, sweepAngle, progressAngle, endAngle;
    private float[] thumbPosition = new float[2];

    // state
    private int maxProgress;
    private int progress;
    private boolean useLimits;
    private boolean keepSquare;
    private boolean ignoreOutside;
    /**
     * These flags pin progress to 0 or maxProgress while a drag has wrapped past the start or end
     * of the arc. They are cleared again in ACTION_MOVE when the drag turns back.
     */
    private boolean reachedStart = true;
    private boolean reachedEnd = false;
    private boolean touchActive = false;
    private float angleFromStart, angleFromEnd, angleToStart, angleToEnd;
    /**
     * This holds the previous move's angle from the start. Comparing it with the current value
     * gives the drag direction and detects jumps across the 0/360 seam.
     */
    private float lastAngleFromStart;
	private float touchRadius = 250;
	private boolean movingClockwise;
	/**
	 * Field initialisers run after super(context) returns, so getResources() is already usable
	 * here.
	 */
	private final float density = getResources().getDisplayMetrics().density;
	/**
	 * The inner ring is inset by this many dp from the outer arc. The thumb travels on that inner
	 * ring while the progress arc is drawn on the outer one.
	 */
	private float offset = 45;
	private Bitmap dialBitmap;									
	private Bitmap decodedBitmap;								
	private Matrix dialMatrix;

    // colors
    private int pointerColor = DEFAULT_POINTER_COLOR;
    private int pointerHaloColor = DEFAULT_HALO_COLOR;
    private int circleColor = Color.DKGRAY;
    private int circleProgressColor = DEFAULT_PROGRESS_COLOR;
    private int pointerAlpha = 135;
    private int pointerAlphaOnTouch = 100;
    private CircularSeekBarListener progressListener;

    // paints and paths
    private Paint pointerPaint;
    private Paint haloPaint;
    private Paint pointerStrokePaint;
    private Path fullSweepPath, innerFullSweepPath, progressPath, innerProgressPath;

    // framework
    public CircularSeekBarBass(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public CircularSeekBarBass(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public CircularSeekBarBass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    private void initPaints() {
        // The emboss light comes from straight above (y = -1) and slightly toward the viewer,
        // which gives the filled pointer a raised look.
        float[] direction = new float[]{0, -1, 0.5f};
        float light = 0.8f;
        float specular = 15;
        float blur = 1;
        MaskFilter filter = new EmbossMaskFilter(direction, light, specular, blur);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setColor(circleColor);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(circleProgressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        glowPaint = new Paint();
        glowPaint.set(progressPaint);
        // The glow paint copies the progress paint and adds a blur of 4dp, so the same path drawn
        // under the progress arc shows a soft halo.
        glowPaint.setMaskFilter(new BlurMaskFilter(4 * density, BlurMaskFilter.Blur.NORMAL));

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setDither(true);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(pointerColor);
        pointerPaint.setMaskFilter(filter);
        pointerPaint.setStrokeWidth(pointerRadius);

        haloPaint = new Paint();
        // The halo paint copies the pointer paint, including its emboss filter, then switches to
        // the halo colour and the resting alpha.
        haloPaint.set(pointerPaint);
        haloPaint.setColor(pointerHaloColor);
        haloPaint.setAlpha(pointerAlpha);
        haloPaint.setStrokeWidth(pointerRadius+pointerHaloWidth);

        pointerStrokePaint = new Paint();
        pointerStrokePaint.set(pointerPaint);
        pointerStrokePaint.setStrokeWidth(arcStrokeWidth);
        pointerStrokePaint.setStyle(Paint.Style.STROKE);
    }

    private void setCurrentAngle(float currentAngle) {

    	this.currentAngle = currentAngle;
    	computeProgressAngle();
    	
    	// For example, with start 270 and end 270 the end becomes 269.9 and sweepAngle is 359.9. A
    	// touch at 0 degrees gives progressAngle 90, so progress is round(100 * 90 / 359.9) = 25.
    	progress = Math.round((maxProgress * progressAngle) / sweepAngle);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        // load the styleable attributes and apply them accordingly
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.circular_seekbar, defStyle, 0);
        
        SharedPreferences themeChanger = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        String temeValue = themeChanger.getString("teme_preference", "-1");
        int temeTip = Integer.parseInt(temeValue);
        
        Resources res = getResources();
        
		// Any theme value other than -1, 0 or 1 keeps the field's initial offset of 45.
		switch (temeTip) 
		{
			case -1 : offset = res.getInteger(R.integer.odmak_bass); break;
			case 0: offset = res.getInteger(R.integer.odmak_bass_svitla); break;
			case 1: offset = res.getInteger(R.integer.odmak_bass); break;
		}
        
		// The touch band width comes from an integer resource in dp and overrides the field
		// default.
		touchRadius = res.getInteger(R.integer.touch_radius_bass);
		
		// Every size attribute is given in dp and converted to pixels by multiplying by density.
		limitWidth = a.getFloat(R.styleable.circular_seekbar_limitWidth, 30) * density;
        limitHeight = a.getFloat(R.styleable.circular_seekbar_limitHeight, 30) * density;

        pointerRadius = a.getFloat(R.styleable.circular_seekbar_pointerRadius, 6) * density;
        pointerHaloWidth = a.getFloat(R.styleable.circular_seekbar_pointerHaloWidth, 6) * density;
        arcStrokeWidth = a.getFloat(R.styleable.circular_seekbar_arcStrokeWidth, 2) * density;
        strokeWidth = a.getFloat(R.styleable.circular_seekbar_circleStrokeWidth, 5) * density;

        // extract the colors
        String colorString = a.getString(R.styleable.circular_seekbar_pointerColor);
        // A colour attribute that is missing keeps the field default. One that is present but
        // cannot be parsed falls back to the same default through the catch.
        if (colorString != null) {
            try {
                pointerColor = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                pointerColor = DEFAULT_POINTER_COLOR;
            }
        }
        colorString = a.getString(R.styleable.circular_seekbar_pointerHaloColor);
        if (colorString != null) {
            try {
                pointerHaloColor = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                pointerHaloColor = DEFAULT_HALO_COLOR;
            }
        }
        colorString = a.getString(R.styleable.circular_seekbar_circleColor);
        if (colorString != null) {
            try {
                circleColor = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                circleColor = Color.DKGRAY;
            }
        }
        colorString = a.getString(R.styleable.circular_seekbar_circleProgressColor);
        if (colorString != null) {
            try {
                circleProgressColor = Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                circleProgressColor = DEFAULT_PROGRESS_COLOR;
            }
        }
        // The halo's resting alpha is taken from the halo colour itself, so any alpha given in
        // that colour is kept when not touched.
        pointerAlpha = Color.alpha(pointerHaloColor);
        pointerAlphaOnTouch = a.getInt(R.styleable.circular_seekbar_pointerAlphaOnTouch, 100);
        // An out-of-range touch alpha such as 300 or -5 falls back to 100, keeping it inside the
        // 0..255 range that Paint.setAlpha uses.
        if (pointerAlphaOnTouch > 255 || pointerAlphaOnTouch < 0) {
            pointerAlphaOnTouch = 100;
        }

        maxProgress = a.getInt(R.styleable.circular_seekbar_max, 100);
        progress = a.getInt(R.styleable.circular_seekbar_progress, 0);
        useLimits = a.getBoolean(R.styleable.circular_seekbar_useLimits, false);
        keepSquare = a.getBoolean(R.styleable.circular_seekbar_keepSquare, true);
        ignoreOutside = a.getBoolean(R.styleable.circular_seekbar_ignoreOutside, false);

        // normalize the angles into [0, 360)
        startAngle = a.getFloat(R.styleable.circular_seekbar_startAngle, 270);
        // Adding 360 before the second modulo handles negative input. For example, -90 becomes
        // (-90 + 360) % 360 = 270, and 450 becomes 90.
        startAngle = (startAngle % 360.0f + 360.0f) % 360.0f;
        endAngle = a.getFloat(R.styleable.circular_seekbar_endAngle, 270);
        endAngle = (endAngle % 360.0f + 360.0f) % 360.0f;

        // avoid a zero sweep when start and end are the same angle
        if (startAngle == endAngle) {
            // Equal angles are meant as a full circle. Nudging the end by 0.1 degrees makes
            // updatePaths compute a 359.9 sweep instead of 0.
            endAngle -= .1f;
        }

        // recycle the typed array
        a.recycle();

        // create the Paint and set its color
        initPaints();
    }


    private void computeProgressAngle() {
        progressAngle = currentAngle - startAngle;
        // This wraps a negative difference into [0, 360). For example, currentAngle 10 with
        // startAngle 270 gives -260, which becomes 100.
        progressAngle = progressAngle < 0 ? 360 + progressAngle : progressAngle;
    }


    private void updatePaths() {
        // For example, start 135 and end 45 give a sweep of 270. Start 45 and end 135 give 450,
        // which the modulo reduces to 90.
        sweepAngle = 360 - (startAngle - endAngle);
        sweepAngle = sweepAngle % 360;
        // A result of exactly 0 is treated as a full turn.
        if (sweepAngle <= 0)
            sweepAngle = 360;

        //init angle
        currentAngle = ((float) progress / maxProgress * sweepAngle) + startAngle;
        currentAngle = currentAngle % 360;
        computeProgressAngle();

        // create the arc path
        outerBounds.set(-radiusX, -radiusY, radiusX, radiusY);
        float offsetInPx = offset * density;
        innerBounds.set(-radiusX+offsetInPx, -radiusY+offsetInPx, radiusX-offsetInPx, radiusY-offsetInPx);

        //full sweep
        fullSweepPath = new Path();
        fullSweepPath.addArc(outerBounds, startAngle, sweepAngle);
        
        innerFullSweepPath = new Path();
        innerFullSweepPath.addArc(innerBounds, startAngle, sweepAngle);

        //progress sweep
        progressPath = new Path();
        // Only the outer progress path is drawn. The inner progress path exists only to find where
        // the thumb sits.
        progressPath.addArc(outerBounds, startAngle, progressAngle);
        
        innerProgressPath = new Path();
        innerProgressPath.addArc(innerBounds, startAngle, progressAngle);

        // path to show pointer position
        PathMeasure pathMeasure = new PathMeasure(innerProgressPath, false);
        // The thumb goes at the end of the inner progress arc. If getPosTan fails, for instance
        // when there is no measurable contour, the thumb falls back to the start of the inner full
        // sweep.
        if(!pathMeasure.getPosTan(pathMeasure.getLength() , thumbPosition, null)){
            PathMeasure pathMeasureFull = new PathMeasure(innerFullSweepPath, false);
            pathMeasureFull.getPosTan(0, thumbPosition, null);
        }
        
    }

    /** Public methods */
    public final void setProgress(int progress) {
        // Setting the same value again does nothing. On a real change the listener is told before
        // the paths are rebuilt and redrawn.
        if(this.progress != progress){
            this.progress = progress;
            if(progressListener != null){
                progressListener.onValueChanged(this, progress);
            }
            updatePaths();
            invalidate();
        }
    }
    
    public final void setOnProgressChangeListener(CircularSeekBarListener listener){
        // Only one listener is held, and a new one replaces the old.
        progressListener = listener;
    }

    /*Drawing logic*/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dial is rotated in view coordinates before the canvas is translated. This keeps the
        // bitmap's pivot at its own centre while the arcs are drawn around (0, 0).
        dialMatrix.setRotate(currentAngle, viewWidth/2, viewHeight/2);

        canvas.drawBitmap(dialBitmap, dialMatrix, null);
        // Move to the center of the view
        canvas.translate(getWidth() / 2, getHeight() / 2);

        canvas.drawPath(fullSweepPath, backgroundPaint);
        // The blurred copy is drawn first so the sharp progress stroke sits on top of its glow.
        canvas.drawPath(progressPath, glowPaint);
        // progress path shows progress
        canvas.drawPath(progressPath, progressPaint);

        // pointer
        canvas.drawCircle(thumbPosition[0],thumbPosition[1], pointerRadius, pointerPaint);

        // The enlarged halo circle appears only while a touch that began on the arc is active.
        if (touchActive) {
            canvas.drawCircle(thumbPosition[0], thumbPosition[1], pointerRadius + pointerHaloWidth, haloPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (keepSquare) {
            int size = Math.min(width, height);
            setMeasuredDimension(size, size);
        } else {
            setMeasuredDimension(width, height);
        }
        
        // The radii come from the default width and height, not the squared size. Stroke width and
        // 1.5 times the arc stroke are subtracted so the stroke stays inside the view. For
        // example, a 300 px view at density 2 gives 150 - 10 - 6 = 134.
        radiusY = (height / 2.0f) - strokeWidth - arcStrokeWidth*1.5f;
        radiusX = (width / 2.0f) - strokeWidth - arcStrokeWidth*1.5f;
        // Limits can only shrink a radius. Each limit is in pixels, measured from the centre.
        if (useLimits) {
            if (limitHeight - strokeWidth - pointerRadius - arcStrokeWidth < radiusY)
                radiusY = limitHeight - strokeWidth - pointerRadius - arcStrokeWidth*1.5f;
            if (limitWidth - strokeWidth - pointerRadius - arcStrokeWidth < radiusX)
                radiusX = limitWidth - strokeWidth - pointerRadius - arcStrokeWidth*1.5f;
        }
        if (keepSquare) {
            radiusY = radiusX = Math.min(radiusY, radiusX);
        }

        // Paths are rebuilt on every measure pass because the radii may have changed.
        updatePaths();
        
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // This expects the Bundle produced by onSaveInstanceState below. The parent view's own
        // state travels inside it under "PARENT".
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("PARENT");
        super.onRestoreInstanceState(superState);

        maxProgress = bundle.getInt("MAX");
        progress = bundle.getInt("PROGRESS");
        circleColor = bundle.getInt("mCircleColor");
        circleProgressColor = bundle.getInt("mCircleProgressColor");
        pointerColor = bundle.getInt("mPointerColor");
        pointerHaloColor = bundle.getInt("mPointerHaloColor");
        pointerAlpha = bundle.getInt("mPointerAlpha");
        pointerAlphaOnTouch = bundle.getInt("mPointerAlphaOnTouch");

        // Paints are rebuilt because the restored colours and alphas must reach the Paint objects.
        // Angles, sizes and flags are not in the bundle and keep their attribute values.
        initPaints();
        updatePaths();

    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle state = new Bundle();
        state.putParcelable("PARENT", superState);
        state.putInt("MAX", maxProgress);
        state.putInt("PROGRESS", progress);
        state.putInt("mCircleColor", circleColor);
        state.putInt("mCircleProgressColor", circleProgressColor);
        state.putInt("mPointerColor", pointerColor);
        state.putInt("mPointerHaloColor", pointerHaloColor);
        state.putInt("mPointerAlpha", pointerAlpha);
        state.putInt("mPointerAlphaOnTouch", pointerAlphaOnTouch);

        return state;
    }

    private int themeIndex;
    private int viewWidth, viewHeight;

    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
    	if(isInEditMode())
    	{}
		else
		{
	    	SharedPreferences themeChanger = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
			String temeValue = themeChanger.getString("teme_preference", "-1");
			themeIndex = Integer.parseInt(temeValue);
	
			this.viewWidth = w;
			this.viewHeight = h;
			dialMatrix = new Matrix();
			
			// The source bitmap is decoded only once per view. Later size changes only rescale it.
			// An inSampleSize of 2 decodes at half width and half height to save memory.
			if (decodedBitmap == null) 
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inSampleSize = 2;
				
			    switch (themeIndex) 
			    {
					case -1:
						decodedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.round_full_podloga, options);
						break;
					case 0:
						decodedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.volumefekt_svitla, options);
						break;
					case 1:
						decodedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.volumefekt, options);
						break;
				}
			}
			// The dial is stretched to the full view size, so a view that is not square distorts
			// the image.
			dialBitmap = Bitmap.createScaledBitmap(decodedBitmap, w, h, true);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // convert the touch event to local coordinates
        float xLoc = event.getX() - (getWidth()/2);
        // From here on, coordinates are relative to the view centre, which matches the (0, 0)
        // centre of outerBounds.
        float yLoc = event.getY() - (getHeight()/2);

        //distance of the touch from the center
        float fromCenter = (float)Math.sqrt(Math.pow(outerBounds.centerX() - xLoc,2) + Math.pow(outerBounds.centerY() - yLoc,2));

        //the outer to inner bounds depending on where the band is drawn/touched
        float outerRadius, innerRadius;
        float touchHalfWidth;
        
        // The touch band is the wider of the configured touch radius in pixels and the stroke
        // width, split evenly on each side of the arc.
        if(strokeWidth < (touchRadius*density))
        	touchHalfWidth = (touchRadius*density)/2;
        else
        	touchHalfWidth = strokeWidth/2;
        
        // Using the larger radius for the outer edge and the smaller for the inner edge keeps an
        // oval arc fully inside the band.
        outerRadius = Math.max(radiusY, radiusX) + touchHalfWidth;
        innerRadius = Math.min(radiusY, radiusX) - touchHalfWidth;

        // atan2 returns values in (-180, 180] degrees here, so the modulo leaves them unchanged.
        // The next check shifts negatives into [0, 360).
        float touchAngle = (float)(Math.atan2(yLoc,xLoc)/Math.PI*180 %360);
        if(touchAngle < 0){ //check for the bottom 0-180 degree area
            touchAngle = 360 + touchAngle;
        }
        // angleFromStart and angleFromEnd are clockwise distances in [0, 360). The "to" values are
        // the matching counter-clockwise distances back to that point.
        angleFromStart = (touchAngle - startAngle); //angle from the start of progress draw
        angleFromStart = angleFromStart < 0 ? 360 + angleFromStart : angleFromStart;
        angleToStart = 360 - angleFromStart;

        angleFromEnd = (touchAngle - endAngle); //angle from the end of progress draw
        angleFromEnd = angleFromEnd < 0 ? 360 + angleFromEnd : angleFromEnd;
        angleToEnd = 360 - angleFromEnd;

        //see if the arc was touched
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                //check if the pointer was touched
                
                if (angleFromStart > sweepAngle) {
                    touchActive = false;
                    return false;
                }else{
                    if(fromCenter < innerRadius || fromCenter > outerRadius) {
                        touchActive = false;
                        return false;
                    }else{
                    	//move the pointer to the touched position
                            setCurrentAngle(touchAngle);
                            lastAngleFromStart = angleFromStart;
                            movingClockwise = true;

                        //pointer looks pressed
                        haloPaint.setAlpha(pointerAlphaOnTouch);

                        updatePaths();
                        invalidate();

                        if(progressListener != null){
                            progressListener.onValueChanged(this, progress);
                        }
                        touchActive = true;
                        reachedEnd = false;
                        reachedStart = false;
                    }
                }
                break;

                //release touch
            case MotionEvent.ACTION_UP:

                haloPaint.setAlpha(pointerAlpha);

                // Only a gesture that started on the arc notifies the listener on release, sending
                // the final value once more.
                if (touchActive) {
                    touchActive = false;
                    invalidate();

                    if(progressListener != null){
                        progressListener.onValueChanged(this, progress);
                    }
                }else{
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (touchActive) {

                    if (lastAngleFromStart < angleFromStart) {
                        // A jump of more than 180 degrees between moves means the drag crossed the
                        // start seam. For example, going counter-clockwise from 5 to 355 crosses
                        // it, and then progress is pinned at 0.
                        if (angleFromStart - lastAngleFromStart > 180 && !movingClockwise) {
                            //passed 360 and start
                            reachedStart = true;
                            reachedEnd = false;
                        } else {
                            //нормальный проход
                            movingClockwise = true;
                        }
                    } else {
                        // The mirror case: going clockwise from 355 to 5 wraps past the end, so
                        // progress is pinned at maxProgress.
                        if (lastAngleFromStart - angleFromStart > 180 && movingClockwise) {
                            //passed 0 and end
                            reachedEnd = true;
                            reachedStart = false;
                        } else {
                            movingClockwise = false;
                        }
                    }

                    //turn incorrect, drop it
                    if (reachedStart && movingClockwise) {
                        reachedStart = false;
                    }
                    if (reachedEnd && !movingClockwise) {
                        reachedEnd = false;
                    }
                    if (reachedStart && !movingClockwise && angleToStart > 90) {
                        reachedStart = false;
                    }
                    if (reachedEnd && movingClockwise && angleFromEnd > 90) {
                        reachedEnd = false;
                    }

                    // On a partial arc, moving clockwise from inside the sweep into the gap also
                    // pins the value at max.
                    if (!reachedEnd && angleFromStart > sweepAngle && movingClockwise && lastAngleFromStart < sweepAngle) {
                        reachedEnd = true;
                    }

                    if (reachedStart) {
                        progress = 0;
                        updatePaths();
                        invalidate();
                        if(progressListener != null){
                            progressListener.onValueChanged(this, progress);
                        }

                    }else if (reachedEnd) {
                        progress = maxProgress;
                        updatePaths();
                        invalidate();
                        if(progressListener != null){
                            progressListener.onValueChanged(this, progress);
                        }
                    }else{
                        // Touches beyond the outer band edge are ignored unless ignoreOutside is
                        // set. Within range, the angle only changes while the touch stays inside
                        // the sweep.
                        if (ignoreOutside || fromCenter <= outerRadius) {
                            // only update if the pointer is on the view or if ignoreOutside is set
                            if (!(angleFromStart > sweepAngle)) {
                                // only update if it's not out of bounds
                                setCurrentAngle(touchAngle);
                            }
                            updatePaths();
                            invalidate();

                            //издать событие
                            if(progressListener != null){
                                progressListener.onValueChanged(this, progress);
                            }
                        }
                        else {
                            // Breaking here skips the update of lastAngleFromStart, so direction
                            // is judged against the last accepted position.
                            break;
                        }
                    }
                    lastAngleFromStart = angleFromStart;
                }
                else{
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:

                // A cancel resets the halo and drops the touch without notifying the listener.
                haloPaint.setAlpha(pointerAlpha);

                touchActive = false;
                invalidate();
                break;
        }

        // During an active drag the parent is told not to intercept, so a scrolling container
        // cannot take the gesture away mid-turn.
        if(event.getAction() == MotionEvent.ACTION_MOVE)
            if(getParent() != null)
       
                getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

}

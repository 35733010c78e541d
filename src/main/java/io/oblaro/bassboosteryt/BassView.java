/*
 * Draws a knob bitmap rotated in proportion to MusicVolumeEQ.bassLevel and hands every touch event
 * to a GestureDetector built around KnobGestureListener. onSizeChanged must run before onDraw,
 * because it creates the rotation matrix, the detector and the scaled bitmap. That bitmap is
 * chosen by the "teme_preference" setting and scaled to a fixed 59.3dp square. updateRotation
 * recomputes the angle from the shared bass level, redraws, and then calls
 * MusicVolumeEQ.applyBassStrength.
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

public class BassView extends View 
{

	// Logo angle controls
	private final float maxAngle = 280.0f;
	private final float maxValue = 1000.0f;
	
	public static final String emptyValue = null;
	
	boolean active;
	
	private GestureDetector gestureDetector;
	
	// end logo angle controls
	
	private boolean initialized = false;
	
	private Bitmap sourceBitmap, scaledBitmap;

	float lastX, lastY, startX, startY;
	
	Matrix rotationMatrix;
	float [] matrixValues = new float[9];
	
	// Angle in degrees of the point (x, y), both shifted by -1
	static float getAngle(float x, float y)
	{
		// x - 1 is passed as the first atan2 argument and y - 1 as the second, so the result is
		// measured from the shifted y axis.
		return (float) Math.toDegrees(Math.atan2(x - 1.0f, y - 1.0f));
	}
	
	/**
	 * This is a static pass-through, so it can be called without a view instance.
	 */
	public static void applyBassStrength() 
	{
		MusicVolumeEQ.applyBassStrength();
	}	
	
	public void updateRotation() 
	{

		rotationMatrix = new Matrix();
		// The angle works out to bassLevel / 3.5714285 + 5, because the /10 and *10 cancel. For
		// example, 500 gives 145, 1000 gives 285 (clamped to 280 below), and 0 gives 5 (dropped to
		// 0 below).
		angle = (MusicVolumeEQ.bassLevel / 3.5714285f + 5) / 10f * 10;
		if (angle > 280) 
		{
			angle = 280;
		}
		if (angle < 9) 
		{
			angle = 0;
		}
		// The pivot is the centre of the fixed 59.3dp bitmap square, not the view's measured size,
		// so the knob spins about the bitmap's own centre.
		rotationMatrix.postRotate((float) angle, viewWidth / 2.0f, viewHeight / 2.0f);

		invalidate();
		// The strength is applied after invalidate, so the redraw is queued before the effect call
		// runs.
		applyBassStrength();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.drawBitmap(scaledBitmap, rotationMatrix, null);
	}
	
	int viewWidth, viewHeight;
	float lastAngle = Float.NaN;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		if(isInEditMode())
		{}
		else
		{
			// The size is fixed in dp and ignores w and h. This keeps the bitmap the same physical
			// size on every layout.
			viewWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 59.3f, getResources().getDisplayMetrics());
			viewHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 59.3f, getResources().getDisplayMetrics());
	        
			rotationMatrix = new Matrix();
			angle = (MusicVolumeEQ.bassLevel / 3.5714285f + 5) / 10f * 10;
			if (angle > 280) 
			{
				angle = 280;
			}
			if (angle < 9) 
			{
				angle = 0;
			}
			rotationMatrix.postRotate((float) angle, viewWidth / 2.0f, viewHeight / 2.0f);
			
			gestureDetector = new GestureDetector(new KnobGestureListener(this));
			
			SharedPreferences themeChanger = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
			String temeValue = themeChanger.getString("teme_preference", "-1");
			int temeTip = Integer.parseInt(temeValue);
			
			// Only theme values -1 and 0 choose a bitmap here.
			switch (temeTip) 
			{
				case -1: 
						sourceBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bass);
						break;
				case 0: 
						sourceBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bass_svitla);
						break;
			}
	        scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, viewWidth, viewHeight, true);		
		}
		super.onSizeChanged(w, h, oldw, oldh);

    }
	
	
	// Various usful variables
	double angle;
	float startAngle;

    public BassView(Context context) 
    {
            super(context);
            // Only the single-argument constructor makes the view focusable. Views inflated from
            // XML use the other constructors.
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
    }
    
    public BassView(Context context, AttributeSet attrs) 
    {
            super(context, attrs);
    }
    
    public BassView(Context context, AttributeSet attrs, int defStyle) 
    {
            super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
	    	switch (event.getAction()) 
	        {
	        	case MotionEvent.ACTION_DOWN:
	        		break;
	        	case MotionEvent.ACTION_MOVE:
	        		break;
	        	case MotionEvent.ACTION_UP:
	        		break;
	        		
	        }
	    	// The switch above takes no action. Whether the event is consumed depends entirely on
	    	// the gesture detector's result.
	    	return gestureDetector.onTouchEvent(event);
    }
}

/*
 * Draws a knob bitmap that moves along a fixed 155 dp vertical track, with its position stored in
 * the static MusicVolumeEQ.level230 so other code can read and set it. onSizeChanged must run
 * first: it computes pixel sizes, places the matrix at trackHeight − level230, creates the gesture
 * detector and the scaled bitmap. moveBy translates the matrix and sets animating. onDraw clamps
 * the translation to 0..trackHeight, recomputes level230 and calls
 * MusicVolumeEQ.updateBand1Display while animating. The flag clears 500 ms after a finger lifts or
 * after restorePosition.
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

public class F230View extends View
{
	public static final String tag = null;
	
	private Bitmap knobBitmap;
	private Bitmap scaledBitmap;
	private Matrix matrix;
	private GestureDetector gestureDetector;
	private float position;      // Current position on the screen
	/**
	 * Shared by all instances because it is static; onSizeChanged sets it to 1.
	 */
	private static int scale;
	float [] matrixValues = new float [9];
	boolean animating = false;
	
	private int knobWidth;
	private int knobHeight;
	private int trackHeight;           // Amount of pixels to travel while scrolling
	private int offsetY;
	
	private int originX = 0;
		
	public F230View(Context context)
	{
		super(context);
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	public F230View(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public F230View(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public static void updatePresetLabel()
	{
        EQ.updatePresetLabel();
	}

	/**
	 * Places the knob from level230 by reversing onDraw's mapping; trackHeight 310 and level230
	 * 200 give translation 110. animating makes the next draw refresh the display, and the flag
	 * drops after 500 ms.
	 */
	public final void restorePosition()
	{
		// Initialize the matrix that will be used to move the Bitmap
		matrix = new Matrix();
		
		// Move the knob to the stored position
		matrix.postTranslate(0, trackHeight - MusicVolumeEQ.level230);
		
		// Update the view
		animating = true;
		invalidate();
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				animating = false;
			}
		}, 500);
	}

	public final void moveBy(float dy)
	{
		// Start animating the dragging of the knob
		animating = true;
		
		// Move the bitmap that is drawn
		matrix.postTranslate(0, dy);
		
		// Update the view
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Get the current position of the bitmap and update the displayed value
		matrix.getValues(matrixValues);
		
		position = matrixValues[Matrix.MTRANS_Y];
		
		// Clamped translations are stored back into the matrix, so drags past either end do not
		// accumulate beyond the track.
		if (position <= 0)
		{
			position = 0;
			matrixValues[Matrix.MTRANS_Y] = position;
			matrix.setValues(matrixValues);
		}
		
		if (position >= trackHeight)
		{
			position = trackHeight;
			matrixValues[Matrix.MTRANS_Y] = position;
			matrix.setValues(matrixValues);
		}
			
		// Draw the knob bitmap at the new position
		canvas.drawBitmap(scaledBitmap, matrix, null);
		
		// The int cast applies to position before the division by scale. With trackHeight 310,
		// position 110 gives 200; the top edge gives 310 and the bottom gives 0. This runs on each
		// draw.
		MusicVolumeEQ.level230 = (int) position/scale;
		MusicVolumeEQ.level230 = trackHeight - MusicVolumeEQ.level230;
		
		// Update value while animating
		if (animating)
		{
			MusicVolumeEQ.updateBand1Display();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
        if (!isInEditMode())
        {
    		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext().getApplicationContext());
    		// A missing key parses as -1, and a non-integer string makes parseInt throw
    		// NumberFormatException.
    		int theme_preference = Integer.parseInt(sharedPreferences.getString("teme_preference", "-1"));
    		
			scale = 1;
			
			// The truncating casts drop fractions: 57.3 dp at density 2.0 is 114.6 and becomes 114
			// px.
			knobWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			knobHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57.3f, getResources().getDisplayMetrics());
			trackHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics());
			// The knob starts at the level already held in MusicVolumeEQ.level230.
			offsetY = trackHeight - MusicVolumeEQ.level230;
		
			matrix = new Matrix();
			matrix.postTranslate(originX, offsetY);
			
			gestureDetector = new GestureDetector(new F230ViewGestureListener(this));
			
			// Only -1 and 0 choose a bitmap.
			switch (theme_preference)
			{
			case -1:
				knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knobeq);
				break;
			case 0:
				knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knobeq_svitla);
				break;
			default:
				break;
			}

			scaledBitmap = Bitmap.createScaledBitmap(knobBitmap, knobWidth, knobHeight, true);
        }

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The 500 ms delay keeps band updates running briefly after release, on the thread that
		// created the Handler.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			new Handler().postDelayed(new Runnable() 
			{
				public void run() 
				{
					animating = false;
				}
			}
			, 500);
		}
		
		return gestureDetector.onTouchEvent(event);
	}
}

/*
 * Draws a knob bitmap that slides up and down a track and turns its position into an integer value
 * reported to a ValueListener. onSizeChanged must run before any drawing, because it builds the
 * matrix, the gesture detector and the scaled bitmap that onDraw uses. It does this from the theme
 * preference and from integer resources converted from dp to pixels. moveBy shifts the matrix and
 * sets animating. onDraw then clamps the shift to 0..trackHeight, derives valueOffset and passes
 * it to updateValue while animating is set. animating clears 500 ms after a finger lifts or after
 * restorePosition, so values keep flowing briefly after release.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import io.oblaro.bassboosteryt.config.AppSettings;

public class F14View extends View
{
	/**
	 * Knob size in dp, read from integer resources in onSizeChanged and then converted to pixels.
	 */
	int knobX, knobY;
	int visinaY;
	
	private int theme_preference;
	
	private int knobWidth;
	private int knobHeight;
	
	private int trackHeight;           // Amount of pixels to travel while scrolling
	
	private int offsetY;
	private int originX = 0;
	private Bitmap knobBitmap;
	private Bitmap scaledBitmap;
	private Matrix matrix;
	private GestureDetector gestureDetector;
	private float position;      // Current position on the screen
	/**
	 * Divisor from pixels of travel to value units; onSizeChanged sets it to 1, so one pixel is
	 * one unit.
	 */
	private int scale;
	float [] matrixValues = new float [9];
	boolean animating = false;	

	private ValueListener listener;	
	private int value;
	/**
	 * Last value derived from the knob position. restorePosition and onSizeChanged place the knob
	 * at trackHeight minus this, which reverses the mapping in onDraw.
	 */
	private int valueOffset = 0;
		
	public F14View(Context context)
	{
		super(context);
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	public F14View(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public F14View(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public static void resetPresetLabel()
	{
        EQ_full.resetPresetLabel();
	}

	/**
	 * Rebuilds the matrix from valueOffset and needs trackHeight from an earlier onSizeChanged.
	 * For example, trackHeight 310 and valueOffset 210 give a translation of 100. animating lets
	 * the next onDraw report the value, and the posted task turns it off after 500 ms.
	 */
	public final void restorePosition()
	{
		// Initialize the matrix that will be used to move the Bitmap
		matrix = new Matrix();
		
		// Move the knob to the stored position
		matrix.postTranslate(0, trackHeight - valueOffset);
		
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

	/**
	 * Updates value based on the knobs position and notifies the listener if there is one
	 */
	public final void updateValue(int value)
	{
		// Equal values are skipped, so repeated draws at one position notify the listener once.
		if (this.value != value)
		{
			this.value = value;
			if (listener != null)
			{
				listener.onValueChanged(this, value);
			}
			// Kept equal to value so a later restorePosition or onSizeChanged returns the knob to
			// where this value came from.
			valueOffset = value;			
		}
	}
	
	/**
	 * Method public annyone can use to set a listener
	 * 
	 * @param l The ValueListener to be set
	 */
	public final void setValueListener(ValueListener l)
	{
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Get the current position of the bitmap and update the displayed value
		matrix.getValues(matrixValues);
		
		position = matrixValues[Matrix.MTRANS_Y];
		
		// Clamped translations are written back into the matrix, so later moveBy deltas start from
		// the edge rather than from an overshoot.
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
		
		// The cast applies to position before the division. With trackHeight 310, position 100
		// gives 310 − 100 = 210; the top edge gives 310 and the bottom gives 0.
		valueOffset = (int) position/scale;
		valueOffset = trackHeight - valueOffset;
		
		// Update value while animating
		if (animating)
		{
			updateValue(valueOffset);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
        if (!isInEditMode())
        {
    		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext().getApplicationContext());
    		 // The preference is stored as a string and a missing key yields -1; a non-integer
    		 // string makes Integer.parseInt throw NumberFormatException.
    		 theme_preference = Integer.parseInt(sharedPreferences.getString("teme_preference", "-1"));
    		
			scale = 1;
			
			Resources resources = this.getResources();
			knobX = resources.getInteger(R.integer.knob_x);
			knobY = resources.getInteger(R.integer.knob_y);
			
			int orientation = getResources().getConfiguration().orientation;
			if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				visinaY = resources.getInteger(R.integer.visina_y_land);
				// Publishes the same track length in pixels as a static on AppSettings, for code
				// outside this view.
				AppSettings.trackHeightPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (getResources().getInteger(R.integer.visina_y_land)), getResources().getDisplayMetrics());
			}
			else
			{
				visinaY = resources.getInteger(R.integer.visina_y);
				AppSettings.trackHeightPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (getResources().getInteger(R.integer.visina_y)), getResources().getDisplayMetrics());
			}
			
			knobWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, knobX, getResources().getDisplayMetrics());
			knobHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, knobY, getResources().getDisplayMetrics());
			// applyDimension returns a float and the cast truncates; for example, 155 dp at
			// density 2.0 becomes 310 px.
			trackHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, visinaY, getResources().getDisplayMetrics());
			// Starting from valueOffset keeps the knob at the same value when the size changes.
			offsetY = trackHeight - valueOffset;
		
			matrix = new Matrix();
			matrix.postTranslate(originX, offsetY);
			
			gestureDetector = new GestureDetector(this.getContext(), new F14ViewGestureListener(this));
			
			// Only -1 and 0 choose a bitmap; theme 0 also takes its knob height from a separate
			// resource.
			switch (theme_preference)
			{
			case -1:
				knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knob);
				break;
			case 0:
				knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knob_svitla);
				knobHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.knob_y_svitla), getResources().getDisplayMetrics());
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
		// Value updates continue for 500 ms after the finger lifts; the Handler runs the reset on
		// the thread that created it.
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
		
		// Every event, including the up event, goes to the detector, and its result is returned as
		// the handled flag.
		return gestureDetector.onTouchEvent(event);
	}
}

package io.oblaro.bassboosteryt;

import android.content.Context;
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

/**
 * A vertical slider knob that reports to a SliderValueListener. The value is trackLength minus the
 * matrix Y translation, so it falls from trackLength at the top to 0 at the bottom.
 */
public class F14View_slider extends View
{
	int knobX, knobY;
	int visinaY;
	
	private int trackLength;           // Amount of pixels to travel while scrolling
	
	private int originX = 0;
	private Bitmap scaledBitmap;
	private Matrix matrix;
	private GestureDetector gestureDetector;
	private int scale;
	float [] matrixValues = new float [9];
	boolean animating = false;	

	private SliderValueListener listener;	
	private int value;
	private int valueOffset = 0;
		
	/**
	 * Only this constructor makes the view focusable. The XML constructors keep the default.
	 */
	public F14View_slider(Context context)
	{
		super(context);
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	public F14View_slider(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public F14View_slider(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public static void updatePresetLabel()
	{
	}

	/**
	 * Rebuilds the matrix from valueOffset with the inverse of the onDraw mapping. Animating stays
	 * set for 500 ms so the listener gets the value.
	 */
	public final void restorePosition()
	{
		// Initialize the matrix that will be used to move the Bitmap
		matrix = new Matrix();
		
		// Move the knob to the stored position
		matrix.postTranslate(0, trackLength - valueOffset);
		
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

	/**
	 * originX is 0, so the knob moves only vertically. Bounds are left to onDraw.
	 */
	public final void moveBy(float dy)
	{
		// Start animating the dragging of the knob
		animating = true;
		
		// Move the bitmap that is drawn
		matrix.postTranslate(originX, dy);
		
		// Update the view
		invalidate();
	}

	/**
	 * Updates value based on the knobs position and notifies the listener if there is one
	 */
	public final void updateValue(int value)
	{
		// The listener is called only when the value actually changes.
		if (this.value != value)
		{
			this.value = value;
			if (listener != null)
			{
				listener.onValueChanged(this, value);
			}
			valueOffset = value;			
		}
	}
	
	/**
	 * Method public annyone can use to set a listener
	 * 
	 * @param l The SliderValueListener to be set
	 */
	public final void setValueListener(SliderValueListener l)
	{
		listener = l;
	}

	/**
	 * Needs onSizeChanged to have set matrix, scaledBitmap and a nonzero scale.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Get the current position of the bitmap and update the displayed value
		matrix.getValues(matrixValues);
		
		float position = matrixValues[Matrix.MTRANS_Y];
		
		// The clamped translation is written back so later drags start from the edge.
		if (position <= 0)
		{
			position = 0;
			matrixValues[Matrix.MTRANS_Y] = position;
			matrix.setValues(matrixValues);
		}
		
		if (position >= trackLength)
		{
			position = trackLength;
			matrixValues[Matrix.MTRANS_Y] = position;
			matrix.setValues(matrixValues);
		}
			
		// Draw the knob bitmap at the new position
		canvas.drawBitmap(scaledBitmap, matrix, null);
		
		// Example: trackLength 300 and position 120.4 give 120 after the cast, so the value is
		// 180.
		valueOffset = (int) position/scale;
		valueOffset = trackLength - valueOffset;
		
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
    		// The theme must parse as an integer, and "-1" is used when it is unset.
    		int theme_preference = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.getContext().getApplicationContext()).getString("teme_preference", "-1"));
    		
			scale = 1;
			
			Resources resources = this.getResources();
			knobX = (resources.getInteger(R.integer.knob_x_slider));
			knobY = (resources.getInteger(R.integer.knob_y_slider));

			// Orientation picks which track length resource is used.
			int orientation = getResources().getConfiguration().orientation;
			if(orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				visinaY = resources.getInteger(R.integer.visina_y_slider_land);
			}
			else
			{
				visinaY = resources.getInteger(R.integer.visina_y_slider);
			}
			
			// The knob and track resources are in dp. The cast drops the fraction of the pixel
			// result.
			int knobWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, knobX, getResources().getDisplayMetrics());
			int knobHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, knobY, getResources().getDisplayMetrics());
			trackLength = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, visinaY, getResources().getDisplayMetrics());
			int offsetY = trackLength - valueOffset;
	
			matrix = new Matrix();
			matrix.postTranslate(originX, offsetY);
			
			gestureDetector = new GestureDetector(this.getContext(), new F14ViewSliderGestureListener(this));
			
			Bitmap knobBitmap = null;
			switch (theme_preference)
			{
			case -1:
				knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knob);
				break;
			case 0:
				knobBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.knob_svitla);
				// This theme replaces knobHeight with its own resource.
				knobHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.knob_y_slider_svitla), getResources().getDisplayMetrics());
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
		// On release, animating stays set for 500 ms so a fling still reaches the listener.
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

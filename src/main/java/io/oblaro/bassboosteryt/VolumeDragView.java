/*
 * A vertical drag control for the music volume. A Matrix holds the drag offset, and touches go to
 * a GestureDetector built with a VolumeDragGestureListener. onDraw clamps the offset to the top
 * half of the view and converts it to a volume step; while a drag is active it applies that step
 * and shows it. Size changes recompute shared host geometry, restart the redraw loop and place the
 * matrix at the current volume.
 */
package io.oblaro.bassboosteryt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class VolumeDragView extends View{

	final slider_expand host;

	private Matrix matrix; 
	private GestureDetector gestureDetector;
	private Runnable redrawLoop = new RedrawLoop(this);
	private int centerY;
	float[] values = new float [9];

	public VolumeDragView(slider_expand host, Context context){
		super(context);
		this.host = host;
	}

    
	/**
	 * Moves of more than one pixel count as a real drag and turn on volumeVisible, which onDraw
	 * needs before it changes the volume.
	 */
	public final void translate(float dy)
	{
		if (dy > 1f || dy < -1f) {
			host.volumeVisible = true;
		}
		
		// matrix is created in onSizeChanged, so translate and onDraw need a size change first.
		matrix.postTranslate(0f,dy);
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas){
		matrix.getValues(values);
		float currentY = values[Matrix.MTRANS_Y];

		// Clamps the offset to 0..centerY and writes it back, so the next drag starts from the
		// clamped spot.
		if( currentY <= 0 ){
			currentY = 0;
			values[Matrix.MTRANS_Y] = currentY;
			matrix.setValues(values);
		}
		if( currentY >= centerY ){
			currentY = centerY;
			values[Matrix.MTRANS_Y] = currentY;
			matrix.setValues(values);
		}
		
		host.dragOffset = centerY - (int)currentY;
		// Example: centerY 600 and maxVolume 15 give 40 px per step, so an offset of 200 maps to
		// step 5; Math.max keeps the divisor at 1 or more on small views.
		host.volumeSteps = host.dragOffset / Math.max(1, centerY / host.maxVolume);
		
		if(host.volumeVisible){
			host.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, host.volumeSteps, 0);
			host.showVolume(host.volumeSteps);
		}
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		host.handler.removeCallbacks(host.updateTask);

		if(h>0)
		{	
			host.delayHandler.removeCallbacks(redrawLoop);
			host.delayHandler.post(redrawLoop);
		} else {
			host.delayHandler.removeCallbacks(redrawLoop);
		}
		host.canvasHeight = h;
		host.canvasWidth = w;
		// Sizes under 10 become 10 so the divisions below never divide by zero.
		if(host.canvasHeight<10) host.canvasHeight=10;
		if(host.canvasWidth<10) host.canvasWidth=10;
		centerY = host.canvasHeight/2;
		host.barWidth = (host.canvasWidth - host.barPadding*15) / host.bandCount;
		host.barStep = (float)host.canvasWidth / (host.bandCount);
		host.dashLength = host.canvasHeight / (host.canvasHeight/10);
		host.dashGap = (int)((float)host.canvasHeight / (host.canvasHeight/2.8));
		host.barPadding = host.canvasWidth / (host.canvasWidth/3);
		host.barScale = host.canvasHeight / 46;
		host.gain = host.canvasHeight / (host.canvasHeight/4);
		host.handler.postDelayed(host.updateTask, 1);
		// A new detector and matrix are built on each size change, which drops any drag in
		// progress.
		gestureDetector = new GestureDetector(host, new VolumeDragGestureListener(this));
		int volume = host.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// This reverses the onDraw mapping: volume 5 with 40 px steps starts at 600-200 = 400.
		int startY = centerY - (volume*(centerY/host.maxVolume));
		matrix = new Matrix();
		matrix.postTranslate(0,startY);	
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// A touch down shows the controls again; HideControlsTask hides them after release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {	host.getSupportActionBar().show();host.toolbarShadow.setVisibility(View.VISIBLE);host.leftButton.setVisibility(View.VISIBLE);host.rightButton.setVisibility(View.VISIBLE);} 

		// On release, the volume reset runs after 500 ms and the controls hide after 3 s.
		if (event.getAction() == MotionEvent.ACTION_UP) (new Handler()).postDelayed(new DelayedVolumeReset(this), 500);		

		if (host.volumeVisible && event.getAction() == MotionEvent.ACTION_UP) gestureDetector.onTouchEvent(event);             

		if (event.getAction() == MotionEvent.ACTION_UP) (new Handler()).postDelayed(new HideControlsTask(this), 3000);

		return gestureDetector.onTouchEvent(event);
	}
	
		
}

/*
 * A custom view that draws a bar spectrum for the host screen by handing each frame to
 * host.drawBars with host.spectrum. A PaintRedrawLoop on host.delayHandler invalidates it every 20
 * ms while it has height. On each size change it pauses the host's update task and reloads the
 * theme from default preferences. It then recomputes the bar and dash geometry into host fields,
 * rebuilds the static paints for that theme and posts the update task again.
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

public final class EqualizerPaintView extends View{

	final slider_expand host;

	private Runnable redrawLoop = new PaintRedrawLoop(this);
	private int centerY;
	float[] values = new float [9];

	public EqualizerPaintView(slider_expand host, Context context){
		super(context);
		this.host = host;
	}

	public final void stopRedraw(){
		// Removing the loop before posting keeps at most one redraw loop queued, even if
		// startRedraw is called many times.
		host.delayHandler.removeCallbacks(redrawLoop);
	}
	
	public final void startRedraw(){
		host.delayHandler.removeCallbacks(redrawLoop);
		host.delayHandler.post(redrawLoop);
	}

	@Override
	protected final void onDraw(Canvas canvas){
		
		// drawing errors are ignored
		try {
			host.drawBars(canvas, host.spectrum);
		} catch (Exception e) {
		
		}	
		
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {

		host.handler.removeCallbacks(host.updateTask);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		// The theme is stored as a string and parsed here; a non-numeric value throws
		// NumberFormatException.
		host.themeMode = Integer.parseInt(prefs.getString("teme_preference", "-1"));

		if(h>0)
		{
			startRedraw();
		} else {
			stopRedraw();
		}
		host.canvasHeight = h;
		host.canvasWidth = w;
		// Clamping to at least 10 keeps canvasHeight/10 and canvasWidth/3 nonzero in the divisions
		// below.
		if(host.canvasHeight<10) host.canvasHeight=10;
		if(host.canvasWidth<10) host.canvasWidth=10;
		centerY = host.canvasHeight/2;
		// barWidth uses the barPadding from the previous size change, because barPadding is
		// recomputed further down. Example: width 1080, 4 bands, padding 3 gives (1080-45)/4 =
		// 258.
		host.barWidth = (host.canvasWidth - host.barPadding*15) / host.bandCount;
		host.barStep = (float)host.canvasWidth / (host.bandCount);
		// With height 1000: dashLength 1000/100 = 10, and dashGap is about 2.8 truncated to 2.
		host.dashLength = host.canvasHeight / (host.canvasHeight/10);
		host.dashGap = (int)((float)host.canvasHeight / (host.canvasHeight/2.8));
		// With width 1080, barPadding = 1080/360 = 3, and barStep = 1080/4 = 270 for four bands.
		host.barPadding = host.canvasWidth / (host.canvasWidth/3);
		// Integer division, so heights under 46 give a barScale of 0.
		host.barScale = host.canvasHeight / 46;
		// With height 1000, gain is 1000/250 = 4.
		host.gain = host.canvasHeight / (host.canvasHeight/4);
		
		// These paints are static fields of slider_expand, so the settings made here replace any
		// set before.
		slider_expand.highlightPaint.setColor(Color.WHITE);
		// The stroke leaves barPadding pixels between neighbouring bars, for example 258-3 = 255
		// px wide.
		slider_expand.highlightPaint.setStrokeWidth(host.barWidth - host.barPadding);
		// The dash pattern draws dashLength px, then skips dashGap px, which splits each bar into
		// segments.
		slider_expand.highlightPaint.setPathEffect(new DashPathEffect(new float[]{host.dashLength, host.dashGap}, 0));
		slider_expand.linePaint.setColor(Color.rgb(255, 69, 0));
		slider_expand.linePaint.setStrokeWidth(host.barWidth - host.barPadding);
		slider_expand.linePaint.setPathEffect(new DashPathEffect(new float[]{host.dashLength, host.dashGap}, 0));
		
		// Themes -1 and 1 share bar colours and differ only in the grid colour; for any other
		// theme barPaint and gridPaint keep their earlier settings.
		switch (host.themeMode) {		
	
        case -1:
		slider_expand.barPaint.setColor(Color.rgb(154, 205, 50));
		slider_expand.barPaint.setStrokeWidth(host.barWidth - host.barPadding);
		// The gradient runs from a third of getHeight() down to its middle, using the real height
		// rather than the clamped canvasHeight; CLAMP holds the end colours outside that band.
		slider_expand.barPaint.setShader(new LinearGradient(0, getHeight()/3, 0, getHeight()/2,Color.rgb(255, 69, 0), Color.rgb(154, 205, 50), Shader.TileMode.CLAMP));
		slider_expand.barPaint.setPathEffect(new DashPathEffect(new float[]{host.dashLength, host.dashGap}, 0));
		slider_expand.gridPaint.setColor(Color.rgb(39, 39, 39));	
		slider_expand.gridPaint.setStrokeWidth(host.barWidth - host.barPadding);
		slider_expand.gridPaint.setPathEffect(new DashPathEffect(new float[]{host.dashLength, host.dashGap}, 0));
		break;
		
		case 0: 
		slider_expand.barPaint.setColor(Color.rgb(46, 125, 50));
		slider_expand.barPaint.setStrokeWidth(host.barWidth - host.barPadding);
		slider_expand.barPaint.setShader(new LinearGradient(0, getHeight()/3, 0, getHeight()/2,Color.rgb(244, 67, 54), Color.rgb(46, 125, 50), Shader.TileMode.CLAMP));
		slider_expand.barPaint.setPathEffect(new DashPathEffect(new float[]{host.dashLength, host.dashGap}, 0));
		slider_expand.gridPaint.setColor(Color.rgb(182, 182, 182));	
		slider_expand.gridPaint.setStrokeWidth(host.barWidth - host.barPadding);
		slider_expand.gridPaint.setPathEffect(new DashPathEffect(new float[]{host.dashLength, host.dashGap}, 0));
		break;
		
		case 1:
		slider_expand.barPaint.setColor(Color.rgb(154, 205, 50));
		slider_expand.barPaint.setStrokeWidth(host.barWidth - host.barPadding);
		slider_expand.barPaint.setShader(new LinearGradient(0, getHeight()/3, 0, getHeight()/2,Color.rgb(255, 69, 0), Color.rgb(154, 205, 50), Shader.TileMode.CLAMP));
		slider_expand.barPaint.setPathEffect(new DashPathEffect(new float[]{host.dashLength, host.dashGap}, 0));
		slider_expand.gridPaint.setColor(Color.rgb(13, 17, 18));	
		slider_expand.gridPaint.setStrokeWidth(host.barWidth - host.barPadding);
		slider_expand.gridPaint.setPathEffect(new DashPathEffect(new float[]{host.dashLength, host.dashGap}, 0));
		break;
		
		
		}
       
		// Posts the update task again, which was removed at the top, now that geometry and paints
		// are ready.
		host.handler.postDelayed(host.updateTask, 1);
		super.onSizeChanged(w, h, oldw, oldh);
	}
}

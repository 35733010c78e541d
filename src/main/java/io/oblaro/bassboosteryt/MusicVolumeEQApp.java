/*
 * Keeps the Application object reachable statically, creates one analytics Tracker on demand, and
 * holds slider bounds and the per-band gains written by MusicVolumeEQ's setLevel methods.
 */
package io.oblaro.bassboosteryt;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MusicVolumeEQApp extends Application {

	private static MusicVolumeEQApp instance;

	
	public static MusicVolumeEQApp getInstance() {
        return instance;
    }

	private Tracker tracker = null;
	
	public final synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any service or activity is created, so getInstance is non-null there.
		instance = this;
	}

	public int sliderMin;
	public int sliderMax;

	public double gain14;
	public double gain3;
	public double gain60;
	public double gain230;
	public double gain910;
	
}

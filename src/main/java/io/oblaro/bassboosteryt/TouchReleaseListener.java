/*
 * On finger release, asks the owner to sync the service with the volume; returning false lets the
 * touched view still handle the event.
 */
package io.oblaro.bassboosteryt;

import android.view.MotionEvent;
import android.view.View;

final class TouchReleaseListener implements View.OnTouchListener {
	
	final slider_full owner;

	TouchReleaseListener(slider_full owner) {
		this.owner = owner;
	}
			
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_UP) owner.syncServiceWithVolume();
		
		return false;
	}

}

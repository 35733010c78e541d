/*
 * Hides the action bar, toolbar shadow and both side buttons unless a volume drag is showing; the
 * drag view posts it 3 s after each release, and exceptions are swallowed.
 */
package io.oblaro.bassboosteryt;

import android.view.View;

final class HideControlsTask implements Runnable {

	final VolumeDragView view;
	
	HideControlsTask(VolumeDragView view) {
		this.view = view;
	}	
		
	@Override
	public final void run() {             
		try 
		{
			if (!view.host.volumeVisible){

				view.host.getSupportActionBar().hide();view.host.toolbarShadow.setVisibility(View.INVISIBLE);view.host.leftButton.setVisibility(View.INVISIBLE);view.host.rightButton.setVisibility(View.INVISIBLE);               
			}
		} catch (Exception e) {

		}
	}
}

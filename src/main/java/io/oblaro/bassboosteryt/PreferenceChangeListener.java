/*
 * Reacts to settings changes while the main screen is open. A mode or theme change finishes the
 * activity and relaunches Start as a new top task. Turning the lock on while the music service
 * runs shows a snackbar. For every key it then starts MusicVolumeEQ, clears its active flag if the
 * service is running, and rereads the auto-start setting.
 */
package io.oblaro.bassboosteryt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final slider_full owner;

	PreferenceChangeListener(slider_full owner) {
		this.owner = owner;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

		if (key.equals("checkboxMode")) {
			owner.finish();
			Intent intent = new Intent(owner, Start.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.startActivity(intent);
		}

		if (key.equals("teme_preference")) {
			owner.finish();
			Intent intent = new Intent(owner, Start.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.startActivity(intent);
		}

		if (key.equals("checkboxLock")) {
			if (owner.isMusicServiceRunning()) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.getBaseContext());
				boolean lockEnabled = prefs.getBoolean("checkboxLock", false);
					
				if (lockEnabled) {			
					Snackbar.make(owner.findViewById(R.id.container), owner.getString(R.string.a16), Snackbar.LENGTH_LONG).show();					
				} 
				
			}
		}
					
		// This block runs for every changed key, not only the three checked above.
		Intent musicIntent = new Intent(owner, MusicVolumeEQ.class);		
		owner.startService(musicIntent);		
		if(owner.isMusicServiceRunning()) MusicVolumeEQ.active = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.getBaseContext());
		// Auto-start defaults to true when it was never set.
		owner.autoStart = prefs.getBoolean("checkboxAuto", true);

	}
}

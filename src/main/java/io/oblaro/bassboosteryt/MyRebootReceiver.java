/*
 * On any broadcast it receives, starts MusicVolumeEQ when the saved EQEnabled flag, mirrored from
 * checkboxBoot, is true, and always starts MusicEQ_tiny.
 */
package io.oblaro.bassboosteryt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class MyRebootReceiver extends BroadcastReceiver {

	private boolean eqEnabled = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Mode 0 is MODE_PRIVATE; this is the same prefsEQPos file MusicVolumeEQ writes.
		SharedPreferences settings = context.getSharedPreferences(
				"prefsEQPos", 0);
		eqEnabled = settings.getBoolean(
				"EQEnabled", false);
		if (eqEnabled) {
			Intent serviceIntent = new Intent(context, MusicVolumeEQ.class);
			context.startService(serviceIntent);
		}
		Intent tinyServiceIntent = new Intent(context, MusicEQ_tiny.class);
		context.startService(tinyServiceIntent);
	}
}

package io.oblaro.bassboosteryt;

import android.os.AsyncTask;

/**
 * Copies captureSize values from fftBytes into spectrum off the UI thread. Both arrays need at
 * least captureSize entries.
 */
final class SpectrumCopyTask extends AsyncTask<Void, Void, Void> {
	
	final slider_expand owner;

	SpectrumCopyTask(slider_expand owner) {
		this.owner = owner;
	}

	@Override
	protected final Void doInBackground(Void... arg0) {
		
		for(int i = 0; i < owner.captureSize; i++ ){
			owner.spectrum[i] = owner.fftBytes[i];
		}
				
		return null;
	}

}

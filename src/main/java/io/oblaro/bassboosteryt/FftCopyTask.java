package io.oblaro.bassboosteryt;

import android.os.AsyncTask;

/**
 * Copies captureSize FFT bytes from fftBytes into fft off the UI thread. Both arrays
 * need at least captureSize entries.
 */
final class FftCopyTask extends AsyncTask<Void, Void, Void>{
	
	final slider_full owner;

	FftCopyTask(slider_full owner) {
		this.owner = owner;
	}

	@Override
	protected final Void doInBackground(Void... arg0) {
		
		for(int i = 0; i < owner.captureSize; i++ ){
			owner.fft[i] = owner.fftBytes[i];
		}
				
		return null;
	}

}

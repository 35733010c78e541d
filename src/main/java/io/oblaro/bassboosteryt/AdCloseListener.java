/*
 * Listens for an ad closing and takes no action when it closes.
 */
package io.oblaro.bassboosteryt;

import com.google.android.gms.ads.AdListener;

final class AdCloseListener extends AdListener {
	
	final slider_full owner;

	AdCloseListener(slider_full owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onAdClosed() {
	}
}

/*
 * Ad listener for slider whose onAdClosed does nothing, so closing an ad has no effect.
 */
package io.oblaro.bassboosteryt;

import com.google.android.gms.ads.AdListener;

final class SliderAdListener extends AdListener {
    final slider owner;

    SliderAdListener(final slider owner) {
        super();
        this.owner = owner;
    }

    public final void onAdClosed() {
    }
}

/*
 * Runnable whose run calls loadAds on the slider it was built with.
 */
package io.oblaro.bassboosteryt;

final class SliderRefreshTask implements Runnable {
    final slider owner;

    SliderRefreshTask(final slider slider) {
        super();
        this.owner = slider;
    }

    public final void run() {
        this.owner.loadAds();
    }
}

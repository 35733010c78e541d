/*
 * Posted by MusicServiceConnection 100 ms after binding; calls the activity's toggleView on that
 * handler's thread.
 */
package io.oblaro.bassboosteryt;

/**
 * Wywołuje toggleView() po podłączeniu usługi.
 */
final class SliderInitTask implements Runnable {

    final slider_expand activity;

    SliderInitTask(slider_expand activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.toggleView();
    }
}

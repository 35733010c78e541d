/*
 * Scheduled by SliderView on knob release: clears touchActive so later frames stop applying
 * volume, and copies knobVolume to MusicVolumeEQ.savedVolume when isServiceRunning is true.
 */
package io.oblaro.bassboosteryt;

final class PostTouchTask implements Runnable {
    private final SliderView view;

    PostTouchTask(SliderView view) {
        this.view = view;
    }

    @Override
    public final void run() {

        view.slider.touchActive = false;
        // Perform the actions here after waiting for 500 milliseconds
        if (view.slider.isServiceRunning()) {
            MusicVolumeEQ.savedVolume = view.slider.knobVolume;
        }


    }
}

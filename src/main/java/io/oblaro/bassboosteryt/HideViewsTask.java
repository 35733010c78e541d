package io.oblaro.bassboosteryt;

import android.view.View;

/**
 * Ukrywa widoki.
 */
final class HideViewsTask implements Runnable {

    final slider_expand activity;

    HideViewsTask(slider_expand activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // One try wraps all four steps, so an exception stops the rest; e.g. a failing
        // releaseEqualizer leaves liveButton and extraView visible.
        try {
            activity.toolbarShadow.setVisibility(View.INVISIBLE);
            activity.getEqualizerController().releaseEqualizer();
            activity.liveButton.setVisibility(View.INVISIBLE);
            activity.extraView.setVisibility(View.INVISIBLE);
        } catch (Exception e1) {
        }
    }
}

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
        // One try wraps all four steps, so an exception stops the rest; e.g. a missing action bar
        // leaves both arrows visible.
        try {
            activity.toolbarShadow.setVisibility(View.INVISIBLE);
            activity.getSupportActionBar().hide();
            activity.leftButton.setVisibility(View.INVISIBLE);
            activity.rightButton.setVisibility(View.INVISIBLE);
        } catch (Exception e1) {
        }
    }
}

/*
 * Stops both views' redraw loops, clears and frees the shared Visualizer, then unbinds the music
 * service if the activity still marks it as bound.
 */
package io.oblaro.bassboosteryt;

/**
 * Zatrzymuje wizualizację i odłącza usługę muzyczną.
 */
final class CleanupTask implements Runnable {

    final slider_expand activity;

    CleanupTask(slider_expand activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each stop has its own try, so a failure in one view does not keep the other view or the
        // release below from running.
        try {
            activity.equalizerView.stopRedraw();
        } catch (Exception ignore) {

        }
        try {
            activity.barsView.stopRedraw();
        } catch (Exception ignore) {

        }

        activity.clearVisualizer();

        if (activity.visualizer != null) {
            if (activity.visualizer.getEnabled()) {
                activity.visualizer.setEnabled(false);
            }
            activity.visualizer.release();
            activity.visualizer = null;
        }

        if (activity.serviceBound) {
            try {
                if (activity.musicService != null) {
                    activity.unbindService(activity.musicConnection);
                }
                activity.serviceBound = false;
            } catch (Exception ignore) {

            }
        }
    }
}

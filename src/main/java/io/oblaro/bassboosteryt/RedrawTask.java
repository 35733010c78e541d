/*
 * Invalidates the view and reposts itself on delayHandler every 20 ms until stopRedraw removes it.
 */
package io.oblaro.bassboosteryt;

final class RedrawTask implements Runnable {

    final VisualizerView view;

    RedrawTask(VisualizerView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.invalidate();
        view.activity.delayHandler.postDelayed(this, 20);
    }
}

/*
 * Every 20 ms on the activity's handler, reads the Visualizer's FFT into fftBytes, passes it on
 * through SpectrumCopyTask and posts updateTask again.
 */
package io.oblaro.bassboosteryt;

/**
 * Pobiera dane FFT i planuje kolejne odświeżenie.
 */
final class FftUpdateTask implements Runnable {

    final slider_expand activity;

    FftUpdateTask(slider_expand activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no visualizer, or when the read throws, the run only reposts itself.
        if (activity.visualizer != null) {
            try {
                activity.visualizer.getFft(activity.fftBytes);

                if (activity.fftBytes == null) {
                    return;
                }

                new SpectrumCopyTask(activity).execute();
            } catch (Exception ignore) {

            }
        }

        // reschedule the task
        activity.handler.postDelayed(activity.updateTask, 20);
    }
}

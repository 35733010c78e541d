package io.oblaro.bassboosteryt;

// Invalidates the view and reschedules itself every 20 ms.
final class SliderRedrawTask implements Runnable
{
    final SliderCanvasView view;
    
    SliderRedrawTask(final SliderCanvasView view) {
        this.view = view;
    }
    
    @Override
    public final void run() {
        this.view.invalidate();
        // Reposting from run keeps the loop alive until stopRedraw removes it, about 50 frames per
        // second.
        this.view.slider.uiHandler.postDelayed(this, 20L);
    }
}

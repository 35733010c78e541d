/*
 * Callback type for F14View_slider; slider_full passes one in through setValueListener.
 */
package io.oblaro.bassboosteryt;

/**
 * Hears the value of an F14View_slider whenever it changes.
 */
interface SliderValueListener {
	void onValueChanged(F14View_slider view, int value);
}

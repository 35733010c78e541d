/*
 * Callback type that a band knob view calls with its new integer value.
 */
package io.oblaro.bassboosteryt;

/**
 * Hears the value of an F14View band knob whenever it changes.
 */
interface ValueListener {
	void onValueChanged(F14View view, int value);
}

/*
 * Implemented by EQ_full, which stores the value as bassLevel or virtLevel.
 */
package io.oblaro.bassboosteryt;

/**
 * Callback that receives a bass seek bar and its new value.
 */
public interface CircularSeekBarListener {
	
    public void onValueChanged(CircularSeekBarBass seekBarCircleBass, int value);

}

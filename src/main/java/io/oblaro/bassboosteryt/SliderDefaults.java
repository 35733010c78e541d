/*
 * Holds a band count of 4 and a threshold of 20 as private fields.
 */
package io.oblaro.bassboosteryt;

public final class SliderDefaults implements SettingsContract{

	private int bandCount = 4;
	private double threshold = 20;

}

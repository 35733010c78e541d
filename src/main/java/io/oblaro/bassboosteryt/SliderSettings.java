/*
 * Implements VisualizerListener, holding band count 4 and threshold 20 as private fields.
 */
package io.oblaro.bassboosteryt;

public final class SliderSettings implements VisualizerListener{

	private int bandCount = 4;
	private double threshold = 20;   
}

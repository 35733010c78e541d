/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package io.oblaro.bassboosteryt;

public interface VisualizerListener {



}

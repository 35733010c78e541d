/*
 * Declares no members; SliderDefaults implements it.
 */
package io.oblaro.bassboosteryt;

public interface SettingsContract {

	
}

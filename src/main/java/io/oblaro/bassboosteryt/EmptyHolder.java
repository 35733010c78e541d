/*
 * Declares a public final class with no members and no behaviour.
 */
package io.oblaro.bassboosteryt;

public final class EmptyHolder {
}

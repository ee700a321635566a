/*
 * Supplies a value of type T on demand through a single method.
 */
package app.util;

public interface ValueSupplier<T> {
    T get();
}

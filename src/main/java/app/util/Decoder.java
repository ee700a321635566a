/*
 * A script host object that holds resources until it is disposed.
 */
package app.util;

public interface Decoder {
    void dispose();
}

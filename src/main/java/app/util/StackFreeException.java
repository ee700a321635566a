/*
 * An unchecked decode failure that carries no stack trace (one shared instance).
 */
package app.util;

public final class StackFreeException extends RuntimeException {
    private static final StackFreeException INSTANCE = new StackFreeException();

    private StackFreeException() {
        super("format error", null, false, false);
    }

    public static StackFreeException getInstance() {
        return INSTANCE;
    }
}

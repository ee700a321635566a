/*
 * An unchecked "no code found" failure that carries no stack trace (one shared instance, under
 * two factory names).
 */
package app.util;

public final class DecodeException extends RuntimeException {
    private static final DecodeException INSTANCE = new DecodeException();

    private DecodeException() {
        super("not found", null, false, false);
    }

    public static DecodeException getInstance() {
        return INSTANCE;
    }

    public static DecodeException create() {
        return INSTANCE;
    }
}

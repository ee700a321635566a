/*
 * Thrown to end a running script on purpose (exit, or a stop while it sleeps); its message carries
 * MARKER so the engine tells it from a real error.
 */
package app.util;

public class ScriptAbortMarker extends RuntimeException {
    public static final String MARKER = "ScriptAbortMarker:script-stopped";

    public ScriptAbortMarker() {
        super(MARKER);
    }
}

/*
 * Lifecycle hooks that a script thread calls on start, on failure and on normal end.
 */
package app.util;

public interface ScriptRunCallback {
    void onStart();

    void onFail(String error);

    void onEnd(String result);
}

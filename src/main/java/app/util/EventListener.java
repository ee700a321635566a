/*
 * One Data Matrix encodation: consumes characters from the state and emits codewords.
 */
package app.util;

interface EventListener {
    void onEvent(EncodeState state);
}

/*
 * The port chosen for the next script's ImportLib (0 when none); ScriptEngineManager hands it on
 * and clears it.
 */
package app.util;

public class ServerLauncher {
    public static volatile int selectedPort;
}

/*
 * Root access: whether su grants it, and asking su for it.
 */
package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FeatureFlags {

    /**
     * The root check could not run at all.
     */
    public static class RootCheckException extends Exception {
        public RootCheckException(Throwable cause) {
            super(cause);
        }
    }

    public static boolean isRootGranted() throws RootCheckException {
        try {
            Process p = new ProcessBuilder("su", "-c", "id").redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line = r.readLine();
                p.waitFor();
                return line != null && line.contains("uid=0");
            }
        } catch (IOException | InterruptedException e) {
            throw new RootCheckException(e);
        }
    }

    /**
     * Starts su, which makes a root manager ask the user; false when su is missing.
     */
    public static boolean requestRoot() {
        try {
            new ProcessBuilder("su", "-c", "exit").start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

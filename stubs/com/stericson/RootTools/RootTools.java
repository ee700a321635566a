/*
 * Stand-in for RootTools' root check: isAccessGiven() runs "su -c id" and answers whether it
 * reports uid 0.
 */
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RootTools {

    public static boolean isAccessGiven() {
        try {
            Process p = new ProcessBuilder("su", "-c", "id").redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line = r.readLine();
                p.waitFor();
                return line != null && line.contains("uid=0");
            }
        } catch (Exception e) {
            return false;
        }
    }
}

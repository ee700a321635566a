/*
 * Random name parts, such as the suffix that keeps virtual display names apart.
 */
package app.util;

import java.util.concurrent.ThreadLocalRandom;

public class PortScanner {

    /**
     * length random lower-case letters and digits.
     */
    public static String randomSuffix(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        }
        return sb.toString();
    }
}

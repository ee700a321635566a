/*
 * MD5 of a file as lower-case hex.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String fileMd5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // NoSuchAlgorithmException is wrapped below as an IOException, so callers handle a
            // single exception type.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // Reads 8 KB chunks until read returns -1, updating only the n bytes actually read; an
            // empty file gives the digest of no input.
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // "%02x" pads each byte to two lower-case hex digits, so a negative byte such as
                // -1 becomes "ff" and the result is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}

/*
 * Stand-in for AndroidAsync's byte buffer list (obfuscated names kept as the code calls them):
 * l0oo000llo() takes all bytes received so far, l0ollol1loo0l0ll() drops them.
 */
package com.koushikdutta.async;

import java.io.ByteArrayOutputStream;

public class l0oo11ol11ooo {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void add(byte[] data, int offset, int length) {
        bytes.write(data, offset, length);
    }

    public byte[] l0oo000llo() {
        byte[] all = bytes.toByteArray();
        bytes.reset();
        return all;
    }

    public void l0ollol1loo0l0ll() {
        bytes.reset();
    }
}

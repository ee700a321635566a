/*
 * Data Matrix encodation helpers. Their work is owned by the issue "Barcode pieces: QR codewords, 1-D reader chain, MaxiCode, luminance window, EDIFACT".
 */
package app.util;

final class CodecUtils {

    static void rejectChar(char c) {
        throw new IllegalArgumentException("Illegal character: " + c + " (0x" + Integer.toHexString(c) + ")");
    }

    static int checkPadding(CharSequence text, int position, int mode) {
        throw new UnsupportedOperationException("Barcode pieces: QR codewords, 1-D reader chain, MaxiCode, luminance window, EDIFACT");
    }
}

/*
 * The state of a Data Matrix encodation. Its work is owned by the issue "Barcode pieces: QR codewords, 1-D reader chain, MaxiCode, luminance window, EDIFACT".
 */
package app.util;

final class EncodeState {
    private static final String OWNER = "Barcode pieces: QR codewords, 1-D reader chain, MaxiCode, luminance window, EDIFACT";
    int offset;

    interface LineInfo {
        int getMaxColumns();
    }

    boolean hasNext() {
        throw new UnsupportedOperationException(OWNER);
    }

    char currentChar() {
        throw new UnsupportedOperationException(OWNER);
    }

    void emit(String codewords) {
        throw new UnsupportedOperationException(OWNER);
    }

    CharSequence getOffset() {
        throw new UnsupportedOperationException(OWNER);
    }

    void setPadCount(int mode) {
        throw new UnsupportedOperationException(OWNER);
    }

    void markPosition() {
        throw new UnsupportedOperationException(OWNER);
    }

    LineInfo getLineInfo() {
        throw new UnsupportedOperationException(OWNER);
    }

    int getColumn() {
        throw new UnsupportedOperationException(OWNER);
    }

    void setColumn(int columns) {
        throw new UnsupportedOperationException(OWNER);
    }

    int getRequired() {
        throw new UnsupportedOperationException(OWNER);
    }

    void breakLine() {
        throw new UnsupportedOperationException(OWNER);
    }
}

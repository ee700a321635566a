/*
 * The state of a Data Matrix encodation over one text: the read position (offset), the codewords
 * emitted so far and the smallest symbol (zxing's SymbolInfo table) that holds them.
 */
package app.util;

import com.google.zxing.datamatrix.encoder.SymbolInfo;

final class EncodeState {
    private final String text;
    private final StringBuilder codewords;
    private SymbolInfo symbol;
    private int mode;
    int offset;

    /**
     * A symbol's capacity, as the encoders see it.
     */
    interface LineInfo {
        int getMaxColumns();
    }

    EncodeState(String text) {
        this.text = text;
        this.codewords = new StringBuilder(text.length());
    }

    boolean hasNext() {
        return offset < text.length();
    }

    char currentChar() {
        return text.charAt(offset);
    }

    void emit(String cw) {
        codewords.append(cw);
    }

    String getCodewords() {
        return codewords.toString();
    }

    /**
     * The whole text, which the look-ahead reads from the current offset.
     */
    CharSequence getOffset() {
        return text;
    }

    /**
     * Switches the encodation mode; 0 is ASCII.
     */
    void setPadCount(int mode) {
        this.mode = mode;
    }

    /**
     * Picks the symbol for the codewords written so far.
     */
    void markPosition() {
        setColumn(getColumn());
    }

    LineInfo getLineInfo() {
        SymbolInfo s = symbol;
        return s::getDataCapacity;
    }

    int getColumn() {
        return codewords.length();
    }

    /**
     * Makes the symbol hold at least columns codewords.
     */
    void setColumn(int columns) {
        if (symbol == null || columns > symbol.getDataCapacity()) {
            symbol = SymbolInfo.lookup(columns);
        }
    }

    int getRequired() {
        return text.length() - offset;
    }

    void breakLine() {
        symbol = null;
    }
}

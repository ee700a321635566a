/*
 * Packs text at four characters per three bytes. Each input character maps to a 6-bit value, four
 * values form a 24-bit group, and that group is emitted as three byte-valued chars. onEvent walks
 * the shared EncodeState, advancing its public offset and emitting each full group. writeTail then
 * handles the remaining characters plus an appended 0x1F, using the state's column and line limits
 * to decide whether to emit them or break the line and rewind. writeTail always resets the pad
 * count to 0.
 */
package app.util;

final class Base64Encoder implements EventListener {
    /**
     * Missing chars count as 0, and one output char is returned per input char present, up to
     * three. Example: the values 1, 2, 32 and 33 give group 272417, which is the bytes 0x04, 0x28
     * and 0x21.
     */
    private static String encodeGroup(CharSequence charSequence, int sourceIndex) {
        int byteCount = charSequence.length() - sourceIndex;
        if (byteCount == 0) {
            throw new IllegalStateException("StringBuilder must not be empty");
        }
        int srcOctet1 = charSequence.charAt(sourceIndex);
        int srcOctet2 = byteCount >= 2 ? (int) charSequence.charAt(sourceIndex + 1) : 0;
        int srcOctet3 = byteCount >= 3 ? (int) charSequence.charAt(sourceIndex + 2) : 0;
        int srcOctet4 = byteCount >= 4 ? (int) charSequence.charAt(sourceIndex + 3) : 0;

        int group = (srcOctet1 << 18) + (srcOctet2 << 12) + (srcOctet3 << 6) + srcOctet4;
        char destOctet1 = (char) ((group >> 16) & 0xFF);
        char destOctet2 = (char) ((group >> 8) & 0xFF);
        char destOctet3 = (char) ((group) & 0xFF);

        StringBuilder stringBuilder = new StringBuilder(3);
        stringBuilder.append(destOctet1);
        if (byteCount >= 2)
            stringBuilder.append(destOctet2);
        if (byteCount >= 3)
            stringBuilder.append(destOctet3);
        return stringBuilder.toString();
    }

    private static void appendEncodedChar(char c, StringBuilder stringBuilder) {
        // Characters 32–63 keep their value and 64–94 drop to 0–30, so every appended value fits
        // in 6 bits.
        if (c >= 32 && c <= 63)    //0x20 - 0x3F
            stringBuilder.append(c);
        else if (c >= 64 && c <= 94)    //0x40 - 0x5E
            stringBuilder.append((char) (c - 64));
        else
            CodecUtils.rejectChar(c);
    }

    private static void writeTail(EncodeState state, CharSequence charSequence) {
        try {
            int count = charSequence.length();
            if (count == 0)
                return;
            // When only the 0x1F is left, nothing is written if the required amount fits (possibly
            // after moving one column) and at most two columns remain.
            if (count == 1) {
                state.markPosition();
                int lineRemaining = state.getLineInfo().getMaxColumns() - state.getColumn();
                int required = state.getRequired();
                if (required > lineRemaining) {
                    state.setColumn(state.getColumn() + 1);
                    lineRemaining = state.getLineInfo().getMaxColumns() - state.getColumn();
                }
                if (required <= lineRemaining && lineRemaining <= 2)
                    return;
            }
            if (count > 4)
                throw new IllegalStateException("Count must not exceed 4");

            // group counts the real characters before the 0x1F. The whole sequence is encoded, so
            // two characters plus the 0x1F yield three output chars.
            int group = count - 1;
            String encoded = encodeGroup(charSequence, 0);
            // With input exhausted and at most two characters pending, the tail turns into a line
            // break unless three or more columns are still free after counting those characters.
            boolean newLine = !state.hasNext() && group <= 2;

            if (group <= 2) {
                state.setColumn(state.getColumn() + group);

                int lineRemaining = state.getLineInfo().getMaxColumns() - state.getColumn();
                if (lineRemaining >= 3) {
                    state.setColumn(state.getColumn() + encoded.length());
                    newLine = false;
                }
            }

            if (newLine) {
                state.breakLine();
                state.offset -= group;    //Step back over the characters that were not written
            } else {
                state.emit(encoded);
            }
        } finally {
            state.setPadCount(0);
        }
    }

    public int groupSize() {
        return 4;
    }

    @Override
    public void onEvent(EncodeState state) {
        StringBuilder stringBuilder = new StringBuilder();
        while (state.hasNext()) {
            appendEncodedChar(state.currentChar(), stringBuilder);
            state.offset++;
            if (stringBuilder.length() >= 4) {
                state.emit(encodeGroup(stringBuilder, 0));
                stringBuilder.delete(0, 4);

                // After each full group, the loop ends when checkPadding on the saved and current
                // offsets does not return the group size.
                if (CodecUtils.checkPadding(state.getOffset(), state.offset, groupSize()) != groupSize()) {
                    state.setPadCount(0);
                    break;
                }
            }
        }

        // The 0x1F bypasses appendEncodedChar, so writeTail always receives one to four chars.
        writeTail(state, stringBuilder.append('\u001f'));
    }
}

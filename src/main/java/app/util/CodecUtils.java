/*
 * Data Matrix encodation helpers: the illegal-character refusal, and the look-ahead test that
 * decides the next encodation mode, handed on to zxing's own.
 */
package app.util;

import com.google.zxing.datamatrix.encoder.HighLevelEncoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class CodecUtils {
    private static final Method LOOK_AHEAD;

    static {
        try {
            LOOK_AHEAD = HighLevelEncoder.class.getDeclaredMethod("lookAheadTest", CharSequence.class, int.class, int.class);
            LOOK_AHEAD.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static void rejectChar(char c) {
        throw new IllegalArgumentException("Illegal character: " + c + " (0x" + Integer.toHexString(c) + ")");
    }

    /**
     * The encodation mode (0 ASCII, 1 C40, 2 Text, 3 X12, 4 EDIFACT, 5 Base256) the text from
     * position on should continue in, being in mode now.
     */
    static int checkPadding(CharSequence text, int position, int mode) {
        try {
            return (Integer) LOOK_AHEAD.invoke(null, text, position, mode);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}

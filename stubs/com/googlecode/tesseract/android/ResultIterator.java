/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.ResultIterator (an Android-only AAR).
 * Its work is owned by the issue "OCR: TessOcrEngine (ocrWrapper)".
 */
package com.googlecode.tesseract.android;

import android.graphics.Rect;

public class ResultIterator {
    private static final String OWNER = "OCR: TessOcrEngine (ocrWrapper)";

    public void begin() {
        throw new UnsupportedOperationException(OWNER);
    }

    public String getUTF8Text(int level) {
        throw new UnsupportedOperationException(OWNER);
    }

    public Rect getBoundingRect(int level) {
        throw new UnsupportedOperationException(OWNER);
    }

    public float confidence(int level) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean next(int level) {
        throw new UnsupportedOperationException(OWNER);
    }
}

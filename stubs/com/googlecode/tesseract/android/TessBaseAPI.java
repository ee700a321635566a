/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI (an Android-only AAR).
 * Its work is owned by the issue "OCR: TessOcrEngine (ocrWrapper)".
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

public class TessBaseAPI {
    private static final String OWNER = "OCR: TessOcrEngine (ocrWrapper)";

    public void setPageSegMode(int mode) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean setVariable(String var, String value) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean init(String datapath, String language) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void setDebug(boolean enabled) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void setImage(Bitmap bitmap) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String getUTF8Text() {
        throw new UnsupportedOperationException(OWNER);
    }

    public ResultIterator getResultIterator() {
        throw new UnsupportedOperationException(OWNER);
    }

    public void clear() {
        throw new UnsupportedOperationException(OWNER);
    }

    public void end() {
        throw new UnsupportedOperationException(OWNER);
    }
}

/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.ResultIterator: org.bytedeco's
 * iterator under tess-two's names (level 3 is a word).
 */
package com.googlecode.tesseract.android;

import android.graphics.Rect;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;

/**
 * Unlike tess-two's ResultIterator, this stub offers no delete() to free the native iterator.
 */
public class ResultIterator {
    private final org.bytedeco.tesseract.ResultIterator it;

    ResultIterator(org.bytedeco.tesseract.ResultIterator it) {
        this.it = it;
    }

    public void begin() {
        it.Begin();
    }

    public String getUTF8Text(int level) {
        return text(it.GetUTF8Text(level));
    }

    /**
     * A text Tesseract made, read as UTF-8 and freed.
     */
    static String text(BytePointer text) {
        try {
            return text == null ? null : text.getString("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } finally {
            if (text != null) {
                text.deallocate();
            }
        }
    }

    public Rect getBoundingRect(int level) {
        IntPointer l = new IntPointer(1), t = new IntPointer(1), r = new IntPointer(1), b = new IntPointer(1);
        it.BoundingBox(level, l, t, r, b);
        return new Rect(l.get(), t.get(), r.get(), b.get());
    }

    public float confidence(int level) {
        return it.Confidence(level);
    }

    public boolean next(int level) {
        return it.Next(level);
    }
}

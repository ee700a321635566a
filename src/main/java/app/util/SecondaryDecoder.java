/*
 * The agent-mode backend of the imageWrapper host object: the same operations as ColorFinder, each
 * made on the agent through ImageApi. Its work is owned by the issue "Agent mode and activation".
 */
package app.util;

import android.graphics.Bitmap;

public class SecondaryDecoder {
    private static final String OWNER = "Agent mode and activation";

    public String decode(Bitmap bitmap) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String uploadImage(String path) {
        throw new UnsupportedOperationException(OWNER);
    }

    public Bitmap loadImage(String path) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String convert(String resPath) {
        throw new UnsupportedOperationException(OWNER);
    }

    public Bitmap getImage(String id) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String id, int x, int y, int w, int h) {
        throw new UnsupportedOperationException(OWNER);
    }

    public Bitmap decode(String id, int x, int y, int w, int h, int retry) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String id, String format, int quality) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean decode(String id, String path) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean decode(String id) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean isValid(String id) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void release(String id) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int lookupIndex(String id) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int getCount(String id) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int decode(String id, int x, int y) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int measure(String id, int x, int y) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String extract(String id, int type, int threshold) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String findColor(String id, String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String extract(String id, String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String findMultiColor(String id, String firstColor, String points, float threshold, int x, int y, int w, int h, int limit, int orz) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int cmpColor(String id, String points, float threshold, int x, int y, int w, int h) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int cmpMultiColor(String id, String points, float threshold, int x, int y, int w, int h) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String id, String template, int x, int y, int w, int h, float threshold, int limit) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean isReady() {
        throw new UnsupportedOperationException(OWNER);
    }

    public String findImage(String id, String template, int x, int y, int w, int h, float weakThreshold, float threshold, int limit, int method) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String matchTemplate(String id, String template, float weakThreshold, float threshold, String rect, int maxLevel, int limit, int method) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean setTimeout(int timeout, int type) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void reset() {
        throw new UnsupportedOperationException(OWNER);
    }

    public String getUuid() {
        throw new UnsupportedOperationException(OWNER);
    }

    public String getResult() {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(int retry, int x, int y, int w, int h) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean decode(int retry, int x, int y, int w, int h, String path) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int decode(String points, float threshold, int x, int y, int w, int h) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int measure(String points, float threshold, int x, int y, int w, int h) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String convert(String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String convert(String firstColor, String points, float threshold, int x, int y, int w, int h, int limit, int orz) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String template, int x, int y, int w, int h, float weakThreshold, float threshold, int limit, int method) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String template, float weakThreshold, float threshold, String rect, int maxLevel, int limit, int method) {
        throw new UnsupportedOperationException(OWNER);
    }

}

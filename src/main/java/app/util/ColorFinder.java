/*
 * The in-app image engine behind the imageWrapper host object and the image debug handlers: images
 * kept by id, screen capture, colour and template search. Its work is owned by the issue "Image
 * engine: colour and template search, capture, crop (imageWrapper)".
 */
package app.util;

import android.graphics.Bitmap;

public class ColorFinder {
    private static final String OWNER = "Image engine: colour and template search, capture, crop (imageWrapper)";

    public int decode(String srctype, float photoid, int srcleft, int srctop, int srcright, int srcbottom) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int decode(String srctype, int width, int height) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int decode(String srctype, String setup, float photoid, int srcleft, int srctop, int srcright, int srcbottom) {
        throw new UnsupportedOperationException(OWNER);
    }

    public Bitmap decode(String srctype, int width, int height, int left, int top, int mark) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(int srcleft, int srctop, int srcright, int srcbottom, int sizefactor) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(Bitmap bitmap) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String source, float convertratio, float convertoffset, String srctype, int srcleft, int srctop, int srcright) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String source, float srcid, int srcleft, int srctop, int srcright, int srcbottom, int rotated, int watermark) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String srctype, int srcleft, int srctop, int srcright, int srcbottom) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String srctype, int cutwidth, int cutheight, int cutleft, int cuttop, float conratio, float conoffset, int convertwidth, int convertheight) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String srctype, String srcid1, float ratio, float offset, String setup, int left, int top, int right) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String srctype, String srcid1, float ratio, int width, int height, int left, int top, int right, int bottom) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String srctype, String setup, int watermark) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String srctype, String srcid1, int width, int height, int left, int top, float ratio, float offset, int conratio, int conoffset) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String srctype, String srcid1, int width, int height, int left, int top, float ratio, int offset) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String decode(String srctype, String srcid2, String setup, float srcid, int srcleft, int srctop, int srcright, int srcbottom, int rotated, int watermark) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void reset() {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean decodeWithMode(int srctype, int param) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean decode(int mode, int srcform, int srcx, int srcy, int dstform, String dstfile) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean decode(Bitmap format, String prefix, int mode, String postfix) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean decode(String format) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean decode(String filename, String param) {
        throw new UnsupportedOperationException(OWNER);
    }

    public void setOption(String option) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int lookupIndex(String format) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String getName(String key) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean isReady() {
        throw new UnsupportedOperationException(OWNER);
    }

    public int getCount(String index) {
        throw new UnsupportedOperationException(OWNER);
    }

    public Bitmap getImage(String string) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String getText() {
        throw new UnsupportedOperationException(OWNER);
    }

    public String extract(String format, int width, int height) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String extract(String st, String definitionId, float scaleFactor, int rotation, int width, int height, int tileWidth, int tileHeight, int param) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean isValid(String format) {
        throw new UnsupportedOperationException(OWNER);
    }

    public Bitmap loadImage(String index) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int measure(String index, float scale, int rotation, int ratio, int offset, int option) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int measure(String index, int width, int height) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int measure(String oper, String save, float rotate, int option, int param, int st, int definitionId) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String getResult() {
        throw new UnsupportedOperationException(OWNER);
    }

    public String convert(String param) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String convert(String format, float scale, int rotation, int ratio, int align, int gap, int width, int index) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String convert(String sampleheight, String samplerate, float target, int samplewidth, int offset, int outputwidth, int outputheight, int doubleheight, int optval) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String uploadImage(String path) {
        throw new UnsupportedOperationException(OWNER);
    }

    public boolean setTimeout(int timeout, int type) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String getUuid() {
        throw new UnsupportedOperationException(OWNER);
    }

    public void prepare() {
        throw new UnsupportedOperationException(OWNER);
    }

    public void release(String id) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String findColor(String id, String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String findMultiColor(String id, String firstColor, String points, float threshold, int x, int y, int w, int h, int limit, int orz) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String findImage(String big, String small, int x, int y, int w, int h, float weakThreshold, float threshold, int limit, int method) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String findImageByColor(String big, String small, int x, int y, int w, int h, float threshold, int limit) {
        throw new UnsupportedOperationException(OWNER);
    }

    public String matchTemplate(String big, String small, float weakThreshold, float threshold, String rect, int maxLevel, int limit, int method) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int cmpColor(String id, int[] colors, float threshold, int x, int y, int w, int h) {
        throw new UnsupportedOperationException(OWNER);
    }

    public int cmpMultiColor(String id, int[] colors, float threshold, int x, int y, int w, int h) {
        throw new UnsupportedOperationException(OWNER);
    }

}

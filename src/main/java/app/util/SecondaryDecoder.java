/*
 * The agent-mode backend of the imageWrapper host object: each ColorFinder operation made on the
 * agent through ImageApi's operation of the same meaning, with the arguments in ImageApi's order.
 */
package app.util;

import android.graphics.Bitmap;

/**
 * Every method forwards to the same ImageApi and returns its result unchanged; the reordering of
 * arguments is all that this class adds.
 */
public class SecondaryDecoder {
    /**
     * One ImageApi per decoder; image ids from one call are passed back by the script into later
     * calls on it.
     */
    private final ImageApi api = new ImageApi();

    /**
     * points moves from first to last and threshold to the front: decode("p", 0.9f, 0, 0, 10, 10)
     * calls cmpColorOnScreen(0.9f, 0, 0, 10, 10, "p").
     */
    public int decode(String points, float threshold, int x, int y, int w, int h) {
        return api.cmpColorOnScreen(threshold, x, y, w, h, points);
    }

    public int measure(String points, float threshold, int x, int y, int w, int h) {
        return api.cmpMultiColorOnScreen(threshold, x, y, w, h, points);
    }

    /**
     * decode has many overloads that differ only in parameter count and types, so which ImageApi
     * operation runs depends on the arguments given: three gives getPixelColor, five with a
     * leading String gives clipImage, five with a leading int gives captureScreen.
     */
    public int decode(String id, int x, int y) {
        return api.getPixelColor(id, x, y);
    }

    public int measure(String id, int x, int y) {
        return api.pixelInImage(id, x, y);
    }

    /**
     * Here the image id stays first and only points moves behind the rectangle.
     */
    public int cmpColor(String id, String points, float threshold, int x, int y, int w, int h) {
        return api.cmpColor(id, threshold, x, y, w, h, points);
    }

    public int cmpMultiColor(String id, String points, float threshold, int x, int y, int w, int h) {
        return api.cmpMultiColor(id, threshold, x, y, w, h, points);
    }

    public Bitmap decode(String id, int x, int y, int w, int h, int retry) {
        return api.cropBitmap(id, x, y, w, h, retry);
    }

    public String decode(int retry, int x, int y, int w, int h) {
        return api.captureScreen(retry, x, y, w, h);
    }

    public String decode(Bitmap bitmap) {
        return api.bitmapToImage(bitmap);
    }

    public String decode(String template, float weakThreshold, float threshold, String rect, int maxLevel, int limit, int method) {
        return api.matchTemplateOnScreen(template, weakThreshold, threshold, rect, maxLevel, limit, method);
    }

    /**
     * decode and convert take the same parameters here; decode finds the color and convert finds
     * pixels not of that color.
     */
    public String decode(String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return api.findColorOnScreen(color, threshold, x, y, w, h, limit, orz);
    }

    public String convert(String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return api.findNotColorOnScreen(color, threshold, x, y, w, h, limit, orz);
    }

    public String decode(String id, int x, int y, int w, int h) {
        return api.clipImage(id, x, y, w, h);
    }

    public String decode(String template, int x, int y, int w, int h, float weakThreshold, float threshold, int limit, int method) {
        return api.findImageOnScreen(template, x, y, w, h, weakThreshold, threshold, limit, method);
    }

    public String matchTemplate(String id, String template, float weakThreshold, float threshold, String rect, int maxLevel, int limit, int method) {
        return api.matchTemplate(id, template, weakThreshold, threshold, rect, maxLevel, limit, method);
    }

    public String findColor(String id, String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return api.findColor(id, color, threshold, x, y, w, h, limit, orz);
    }

    public String decode(String id, String format, int quality) {
        return api.toBase64(id, format, quality);
    }

    public String findImage(String id, String template, int x, int y, int w, int h, float weakThreshold, float threshold, int limit, int method) {
        return api.findImage(id, template, x, y, w, h, weakThreshold, threshold, limit, method);
    }

    public String decode(String id, String template, int x, int y, int w, int h, float threshold, int limit) {
        return api.findImageByColor(id, template, x, y, w, h, threshold, limit);
    }

    /**
     * firstColor stays ahead of threshold while points moves behind the rectangle, before limit
     * and orz.
     */
    public String findMultiColor(String id, String firstColor, String points, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return api.findMultiColor(id, firstColor, threshold, x, y, w, h, points, limit, orz);
    }

    public String convert(String firstColor, String points, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return api.findMultiColorOnScreen(firstColor, threshold, x, y, w, h, points, limit, orz);
    }

    public void reset() {
        api.releaseScreenCapture();
    }

    public boolean setTimeout(int timeout, int type) {
        return api.requestScreenCapture();
    }

    public boolean decode(int retry, int x, int y, int w, int h, String path) {
        return api.captureScreenToFile(retry, x, y, w, h, path);
    }

    /**
     * decode(id) gives isRecycled as is, while isValid below gives its negation.
     */
    public boolean decode(String id) {
        return api.isRecycled(id);
    }

    public boolean isValid(String id) {
        return !api.isRecycled(id);
    }

    public boolean decode(String id, String path) {
        return api.saveImageTo(id, path);
    }

    public void release(String id) {
        api.recycle(id);
    }

    /**
     * lookupIndex gives the image width and getCount its height.
     */
    public int lookupIndex(String id) {
        return api.getWidth(id);
    }

    public int getCount(String id) {
        return api.getHeight(id);
    }

    public String uploadImage(String path) {
        return api.readImage(path);
    }

    /**
     * Two steps: readImage loads the file and yields an id, then loadBitmap turns that id into a
     * Bitmap.
     */
    public Bitmap loadImage(String path) {
        return api.loadBitmap(api.readImage(path));
    }

    /**
     * With one String, convert loads a resource image; uploadImage above reads from a file path.
     */
    public String convert(String resPath) {
        return api.loadResourceImage(resPath);
    }

    public boolean isReady() {
        return api.initOpenCV();
    }

    public Bitmap getImage(String id) {
        return api.loadBitmap(id);
    }

    public String getUuid() {
        return api.captureFullScreen();
    }

    public String getResult() {
        return api.captureFullScreenEx();
    }

    public String extract(String id, int type, int threshold) {
        return api.binaryzation(id, type, threshold);
    }

    /**
     * extract with nine arguments is the per-image counterpart of the second convert overload,
     * taking the image id first.
     */
    public String extract(String id, String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return api.findNotColor(id, color, threshold, x, y, w, h, limit, orz);
    }
}

/*
 * The in-app image engine behind the imageWrapper host object and the image debug handlers. Images
 * are kept by id in BitmapCache; the screen comes from ScreenCapture2 once the user allowed the
 * capture. Colours are "#rrggbb" or "#rrggbb-#offset" (per-channel tolerance), several separated by
 * ",", and a pixel matches when each channel is within its offset plus (1 - threshold) x 255.
 * Points are "x|y|#color-#offset" items separated by ",". Searches return their points as JSON,
 * [{"x":..,"y":..}, ...]; "OnScreen" operations capture the screen first. The operations only the
 * facade calls keep its names (decode, measure, extract, convert), as its comments pair them.
 */
package app.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.welririx.App;
import com.welririx.ScreenCaptureActivity;
import com.welririx.model.AutoImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ColorFinder {
    /**
     * Ids this class makes for its own use (screen captures in onScreen and decode with retry) it
     * recycles itself; ids it returns are left to the caller.
     */
    private final BitmapCache cache = BitmapCache.getInstance();

    // ---- colours and points ----

    private static boolean near(int pixel, int color, int offset, float threshold) {
        // At threshold 0.9 the float product is just above 25.5, so slack is 26; at threshold 1 it
        // is 0 and only the offset allows a difference.
        int slack = Math.round((1 - threshold) * 255);
        // Shifts 0, 8 and 16 read blue, green and red, so alpha is never compared. With offset
        // 0x101010 and slack 26, a red difference of 40 passes (40 <= 16 + 26) and 43 fails.
        for (int shift = 0; shift <= 16; shift += 8) {
            int d = Math.abs(((pixel >> shift) & 0xff) - ((color >> shift) & 0xff));
            if (d > ((offset >> shift) & 0xff) + slack) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesAny(int pixel, int[] ranges, float threshold) {
        // Ranges come in colour, offset pairs; a trailing unpaired value is ignored, and an empty
        // array matches nothing.
        for (int i = 0; i + 1 < ranges.length; i += 2) {
            if (near(pixel, ranges[i], ranges[i + 1], threshold)) {
                return true;
            }
        }
        return false;
    }

    private static Rect region(Bitmap bmp, int x, int y, int w, int h) {
        // A width or height of zero or less reaches to the image's edge. The far edge is clamped
        // afterwards: on a 100-wide image, x 90 with w 20 gives right 110, cut to 100.
        Rect r = new Rect(Math.max(0, x), Math.max(0, y), w <= 0 ? bmp.getWidth() : x + w, h <= 0 ? bmp.getHeight() : y + h);
        r.right = Math.min(r.right, bmp.getWidth());
        r.bottom = Math.min(r.bottom, bmp.getHeight());
        return r;
    }

    private static String json(JSONArray points) {
        return points.toString();
    }

    private static JSONObject point(int x, int y) {
        try {
            // Putting ints into a new object does not fail in practice, so the checked exception
            // is rethrown unchecked.
            return new JSONObject().put("x", x).put("y", y);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the region in the direction orz names (1 or other: rows from the top left, 2 from the
     * top right, 3 from the bottom left, 4 from the bottom right) and collects up to limit points
     * the test accepts.
     */
    private interface PixelTest {
        /**
         * The test gets the whole image's pixel array and its row width, so it can read neighbours
         * outside the scanned region.
         */
        boolean accept(int[] pixels, int width, int x, int y);
    }

    private static String scan(Bitmap bmp, int x, int y, int w, int h, int limit, int orz, PixelTest test) {
        JSONArray found = new JSONArray();
        if (bmp == null) {
            return json(found);
        }
        Rect r = region(bmp, x, y, w, h);
        int width = bmp.getWidth();
        // The whole bitmap is copied once, not just the region, so offset tests can reach past the
        // region.
        int[] pixels = new int[width * bmp.getHeight()];
        bmp.getPixels(pixels, 0, width, 0, 0, width, bmp.getHeight());
        // Any orz other than 2, 3 or 4 scans rows top to bottom, left to right.
        boolean fromRight = orz == 2 || orz == 4;
        boolean fromBottom = orz == 3 || orz == 4;
        // A limit of zero or less means no cap.
        int max = limit <= 0 ? Integer.MAX_VALUE : limit;
        // Both loops stop as soon as the cap is reached, so the direction decides which points are
        // kept.
        for (int j = 0; j < r.height() && found.length() < max; j++) {
            // With top 10 and bottom 20, scanning from the bottom gives rows 19 down to 10.
            int py = fromBottom ? r.bottom - 1 - j : r.top + j;
            for (int i = 0; i < r.width() && found.length() < max; i++) {
                int px = fromRight ? r.right - 1 - i : r.left + i;
                if (test.accept(pixels, width, px, py)) {
                    found.put(point(px, py));
                }
            }
        }
        return json(found);
    }

    private static int pixelAt(int[] pixels, int width, int x, int y) {
        // The height is derived from the array length. Pixels outside the image read as 0, which
        // near compares as black, since alpha is not checked.
        return x < 0 || y < 0 || x >= width || y >= pixels.length / width ? 0 : pixels[y * width + x];
    }

    // ---- images by id ----

    public String decode(Bitmap bitmap) {
        // Stores the bitmap in the cache and returns its new id.
        return cache.put(bitmap);
    }

    /**
     * Reads an image file into a new id; null when it is no image.
     */
    public String uploadImage(String path) {
        Bitmap bmp = loadImage(path);
        return bmp == null ? null : cache.put(bmp, "4");
    }

    public Bitmap loadImage(String path) {
        // BitmapFactory.decodeFile returns null when the file is missing or not a decodable image.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * An image of the stored package's res/ folder, as a new id.
     */
    public String convert(String resPath) {
        // "/drawable/a.png" becomes "res/drawable/a.png"; "res/drawable/a.png" is used as is.
        String path = resPath.startsWith("/") ? resPath.substring(1) : resPath;
        byte[] bytes = PkgManager.getInstance(App.getContext()).readResource(path.startsWith("res/") ? path : "res/" + path);
        // Null when the package has no such resource.
        return bytes == null ? null : cache.put(AutoImage.byteArrayToBitmap(bytes), "4");
    }

    public Bitmap getImage(String id) {
        return cache.copyBitmap(id);
    }

    public String decode(String id, int x, int y, int w, int h) {
        return cache.clip(id, x, y, w, h);
    }

    public Bitmap decode(String id, int x, int y, int w, int h, int retry) {
        Bitmap bmp = cache.getBitmap(id);
        // The crop is returned as a bitmap and not stored, so it gets no id; null when the id is
        // unknown.
        return bmp == null ? null : AutoImage.clipBitmap(bmp, x, y, w, h, false);
    }

    public String decode(String id, String format, int quality) {
        return cache.toBase64(id, format, quality);
    }

    public boolean decode(String id, String path) {
        return cache.saveTo(id, path);
    }

    public boolean decode(Bitmap bitmap, String format, int quality, String path) {
        // False for a null bitmap or any write error; an existing file at path is overwritten.
        if (bitmap == null) {
            return false;
        }
        byte[] bytes = AutoImage.bitmapToByteArray(bitmap, format, quality);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean decode(String id) {
        // True when the id's image is recycled, the opposite of isValid.
        return cache.isRecycled(id);
    }

    public boolean isValid(String id) {
        return !cache.isRecycled(id);
    }

    public void release(String id) {
        cache.recycle(id);
    }

    public int lookupIndex(String id) {
        return cache.getWidth(id);
    }

    public int getCount(String id) {
        return cache.getHeight(id);
    }

    public int decode(String id, int x, int y) {
        return cache.getPixel(id, x, y);
    }

    public int measure(String id, int x, int y) {
        // Same result as decode with id, x and y.
        return decode(id, x, y);
    }

    /**
     * Binarises the image (OpenCV threshold of the given type at threshold) into a new id.
     */
    public String extract(String id, int type, int threshold) {
        // Loads OpenCV first; the load result is not checked here.
        isReady();
        return cache.binarize(id, type, threshold);
    }

    // ---- colour search ----

    public String findColor(String id, String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        // One colour, offset pair per comma-separated item.
        int[] ranges = BitmapUtils.parseRanges(color);
        // The scan keeps the region inside the image, so the pixel index is in bounds.
        return scan(cache.getBitmap(id), x, y, w, h, limit, orz,
                (p, width, px, py) -> matchesAny(p[py * width + px], ranges, threshold));
    }

    /**
     * The points whose colour matches none of the colours.
     */
    public String extract(String id, String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        int[] ranges = BitmapUtils.parseRanges(color);
        return scan(cache.getBitmap(id), x, y, w, h, limit, orz,
                (p, width, px, py) -> !matchesAny(p[py * width + px], ranges, threshold));
    }

    /**
     * The points matching firstColor from which every point of points (offsets from it) matches
     * too.
     */
    public String findMultiColor(String id, String firstColor, String points, float threshold, int x, int y, int w, int h, int limit, int orz) {
        int[] first = BitmapUtils.parseRanges(firstColor);
        // Four ints per point: x offset, y offset, colour and tolerance.
        int[] offsets = ColorParser.parseColors(points.split(","));
        return scan(cache.getBitmap(id), x, y, w, h, limit, orz, (p, width, px, py) -> {
            // The first colour is tested before the offsets, so most pixels are rejected after one
            // comparison.
            if (!matchesAny(p[py * width + px], first, threshold)) {
                return false;
            }
            // An incomplete trailing group of fewer than four ints is skipped.
            for (int i = 0; i + 3 < offsets.length; i += 4) {
                // Offsets may point outside the image; such pixels read as 0.
                int pixel = pixelAt(p, width, px + offsets[i], py + offsets[i + 1]);
                if (!near(pixel, offsets[i + 2], offsets[i + 3], threshold)) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * 0 when every point (at its x, y from the region's corner) has its colour, else -1.
     */
    public int cmpColor(String id, String points, float threshold, int x, int y, int w, int h) {
        return matchIndex(id, points, threshold, x, y, true);
    }

    /**
     * The index of the first point that has its colour, or -1.
     */
    public int cmpMultiColor(String id, String points, float threshold, int x, int y, int w, int h) {
        return matchIndex(id, points, threshold, x, y, false);
    }

    private int matchIndex(String id, String points, float threshold, int x, int y, boolean all) {
        Bitmap bmp = cache.getBitmap(id);
        int[] pts = ColorParser.parseColors(points.split(","));
        // No parsed points gives -1, also for cmpColor.
        if (bmp == null || pts.length == 0) {
            return -1;
        }
        for (int i = 0; i + 3 < pts.length; i += 4) {
            // Point positions are relative to x and y; w and h do not bound them.
            int px = x + pts[i], py = y + pts[i + 1];
            // A point outside the image counts as not matching.
            boolean inside = px >= 0 && py >= 0 && px < bmp.getWidth() && py < bmp.getHeight();
            boolean ok = inside && near(bmp.getPixel(px, py), pts[i + 2], pts[i + 3], threshold);
            if (all && !ok) {
                return -1;
            }
            if (!all && ok) {
                // Groups are four ints, so i of 8 is point 2.
                return i / 4;
            }
        }
        return all ? 0 : -1;
    }

    /**
     * The places where the template's coloured pixels (its corner colour counts as background)
     * all show in the image.
     */
    public String decode(String id, String template, int x, int y, int w, int h, float threshold, int limit) {
        Bitmap tpl = cache.getBitmap(template);
        if (tpl == null) {
            return "[]";
        }
        // The template's top-left pixel is taken as the background colour.
        LocatedCode code = BitmapUtils.floodFillRegion(tpl, tpl.getPixel(0, 0), threshold);
        if (code.rgb == null) {
            return "[]";
        }
        // The anchor is made opaque, though near ignores alpha.
        int anchor = 0xff000000 | (code.rgb[0] << 16) | (code.rgb[1] << 8) | code.rgb[2];
        // Always scans top-left first, row by row.
        return scan(cache.getBitmap(id), x, y, w, h, limit, 1, (p, width, px, py) -> {
            // Template colours get no offset tolerance, only the threshold's slack.
            if (!near(p[py * width + px], anchor, 0, threshold)) {
                return false;
            }
            for (int[] o : code.offsets) {
                // Null offset entries are skipped.
                if (o != null && !near(pixelAt(p, width, px + o[0], py + o[1]), o[2], 0, threshold)) {
                    return false;
                }
            }
            return true;
        });
    }

    // ---- template matching ----

    /**
     * Loads OpenCV once; false when its native library cannot load.
     */
    public boolean isReady() {
        return OpenCvHelper.init();
    }

    public String findImage(String id, String template, int x, int y, int w, int h, float weakThreshold, float threshold, int limit, int method) {
        Bitmap bmp = cache.getBitmap(id);
        if (bmp == null) {
            return "[]";
        }
        Rect r = region(bmp, x, y, w, h);
        // Level 0 means a single full-size pass judged by threshold alone; weakThreshold plays no
        // part.
        return match(id, template, weakThreshold, threshold, r, 0, limit, method);
    }

    /**
     * Matches the template in rect ({"left","top","right","bottom"} JSON, the whole image when
     * empty), searching first at maxLevel halvings with weakThreshold and confirming at full size
     * with threshold.
     */
    public String matchTemplate(String id, String template, float weakThreshold, float threshold, String rect, int maxLevel, int limit, int method) {
        Bitmap bmp = cache.getBitmap(id);
        if (bmp == null) {
            return "[]";
        }
        Rect r = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        try {
            if (rect != null && !rect.isEmpty()) {
                JSONObject o = new JSONObject(rect);
                // The rect's right and bottom become width and height for region. Text that is not
                // a JSON object leaves the whole image.
                r = region(bmp, o.optInt("left"), o.optInt("top"), o.optInt("right") - o.optInt("left"), o.optInt("bottom") - o.optInt("top"));
            }
        } catch (JSONException ignored) {
        }
        // A negative maxLevel becomes 0.
        return match(id, template, weakThreshold, threshold, r, Math.max(0, maxLevel), limit, method);
    }

    private String match(String id, String template, float weak, float threshold, Rect r, int level, int limit, int method) {
        JSONArray found = new JSONArray();
        // No OpenCV or no template image gives an empty result.
        if (!isReady() || cache.getBitmap(template) == null) {
            return json(found);
        }
        Mat image = cache.toMat(id);
        Mat tpl = cache.toMat(template);
        // The submat shares the image's pixels, so it is released before image in the finally.
        Mat area = image.submat(r.top, r.bottom, r.left, r.right);
        // Methods outside 0 to 5 fall back to TM_CCOEFF_NORMED.
        int m = method < 0 || method > 5 ? Imgproc.TM_CCOEFF_NORMED : method;
        // A limit of zero or less still asks for one match.
        int max = limit <= 0 ? 1 : limit;
        try {
            // matchTemplate needs a template no larger than the image, so a larger one yields
            // nothing.
            if (tpl.cols() > area.cols() || tpl.rows() > area.rows()) {
                return json(found);
            }
            // Level is capped at 4. Level 2 gives scale 4, so an 800 by 600 area is searched at
            // 200 by 150.
            double scale = 1 << Math.min(level, 4);
            Mat coarse = new Mat(), coarseTpl = new Mat();
            // Math.max keeps both scaled sizes at least 1 pixel.
            Imgproc.resize(area, coarse, new Size(Math.max(1, area.cols() / scale), Math.max(1, area.rows() / scale)));
            Imgproc.resize(tpl, coarseTpl, new Size(Math.max(1, tpl.cols() / scale), Math.max(1, tpl.rows() / scale)));
            Mat scores = new Mat();
            Imgproc.matchTemplate(coarse, coarseTpl, scores, m);
            while (found.length() < max) {
                Core.MinMaxLocResult best = Core.minMaxLoc(scores);
                boolean sq = m == Imgproc.TM_SQDIFF || m == Imgproc.TM_SQDIFF_NORMED;
                // Square-difference methods score best at their minimum, so 1 - min turns every
                // method into higher is better.
                double score = sq ? 1 - best.minVal : best.maxVal;
                Point at = sq ? best.minLoc : best.maxLoc;
                // Coarse picks must reach weak, full-size ones threshold.
                if (score < (level > 0 ? weak : threshold)) {
                    break;
                }
                // Scaling back gives a full-size position accurate only to about scale pixels.
                int fx = (int) (at.x * scale), fy = (int) (at.y * scale);
                // Fills a template-sized box around the pick with the worst value (1 for square
                // difference, -1 otherwise), so the next minMaxLoc finds another place.
                Imgproc.rectangle(scores, new Point(at.x - coarseTpl.cols() / 2.0, at.y - coarseTpl.rows() / 2.0),
                        new Point(at.x + coarseTpl.cols() / 2.0, at.y + coarseTpl.rows() / 2.0),
                        new org.opencv.core.Scalar(sq ? 1 : -1), -1);
                // The box is filled before this check, so a rejected candidate is not picked again
                // and the loop moves on. Confirmation searches at full size within scale pixels
                // around the scaled position.
                if (level > 0 && fullScore(area, tpl, fx, fy, (int) scale, m) < threshold) {
                    continue;
                }
                // Coordinates are in the whole image, at the match's top-left; the score is the
                // one found at the searched level.
                JSONObject p = point(r.left + fx, r.top + fy);
                p.put("width", tpl.cols()).put("height", tpl.rows()).put("score", score);
                found.put(p);
            }
            coarse.release();
            coarseTpl.release();
            scores.release();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            // Released even when the template is too large or JSON fails.
            area.release();
            image.release();
            tpl.release();
        }
        return json(found);
    }

    private static double fullScore(Mat area, Mat tpl, int x, int y, int slack, int method) {
        // The window is the template's place widened by slack pixels on each side, clamped to the
        // area.
        int left = Math.max(0, x - slack), top = Math.max(0, y - slack);
        int right = Math.min(area.cols(), x + tpl.cols() + slack), bottom = Math.min(area.rows(), y + tpl.rows() + slack);
        // Too small a window returns -1, below any non-negative threshold.
        if (right - left < tpl.cols() || bottom - top < tpl.rows()) {
            return -1;
        }
        Mat window = area.submat(top, bottom, left, right);
        Mat scores = new Mat();
        Imgproc.matchTemplate(window, tpl, scores, method);
        Core.MinMaxLocResult best = Core.minMaxLoc(scores);
        boolean sq = method == Imgproc.TM_SQDIFF || method == Imgproc.TM_SQDIFF_NORMED;
        scores.release();
        window.release();
        // Converted like match's scores, so both compare against the same thresholds.
        return sq ? 1 - best.minVal : best.maxVal;
    }

    // ---- screen ----

    /**
     * Asks the user for screen capture once, and waits up to timeout ms for it to start; true
     * when capture runs.
     */
    public boolean setTimeout(int timeout, int type) {
        // When capture already runs, returns true at once without asking the user.
        if (ScreenCapture2.getInstance().getMediaProjection() != null) {
            return true;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context.
        Intent intent = new Intent(App.getContext(), ScreenCaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
        // A negative timeout waits not at all, so only the final check decides.
        long deadline = System.currentTimeMillis() + Math.max(timeout, 0);
        while (ScreenCapture2.getInstance().getMediaProjection() == null && System.currentTimeMillis() < deadline) {
            try {
                // Polls every 100 ms until the projection appears or the deadline passes.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interruption ends the wait with false.
                return false;
            }
        }
        return ScreenCapture2.getInstance().getMediaProjection() != null;
    }

    public void reset() {
        ScreenCapture2.getInstance().release();
    }

    private static Bitmap screen() {
        // Null while no media projection exists.
        return ScreenCapture2.getInstance().getMediaProjection() == null ? null : ScreenCapture2.getInstance().captureBitmap();
    }

    /**
     * The screen as a new id; null while capture does not run.
     */
    public String getUuid() {
        Bitmap bmp = screen();
        return bmp == null ? null : cache.put(bmp, "4");
    }

    public String getResult() {
        // Same as getUuid.
        return getUuid();
    }

    public String decode(int retry, int x, int y, int w, int h) {
        // Tries retry + 1 times with no pause between attempts; a negative retry tries once.
        for (int i = 0; i <= Math.max(0, retry); i++) {
            String full = getUuid();
            if (full != null) {
                String part = cache.clip(full, x, y, w, h);
                // The full screen id is recycled at once; the crop's id goes to the caller.
                cache.recycle(full);
                return part;
            }
        }
        return null;
    }

    public boolean decode(int retry, int x, int y, int w, int h, String path) {
        String part = decode(retry, x, y, w, h);
        if (part == null) {
            return false;
        }
        boolean saved = cache.saveTo(part, path);
        // The crop is recycled whether or not the save worked.
        cache.recycle(part);
        return saved;
    }

    private interface OnScreen<T> {
        T run(String id);
    }

    /**
     * Returns none when the screen cannot be captured, so callers get -1 or "[]" as for no match.
     */
    private <T> T onScreen(T none, OnScreen<T> op) {
        String id = getUuid();
        if (id == null) {
            return none;
        }
        try {
            return op.run(id);
        } finally {
            // The screen id is recycled even when the operation throws.
            cache.recycle(id);
        }
    }

    public int decode(String points, float threshold, int x, int y, int w, int h) {
        return onScreen(-1, id -> cmpColor(id, points, threshold, x, y, w, h));
    }

    public int measure(String points, float threshold, int x, int y, int w, int h) {
        return onScreen(-1, id -> cmpMultiColor(id, points, threshold, x, y, w, h));
    }

    public String decode(String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return onScreen("[]", id -> findColor(id, color, threshold, x, y, w, h, limit, orz));
    }

    public String convert(String color, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return onScreen("[]", id -> extract(id, color, threshold, x, y, w, h, limit, orz));
    }

    public String convert(String firstColor, String points, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return onScreen("[]", id -> findMultiColor(id, firstColor, points, threshold, x, y, w, h, limit, orz));
    }

    public String decode(String template, int x, int y, int w, int h, float weakThreshold, float threshold, int limit, int method) {
        return onScreen("[]", id -> findImage(id, template, x, y, w, h, weakThreshold, threshold, limit, method));
    }

    public String decode(String template, float weakThreshold, float threshold, String rect, int maxLevel, int limit, int method) {
        return onScreen("[]", id -> matchTemplate(id, template, weakThreshold, threshold, rect, maxLevel, limit, method));
    }
}

/*
 * Keeps bitmaps in one process-wide map under generated string keys, so callers pass keys around
 * and query, clip, binarize, export or free images through them. Each key is 32 hex digits from a
 * random UUID, a hyphen and a suffix: put(Bitmap) and clip use "4", binarize by key uses "6".
 * Lookups on a null or unknown key return a neutral value (0, null, "" or false, and true for
 * isRecycled) instead of throwing. Entries stay until recycle removes one or release clears them
 * all, after which getInstance builds a fresh empty cache.
 */
package app.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.welririx.model.AutoImage;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class BitmapCache {
    private static BitmapCache instance;
    private Map<String, Bitmap> bitmaps = null;

    private BitmapCache() {
        initBitmaps();
    }

    /**
     * Lazily creates the singleton; synchronized so concurrent first calls share one instance.
     * After release sets instance to null, the next call creates a new one.
     */
    public synchronized static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    private void initBitmaps() {
        bitmaps = new ConcurrentHashMap<>();
    }

    public int getWidth(String imageKey) {
        Bitmap bitmap = getBitmap(imageKey);
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getWidth();
    }

    /**
     * Out-of-range coordinates make Bitmap.getPixel throw, which returns 0xFFFFFFFF (opaque
     * white), while a missing key returns 0, so the two cases give different values.
     */
    public int getPixel(String imageKey, int x, int y) {
        Bitmap bitmap = getBitmap(imageKey);
        if (bitmap == null) {
            return 0;
        }
        try {
            return bitmap.getPixel(x, y);
        } catch (Exception e) {
            Log.e("Stub", "getPixel " + e);
            return 0xFFFFFFFF;
        }
    }

    /**
     * Thresholds a gray version of the bitmap into a new ARGB_8888 bitmap and leaves the input
     * untouched; type is an OpenCV threshold type and min the threshold, with 255 for pixels that
     * pass. With THRESH_BINARY and min 128, gray 200 becomes 255 and gray 128 becomes 0, since
     * only values above the threshold pass. Returns null on null input or any failure.
     */
    public Bitmap binarize(Bitmap bitmap, int type, int min) {
        Bitmap oriBmp = null;
        Bitmap destBitmap;
        if (bitmap == null) return null;
        try {
            Mat grayMat = new Mat();
            Mat oriMat = new Mat();

            // Works on a mutable ARGB_8888 copy, a config Utils.bitmapToMat accepts, so the
            // caller's bitmap keeps its own config; the copy is recycled in the finally block.
            oriBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            //首先把bitmap转成mat
            Utils.bitmapToMat(oriBmp, oriMat);

            Imgproc.cvtColor(oriMat, grayMat, Imgproc.COLOR_RGBA2GRAY);

            //对灰度图进行二值化
            Mat destMat = new Mat();
            Imgproc.threshold(grayMat, destMat, min, 255, type);

            //把得到的mat还原成bitmap
            //Bitmap类中的createBitmap方法，通过这个方法来讲Mat转成Bitmap
            destBitmap = Bitmap.createBitmap(destMat.width(), destMat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(destMat, destBitmap);
            //释放内存
            grayMat.release();
            oriMat.release();
            destMat.release();
            //返回处理完的bitmap
            return destBitmap;
        } catch (Exception e) {
            Log.e("binaryzation", "binaryzationBitmapException : " + e + "    OpenCVHelper.INIT_OK " + OpenCvHelper.initialized);
        } finally {
            if (oriBmp != null) {
                try {
                    oriBmp.recycle();
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    public String put(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // Caches a copy, so the caller may recycle or change its own bitmap without affecting the
        // entry.
        Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return put(b, "4");
    }

    /**
     * Stores the given bitmap itself, not a copy, and appends value as the key suffix, e.g. 32 hex
     * digits followed by "-6".
     */
    public String put(Bitmap bitmap, String value) {
        String keys;
        if (bitmap == null) {
            return null;
        }
        keys = UUID.randomUUID().toString().replaceAll("-", "");
        keys = keys + "-" + value;
        bitmaps.put(keys, bitmap);
        return keys;
    }

    public String clip(String imageKey, int left, int top, int width, int height) {
        Bitmap bitmap = getBitmap(imageKey);
        if (bitmap == null) {
            return null;
        }
        return put(AutoImage.clipBitmap(bitmap, left, top, width, height, false), "4");
    }

    public String toBase64(String imageKey, String format, int quality) {
        Bitmap bitmap = getBitmap(imageKey);
        if (bitmap == null) {
            return "";
        }
        return AutoImage.toBase64(bitmap, format, quality);
    }

    public boolean saveTo(String imageKey, String path) {
        Bitmap bitmap = getBitmap(imageKey);
        if (bitmap == null) {
            return false;
        }
        return AutoImage.saveTo(bitmap, path);
    }

    public Bitmap getBitmap(String imageKey) {
        if (imageKey == null) {
            return null;
        }
        return bitmaps.get(imageKey);
    }

    public boolean isRecycled(String key) {
        Bitmap bitmap = getBitmap(key);
        if (bitmap == null) {
            return true;
        }
        return bitmap.isRecycled();
    }

    /**
     * Returns an uncached full-size clip of the entry, or null when the key is missing or its
     * bitmap was recycled.
     */
    public Bitmap copyBitmap(String imageKey) {
        Bitmap bitmap = getBitmap(imageKey);
        Bitmap result = null;
        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) {
            result = null;
        } else {
            result = bitmap == null ? null : AutoImage.clipBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), false);
        }
        return result;
    }

    /**
     * Frees the pixels, requests a collection, and removes the key even if recycling threw, so
     * later lookups on that key behave as for a missing key.
     */
    public void recycle(String imageKey) {
        if (imageKey == null) {
            return;
        }
        /* 调用 GC 回收内存 */
        try {
            Bitmap bitmap = getBitmap(imageKey);
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            System.gc();
        } catch (Exception e) {

        }
        bitmaps.remove(imageKey);
    }

    public Mat toMat(String imageKey) {
        Bitmap bitmap = getBitmap(imageKey);
        if (bitmap == null)
            return null;
        if (bitmap.isRecycled()) {
            return null;
        } else {
            return AutoImage.convertMat(bitmap);
        }
    }

    public int getHeight(String imageKey) {
        Bitmap bitmap = getBitmap(imageKey);
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getHeight();
    }


    /**
     * Binarizes as the Bitmap overload does and caches the result under a new key ending in "-6";
     * the source entry is unchanged. Returns null if the key is missing or binarization fails.
     */
    public String binarize(String imageKey, int type, int min) {
        Bitmap bitmap = getBitmap(imageKey);
        if (bitmap == null) {
            return null;
        }
        Bitmap resultBitmap = null;

        try {
            resultBitmap = binarize(bitmap, type, min);
        } catch (Exception e) {
            e.printStackTrace();
            resultBitmap = null;
            Log.e("binaryzation", "Exception: " + e + "  ");
        }
        if (resultBitmap == null) {
            return null;
        } else {
            return BitmapCache.getInstance().put(resultBitmap, "6");
        }
    }

    /**
     * Clears the singleton reference first so later getInstance calls get a new cache, then
     * recycles every bitmap not yet recycled and empties the map; keys handed out earlier become
     * unknown.
     */
    public void release() {
        instance = null;
        if (bitmaps == null) {
            return;
        }
        Set<String> bmpkeys = bitmaps.keySet();
        for (String key : bmpkeys) {
            try {
                Bitmap bmp = bitmaps.get(key);
                if (bmp != null) {
                    if (bmp != null && !bmp.isRecycled()) bmp.recycle();
                }
            } catch (Exception e) {
            }
        }
        bitmaps.clear();
    }
}

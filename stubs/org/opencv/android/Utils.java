/*
 * Stand-in for org.opencv.android.Utils (the OpenCV Android SDK is not served; org.openpnp:opencv
 * gives the rest of org.opencv): copies an ARGB Bitmap into an RGBA Mat and an RGBA or
 * single-channel Mat back into a Bitmap.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < px.length; i++) {
            rgba[i * 4] = (byte) (px[i] >> 16);
            rgba[i * 4 + 1] = (byte) (px[i] >> 8);
            rgba[i * 4 + 2] = (byte) px[i];
            rgba[i * 4 + 3] = (byte) (px[i] >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols(), h = mat.rows(), ch = mat.channels();
        byte[] data = new byte[w * h * ch];
        mat.get(0, 0, data);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int r = data[i * ch] & 0xff;
            int g = ch >= 3 ? data[i * ch + 1] & 0xff : r;
            int b = ch >= 3 ? data[i * ch + 2] & 0xff : r;
            int a = ch == 4 ? data[i * ch + 3] & 0xff : 0xff;
            px[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }
}

/*
 * Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI (an Android-only AAR): the
 * same calls handed on to Tesseract through org.bytedeco:tesseract. init takes the folder that
 * holds tessdata, as tess-two does.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.File;

public class TessBaseAPI {
    private org.bytedeco.tesseract.TessBaseAPI api = new org.bytedeco.tesseract.TessBaseAPI();

    public void setPageSegMode(int mode) {
        api.SetPageSegMode(mode);
    }

    public boolean setVariable(String var, String value) {
        return api.SetVariable(var, value);
    }

    /**
     * In this stub a folder without a tessdata subfolder goes to Tesseract as it stands and its
     * result is returned, whereas tess-two's init throws IllegalArgumentException for such a path.
     */
    public boolean init(String datapath, String language) {
        File tessdata = new File(datapath, "tessdata");
        return api.Init(tessdata.isDirectory() ? tessdata.getAbsolutePath() : datapath, language) == 0;
    }

    public void setDebug(boolean enabled) {
        api.SetVariable("debug_file", enabled ? "" : "/dev/null");
    }

    /**
     * Hands the bitmap's pixels over as RGBA bytes.
     */
    public void setImage(Bitmap bitmap) {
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
        api.SetImage(rgba, w, h, 4, w * 4);
    }

    public String getUTF8Text() {
        return ResultIterator.text(api.GetUTF8Text());
    }

    public ResultIterator getResultIterator() {
        org.bytedeco.tesseract.ResultIterator it = api.GetIterator();
        return it == null ? null : new ResultIterator(it);
    }

    public void clear() {
        api.Clear();
    }

    public void end() {
        api.End();
    }
}

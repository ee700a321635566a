/*
 * Runs Tesseract OCR through TessBaseAPI as an OcrBase engine. init reads a JSON config for
 * language, page segmentation mode, character lists and a debug flag, then loads language data
 * from the external-storage root. recognize needs a successful init, runs OCR on a bitmap and
 * returns a JSON array string with one object per iterated element. reload repeats init with the
 * stored config, and release frees the native engine. Failures are reported through setLastError
 * rather than thrown.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;

import com.googlecode.tesseract.android.ResultIterator;
import com.googlecode.tesseract.android.TessBaseAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TessOcrEngine extends OcrBase {

    TessBaseAPI tessApi = null;
    boolean initialized = false;
    JSONObject config = null;

    @Override
    public boolean isReady() {
        return tessApi != null;
    }

    @Override
    public boolean init(JSONObject config) {

        this.setLastError((String) null);

        if (config == null) {
            this.setLastError("初始化参数为空");
            return false;
        }

        this.config = config;
        if (tessApi != null) {
            tessApi.end();
        }
        tessApi = new TessBaseAPI();
        // optString returns an empty string when "language" is missing, and that empty string is
        // passed to tessApi.init unchanged.
        String language = config.optString("language");
        boolean executeOcr = config.optBoolean("debug");
        // -1 is the "not given" marker, and leaves Tesseract's default page segmentation mode in
        // place.
        int psm = config.optInt("psm", -1);

        if (psm != -1) {
            tessApi.setPageSegMode(psm);
        }

        String tessedit_char_blacklist = config.optString("tessedit_char_blacklist");
        if (!TextUtils.isEmpty(tessedit_char_blacklist)) {
            tessApi.setVariable("tessedit_char_blacklist", tessedit_char_blacklist);
        }

        String tessedit_char_whitelist = config.optString("tessedit_char_whitelist");
        if (!TextUtils.isEmpty(tessedit_char_whitelist)) {
            tessApi.setVariable("tessedit_char_whitelist", tessedit_char_whitelist);
        }

        String save_blob_choices = config.optString("save_blob_choices");
        if (!TextUtils.isEmpty(save_blob_choices)) {
            tessApi.setVariable("save_blob_choices", save_blob_choices);
        }

        try {
            // The data path is the external-storage root, so Tesseract looks for the language data
            // in a tessdata folder directly under it.
            initialized = tessApi.init(Environment.getExternalStorageDirectory().getAbsolutePath(), language);
            tessApi.setDebug(executeOcr);
            return initialized;
        } catch (Exception e) {
            e.printStackTrace();
            this.setLastError("初始化TessOcr失败 " + e.getMessage());
            return false;
        }

    }

    @Override
    public void reload() {
        if (config != null) {
            init(config);
        }
    }


    @Override
    public String recognize(Bitmap bitmap, String language) {
        this.setLastError((String) null);
        if (!TextUtils.isEmpty(language) && config != null && !language.equals(config.optString("language"))) {
            try {
                config.put("language", language);
            } catch (JSONException ignored) {
            }
            reload();
        }
        // Both checks are needed because isReady only tests tessApi. After a failed init tessApi is
        // non-null but initialized is false. A language other than the loaded one reloads first.
        if (!initialized) {
            this.setLastError("OCR模块未初始化");
            return null;
        }
        if (tessApi == null) {
            this.setLastError("OCR模块未初始化");
            return null;
        }
        JSONArray resultArray = collectResults(tessApi, bitmap);
        if (resultArray != null) {
            return resultArray.toString();
        }
        // A detailed message from collectResults is kept; the generic one is set only when
        // nothing was recorded.
        if (this.getLastError() == null) {
            this.setLastError("OCR识别到异常");
        }
        return null;
    }


    /**
     * Walks the results at iterator level 3 and emits rows like
     * {"label":"ab","confidence":91.5,"x":10,"y":20,"width":50,"height":12}. putOpt leaves out a
     * key whose value is null. Any exception, including a failed image set, returns null with the
     * message stored.
     */
    public JSONArray collectResults(TessBaseAPI baseApi, Bitmap bitmap) {
        try {
            baseApi.setImage(bitmap);
            // runs recognition so that the result iterator is populated
            baseApi.getUTF8Text();
            JSONArray results = new JSONArray();
            ResultIterator iterator = baseApi.getResultIterator();
            iterator.begin();
            while (true) {
                String label = iterator.getUTF8Text(3);
                Rect bbox = iterator.getBoundingRect(3);
                float conf = iterator.confidence(3);
                JSONObject row = new JSONObject();
                try {
                    row.putOpt("label", label);
                } catch (JSONException e1) {
                }
                try {
                    row.putOpt("confidence", conf);
                } catch (JSONException e1) {
                }
                try {
                    row.putOpt("x", bbox.left);
                } catch (JSONException e1) {
                }
                try {
                    row.putOpt("y", bbox.top);
                } catch (JSONException e1) {
                }
                try {
                    row.putOpt("width", bbox.width());
                } catch (JSONException e1) {
                }
                try {
                    row.putOpt("height", bbox.height());
                } catch (JSONException e1) {
                }
                results.put(row);
                if (!iterator.next(3)) {
                    return results;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.setLastError("OCR识别到异常 " + e.getLocalizedMessage());
            return null;
        }
    }


    /**
     * Returns false only when init never created an API. tessApi is dropped afterwards, so
     * isReady reports false until the next init.
     */
    @Override
    public boolean release() {
        super.release();
        this.setLastError((String) null);
        this.initialized = false;
        if (tessApi == null) {
            return false;
        }
        try {
            tessApi.clear();
            tessApi.end();
        } catch (Exception e) {

        }
        tessApi = null;
        return true;
    }
}

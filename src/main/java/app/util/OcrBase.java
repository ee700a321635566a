/*
 * Base of the OCR engines behind the ocrWrapper host object: the last error, and the calls every
 * engine answers.
 */
package app.util;

import android.graphics.Bitmap;

import org.json.JSONObject;

public abstract class OcrBase extends BaseDecoder {
    private volatile String lastError;

    public abstract boolean isReady();

    public abstract boolean init(JSONObject config);

    public abstract void reload();

    public abstract String recognize(Bitmap bitmap, String language);

    public boolean release() {
        return true;
    }

    public void setLastError(String error) {
        lastError = error;
    }

    public String getLastError() {
        return lastError;
    }
}

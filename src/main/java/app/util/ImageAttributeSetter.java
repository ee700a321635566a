/*
 * ImageView attributes: src (an image in the package's res/ folder) and scaleType.
 */
package app.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;
import java.util.Map;

public class ImageAttributeSetter implements AttributeHandler {

    @Override
    public void applyAttributes(Map<String, String> a, View view) {
        ImageView iv = (ImageView) view;
        String src = a.get("src");
        if (src != null) {
            // Strips "@drawable/" wherever it occurs and a leading "res/", so "@drawable/icon.png"
            // and "res/icon.png" both look up "icon.png"; a null bitmap leaves the image
            // unchanged.
            Bitmap bmp = PkgManager.getInstance(view.getContext()).decodeResBitmap(src.replace("@drawable/", "").replaceFirst("^res/", ""));
            if (bmp != null) {
                iv.setImageBitmap(bmp);
            }
        }
        if (a.containsKey("scaleType")) {
            // Turns camelCase into the enum's upper snake case: "centerCrop" becomes CENTER_CROP
            // and "fitXY" becomes FIT_XY; a name with no matching constant throws
            // IllegalArgumentException.
            iv.setScaleType(ImageView.ScaleType.valueOf(a.get("scaleType").replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT)));
        }
    }
}

/*
 * Layout dimensions: "8dp", "8sp", "8px" or "8" give 8 (density-independent units), and dpToPx
 * turns those into pixels.
 */
package app.util;

import android.content.Context;

public class DimensionUtils {

    public static float parseDimension(String text) {
        String t = text.trim().toLowerCase();
        for (String unit : new String[]{"dip", "dp", "sp", "px"}) {
            if (t.endsWith(unit)) {
                t = t.substring(0, t.length() - unit.length()).trim();
                break;
            }
        }
        return Float.parseFloat(t);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

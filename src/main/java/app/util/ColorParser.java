/*
 * JSON text of objects and back (handed to Gson), and colour lists of the image tools.
 */
package app.util;

import com.google.gson.Gson;

public class ColorParser {
    private static final Gson gson = new Gson();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Each "#rrggbb" or "0xrrggbb" text as a colour int.
     */
    public static int[] parseColors(String[] colors) {
        int[] out = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            out[i] = BitmapUtils.parseColor(colors[i].trim());
        }
        return out;
    }
}

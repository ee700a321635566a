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
     * Colour points as four ints each {x, y, colour, offset}: "x|y|#rrggbb-#offset" items, where a
     * bare "#rrggbb-#offset" stands at 0, 0. Malformed items are skipped.
     */
    public static int[] parseColors(String[] points) {
        int[] out = new int[points.length * 4];
        int n = 0;
        for (String item : points) {
            String s = item.trim();
            int[] p = s.contains("|") ? BitmapUtils.parsePoint(s) : null;
            if (p == null && !s.contains("|")) {
                int[] range = BitmapUtils.parseRange(s);
                p = new int[]{0, 0, range[0], range[1]};
            }
            if (p != null) {
                System.arraycopy(p, 0, out, n, 4);
                n += 4;
            }
        }
        return java.util.Arrays.copyOf(out, n);
    }
}

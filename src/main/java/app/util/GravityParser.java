/*
 * TextView attributes: text, hint, textSize (sp), textColor, textStyle, gravity, maxLines and
 * singleLine. parseGravity reads "center", "left|center_vertical" and the like.
 */
package app.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

public class GravityParser implements AttributeHandler {

    /**
     * Splits on "|" and ORs in the Gravity constant of each trimmed token, skipping unknown
     * tokens; "left | center_vertical" gives Gravity.LEFT | Gravity.CENTER_VERTICAL, while an
     * empty or all-unknown string gives 0 (no gravity), and a null value throws
     * NullPointerException.
     */
    public static int parseGravity(String value) {
        int g = 0;
        for (String part : value.split("\\|")) {
            switch (part.trim()) {
                case "center": g |= Gravity.CENTER; break;
                case "center_vertical": g |= Gravity.CENTER_VERTICAL; break;
                case "center_horizontal": g |= Gravity.CENTER_HORIZONTAL; break;
                case "left": g |= Gravity.LEFT; break;
                case "right": g |= Gravity.RIGHT; break;
                case "top": g |= Gravity.TOP; break;
                case "bottom": g |= Gravity.BOTTOM; break;
                case "start": g |= Gravity.START; break;
                case "end": g |= Gravity.END; break;
                default: break;
            }
        }
        return g;
    }

    @Override
    public void applyAttributes(Map<String, String> a, View view) {
        // The view must be a TextView; each attribute is applied only when its key is present, so
        // absent ones keep the view's current values.
        TextView tv = (TextView) view;
        if (a.containsKey("text")) {
            tv.setText(a.get("text"));
        }
        if (a.containsKey("hint")) {
            tv.setHint(a.get("hint"));
        }
        if (a.containsKey("textSize")) {
            // Whatever number parseDimension yields is taken as sp, so it scales with the user's
            // font size setting.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DimensionUtils.parseDimension(a.get("textSize")));
        }
        if (a.containsKey("textColor")) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, such as
            // "#12".
            tv.setTextColor(Color.parseColor(a.get("textColor")));
        }
        // Only "bold" is acted on, keeping the current typeface family; any other textStyle
        // changes nothing.
        if ("bold".equals(a.get("textStyle"))) {
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        }
        if (a.containsKey("gravity")) {
            tv.setGravity(parseGravity(a.get("gravity")));
        }
        if (a.containsKey("maxLines")) {
            // maxLines must be a decimal integer, or Integer.parseInt throws
            // NumberFormatException.
            tv.setMaxLines(Integer.parseInt(a.get("maxLines")));
        }
        // Only the exact string "true" turns single-line on; "false" or a missing key leaves the
        // view unchanged.
        if ("true".equals(a.get("singleLine"))) {
            tv.setSingleLine(true);
        }
    }
}

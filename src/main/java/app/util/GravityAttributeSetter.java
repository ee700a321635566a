/*
 * RelativeLayout attributes: gravity.
 */
package app.util;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * Handles only gravity, and the view must be a RelativeLayout or the cast throws
 * ClassCastException.
 */
public class GravityAttributeSetter implements AttributeHandler {

    @Override
    public void applyAttributes(Map<String, String> a, View view) {
        // A missing key leaves the layout's gravity as it was; a value like "left|top" becomes
        // LEFT|TOP through GravityParser.parseGravity.
        if (a.containsKey("gravity")) {
            ((RelativeLayout) view).setGravity(GravityParser.parseGravity(a.get("gravity")));
        }
    }
}

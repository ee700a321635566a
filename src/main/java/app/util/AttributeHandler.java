/*
 * Applies a layout element's own attributes to the view parsed from it.
 */
package app.util;

import android.view.View;

import java.util.Map;

public interface AttributeHandler {
    void applyAttributes(Map<String, String> attributes, View view);
}

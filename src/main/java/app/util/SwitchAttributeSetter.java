/*
 * Switch attributes: checked, textOn and textOff.
 */
package app.util;

import android.view.View;
import android.widget.Switch;

import java.util.Map;

public class SwitchAttributeSetter implements AttributeHandler {

    @Override
    public void applyAttributes(Map<String, String> a, View view) {
        // The cast throws ClassCastException for any view that is not a Switch; each attribute is
        // applied only when present.
        Switch s = (Switch) view;
        if (a.containsKey("checked")) {
            // parseBoolean is true only for "true" in any case, so "yes" or "1" unchecks the
            // switch.
            s.setChecked(Boolean.parseBoolean(a.get("checked")));
        }
        if (a.containsKey("textOn")) {
            s.setTextOn(a.get("textOn"));
        }
        if (a.containsKey("textOff")) {
            s.setTextOff(a.get("textOff"));
        }
    }
}

/*
 * CheckBox attributes: checked.
 */
package app.util;

import android.view.View;
import android.widget.CompoundButton;

import java.util.Map;

public class CheckBoxBinder implements AttributeHandler {

    @Override
    public void applyAttributes(Map<String, String> a, View view) {
        // Any CompoundButton works here; text other than "true" in any case unchecks the view.
        if (a.containsKey("checked")) {
            ((CompoundButton) view).setChecked(Boolean.parseBoolean(a.get("checked")));
        }
    }
}

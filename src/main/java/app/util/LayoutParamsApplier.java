/*
 * Fills the layout params of a child from its layout_* attributes.
 */
package app.util;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

public interface LayoutParamsApplier<T extends ViewGroup.LayoutParams> {
    T marginDelegate(Context context, Map<String, String> attributes, T params, ViewGroup parent);
}

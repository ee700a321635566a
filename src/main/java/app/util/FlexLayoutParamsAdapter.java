/*
 * The flexbox child's margins, taken from its layout_margin attributes.
 */
package app.util;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexboxLayout;

import java.util.Map;

/**
 * Unlike the default applier, keeps the given FlexboxLayout.LayoutParams object so its flex
 * settings survive. It only sets margins through DefaultLayoutParamsApplier.applyMargins and
 * returns the same instance.
 */
public class FlexLayoutParamsAdapter implements LayoutParamsApplier<FlexboxLayout.LayoutParams> {

    @Override
    public FlexboxLayout.LayoutParams marginDelegate(Context ctx, Map<String, String> a, FlexboxLayout.LayoutParams lp, ViewGroup parent) {
        DefaultLayoutParamsApplier.applyMargins(ctx, a, lp);
        return lp;
    }
}

/*
 * RelativeLayout rules: the parent rules (true/false values) and the sibling rules, whose id
 * names are resolved against the children already in the parent.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welririx.ui.viewparse.views.BaseViewParser;

import java.util.Map;

/**
 * Turns a view's layout attribute values into RelativeLayout rules on the given params, changing
 * that object in place and returning it. A parent rule is added only when its attribute reads
 * exactly "true", so "false" or a missing attribute adds nothing.
 */
public class RelativeLayoutParamsAdapter implements LayoutParamsApplier<RelativeLayout.LayoutParams> {
    /**
     * Each name matches the verb at the same index in PARENT_VERBS, so both arrays must keep the
     * same length and order; the same holds for SIBLING_RULES and SIBLING_VERBS.
     */
    private static final String[] PARENT_RULES = {"layout_alignParentTop", "layout_alignParentBottom",
            "layout_alignParentLeft", "layout_alignParentRight", "layout_alignParentStart", "layout_alignParentEnd",
            "layout_centerInParent", "layout_centerHorizontal", "layout_centerVertical"};
    private static final int[] PARENT_VERBS = {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM,
            RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_START,
            RelativeLayout.ALIGN_PARENT_END, RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_HORIZONTAL,
            RelativeLayout.CENTER_VERTICAL};
    private static final String[] SIBLING_RULES = {"layout_below", "layout_above", "layout_toLeftOf",
            "layout_toRightOf", "layout_alignTop", "layout_alignBottom", "layout_alignLeft", "layout_alignRight"};
    private static final int[] SIBLING_VERBS = {RelativeLayout.BELOW, RelativeLayout.ABOVE, RelativeLayout.LEFT_OF,
            RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ALIGN_LEFT,
            RelativeLayout.ALIGN_RIGHT};

    @Override
    public RelativeLayout.LayoutParams marginDelegate(Context ctx, Map<String, String> a, RelativeLayout.LayoutParams lp, ViewGroup parent) {
        for (int i = 0; i < PARENT_RULES.length; i++) {
            if ("true".equals(a.get(PARENT_RULES[i]))) {
                lp.addRule(PARENT_VERBS[i]);
            }
        }
        for (int i = 0; i < SIBLING_RULES.length; i++) {
            // The anchor is found by tag, not by id, so only a view already in parent whose tag
            // equals the name can be referenced; a null name or no match adds no rule.
            String name = BaseViewParser.idName(a.get(SIBLING_RULES[i]));
            View anchor = name == null ? null : parent.findViewWithTag(name);
            if (anchor != null) {
                lp.addRule(SIBLING_VERBS[i], anchor.getId());
            }
        }
        return lp;
    }
}

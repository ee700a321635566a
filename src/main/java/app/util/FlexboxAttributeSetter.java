/*
 * FlexboxLayout attributes: flexDirection (row, row_reverse, column, column_reverse) and flexWrap
 * (nowrap, wrap).
 */
package app.util;

import android.view.View;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Casts the view to FlexboxLayout and sets direction and wrap only when their attributes are
 * given.
 */
public class FlexboxAttributeSetter implements AttributeHandler {
    /**
     * A name's list index is passed straight to setFlexDirection as the flexbox direction
     * constant, e.g. "column" gives 2; a missing or unknown name gives -1 and is skipped.
     */
    private static final List<String> DIRECTIONS = Arrays.asList("row", "row_reverse", "column", "column_reverse");

    @Override
    public void applyAttributes(Map<String, String> a, View view) {
        FlexboxLayout flex = (FlexboxLayout) view;
        int direction = DIRECTIONS.indexOf(a.get("flexDirection"));
        if (direction >= 0) {
            flex.setFlexDirection(direction);
        }
        // Any value other than "wrap", including an unknown one, sets NOWRAP.
        if (a.containsKey("flexWrap")) {
            flex.setFlexWrap("wrap".equals(a.get("flexWrap")) ? FlexWrap.WRAP : FlexWrap.NOWRAP);
        }
    }
}

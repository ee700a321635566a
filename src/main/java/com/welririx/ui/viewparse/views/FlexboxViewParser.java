/*
 * Inflates a FlexboxLayout from a ViewNode and gives each of its children
 * FlexboxLayout.LayoutParams built from that child's layout_* attributes. The inherited
 * ViewGroupParser.parseViewGroup creates the container, parses every child and calls the
 * generateLayoutParams override here for each one. That override starts from the base params,
 * copies them into a FlexboxLayout.LayoutParams, and sets order, grow, shrink, basis, wrap, size
 * limits and alignSelf from the child's map. It then passes them through FlexLayoutParamsAdapter.
 * Once the children are attached, FlexboxAttributeSetter applies the container's own attributes.
 */
package com.welririx.ui.viewparse.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexboxLayout;

import app.util.AttributeHandler;
import app.util.DimensionUtils;
import app.util.FlexLayoutParamsAdapter;
import app.util.FlexboxAttributeSetter;
import app.util.LayoutParamsApplier;
import app.util.ViewNode;

import java.util.Map;

public class FlexboxViewParser extends ViewGroupParser {
    /**
     * Shared by every child this parser lays out; its marginDelegate is the last step of
     * generateLayoutParams.
     */
    private LayoutParamsApplier<FlexboxLayout.LayoutParams> flexLayoutParamsApplier = new FlexLayoutParamsAdapter();
    private AttributeHandler attributeApplier = new FlexboxAttributeSetter();

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(Context ctx, ViewNode parent, ViewGroup parentViewGroup) {

        // Here parent is the child node whose params are being built, and parentViewGroup is the
        // FlexboxLayout that will hold it.
        ViewGroup.LayoutParams toBeModified = super.generateLayoutParams(ctx, parent, parentViewGroup);

        // A child with no attribute map keeps the base params unconverted, so it never gets
        // FlexboxLayout.LayoutParams from this method.
        if (parent.getAttributes() == null)
            return toBeModified;

        FlexboxLayout.LayoutParams flexLayoutParams = null;
        // The most specific copy constructor is chosen, so margins, and any flex fields, already
        // in the base params carry over into the new object.
        if (toBeModified instanceof FlexboxLayout.LayoutParams)
            flexLayoutParams = new FlexboxLayout.LayoutParams((FlexboxLayout.LayoutParams) toBeModified);
        else if (toBeModified instanceof ViewGroup.MarginLayoutParams)
            flexLayoutParams = new FlexboxLayout.LayoutParams((ViewGroup.MarginLayoutParams) toBeModified);
        else
            flexLayoutParams = new FlexboxLayout.LayoutParams(toBeModified);

        Map<String, String> layoutMap = parent.getAttributes();

        // A missing key, a null value or an unparsable number is caught silently, so that field
        // keeps the value the copied params already had; every block below follows the same rule.
        if (layoutMap.containsKey("layout_order")) {
            try {
                flexLayoutParams.setOrder(Integer.parseInt(layoutMap.get("layout_order")));
            } catch (Exception exc) {

            }
        }

        if (layoutMap.containsKey("layout_flexGrow")) {
            try {
                flexLayoutParams.setFlexGrow(Float.parseFloat(layoutMap.get("layout_flexGrow")));
            } catch (Exception exc) {

            }
        }

        if (layoutMap.containsKey("layout_flexShrink")) {
            try {
                flexLayoutParams.setFlexShrink(Float.parseFloat(layoutMap.get("layout_flexShrink")));
            } catch (Exception exc) {

            }
        }

        if (layoutMap.containsKey("layout_flexBasisPercent")) {
            try {
                // A trailing percent sign is stripped and the number is scaled to a fraction, so
                // "50%" and "50" both become 0.5f.
                flexLayoutParams.setFlexBasisPercent(Float.parseFloat(layoutMap.get("layout_flexBasisPercent").replace("%", "")) / 100);
            } catch (Exception exc) {

            }
        }

        if (layoutMap.containsKey("layout_wrapBefore")) {
            try {
                // Boolean.parseBoolean never throws: only "true", in any case, gives true, and
                // anything else gives false.
                flexLayoutParams.setWrapBefore(Boolean.parseBoolean(layoutMap.get("layout_wrapBefore")));
            } catch (Exception exc) {

            }
        }

        if (layoutMap.containsKey("layout_minWidth")) {
            try {
                // The text is parsed into a number, then converted with the container's context
                // rather than ctx; the same two steps repeat for minHeight, maxWidth and
                // maxHeight.
                float dpValue = DimensionUtils.parseDimension(layoutMap.get("layout_minWidth"));
                flexLayoutParams.setMinWidth(DimensionUtils.dpToPx(parentViewGroup.getContext(), dpValue));
            } catch (Exception exc) {

            }
        }

        if (layoutMap.containsKey("layout_minHeight")) {
            try {
                float dpValue = DimensionUtils.parseDimension(layoutMap.get("layout_minHeight"));
                flexLayoutParams.setMinHeight(DimensionUtils.dpToPx(parentViewGroup.getContext(), dpValue));
            } catch (Exception exc) {

            }
        }

        if (layoutMap.containsKey("layout_maxWidth")) {
            try {
                float dpValue = DimensionUtils.parseDimension(layoutMap.get("layout_maxWidth"));
                flexLayoutParams.setMaxWidth(DimensionUtils.dpToPx(parentViewGroup.getContext(), dpValue));
            } catch (Exception exc) {

            }
        }

        if (layoutMap.containsKey("layout_maxHeight")) {
            try {
                float dpValue = DimensionUtils.parseDimension(layoutMap.get("layout_maxHeight"));
                flexLayoutParams.setMaxHeight(DimensionUtils.dpToPx(parentViewGroup.getContext(), dpValue));
            } catch (Exception exc) {

            }
        }

        if (layoutMap.containsKey("layout_alignSelf")) {
            String alignVal = layoutMap.get("layout_alignSelf");
            try {
                // Keywords are compared case-insensitively and each maps to a fixed integer; an
                // unknown keyword matches no branch and leaves alignSelf unchanged.
                if ("auto".equalsIgnoreCase(alignVal))
                    flexLayoutParams.setAlignSelf(-1);
                if ("flex_start".equalsIgnoreCase(alignVal))
                    flexLayoutParams.setAlignSelf(0);
                if ("flex_end".equalsIgnoreCase(alignVal))
                    flexLayoutParams.setAlignSelf(1);
                if ("center".equalsIgnoreCase(alignVal))
                    flexLayoutParams.setAlignSelf(2);
                if ("baseline".equalsIgnoreCase(alignVal))
                    flexLayoutParams.setAlignSelf(3);
                if ("stretch".equalsIgnoreCase(alignVal))
                    flexLayoutParams.setAlignSelf(4);
            } catch (Exception exc) {

            }
        }

        // The child receives the object the adapter returns, not necessarily flexLayoutParams
        // itself.
        FlexboxLayout.LayoutParams result = flexLayoutParamsApplier.marginDelegate(ctx, parent.getAttributes(), flexLayoutParams, parentViewGroup);

        return result;
    }

    /**
     * Hook for creating the container; createView routes through it, so a subclass can supply
     * another FlexboxLayout instance.
     */
    protected FlexboxLayout createFlexboxLayout(Context ctx) {
        return new FlexboxLayout(ctx);
    }

    @Override
    protected View createView(Context ctx) {
        return createFlexboxLayout(ctx);
    }

    @Override
    public View parseView(ViewNode parent, Context ctx) {
        return parseViewGroup(parent, ctx);
    }

    @Override
    public ViewGroup parseViewGroup(ViewNode parent, Context ctx) {
        // The cast relies on createView producing a FlexboxLayout; children are already attached
        // when this returns.
        FlexboxLayout me = (FlexboxLayout) super.parseViewGroup(parent, ctx);

        if (parent.getAttributes() == null)
            return me;

        // Container-level attributes are applied only after all children are in place.
        attributeApplier.applyAttributes(parent.getAttributes(), me);

        return me;
    }

}

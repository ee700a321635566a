/*
 * Stand-in for com.google.android.flexbox.FlexboxLayout: lays its children out in lines along the
 * main axis (row or column), in their order, wrapping when a line is full (or before a child that
 * asks for it) and sharing a line's free space by flexGrow.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayout extends ViewGroup {
    public static final int FLEX_DIRECTION_ROW = 0;
    public static final int FLEX_DIRECTION_ROW_REVERSE = 1;
    public static final int FLEX_DIRECTION_COLUMN = 2;
    public static final int FLEX_DIRECTION_COLUMN_REVERSE = 3;
    public static final int FLEX_WRAP_NOWRAP = 0;
    public static final int FLEX_WRAP_WRAP = 1;

    private int flexDirection = FLEX_DIRECTION_ROW;
    private int flexWrap = FLEX_WRAP_NOWRAP;
    private final List<List<View>> lines = new ArrayList<>();

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    private boolean isRow() {
        return flexDirection == FLEX_DIRECTION_ROW || flexDirection == FLEX_DIRECTION_ROW_REVERSE;
    }

    private List<View> ordered() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                views.add(getChildAt(i));
            }
        }
        views.sort((a, b) -> Integer.compare(((LayoutParams) a.getLayoutParams()).order, ((LayoutParams) b.getLayoutParams()).order));
        return views;
    }

    private int main(View v) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        return isRow() ? v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                : v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private int cross(View v) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        return isRow() ? v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                : v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padMain = isRow() ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int limit = MeasureSpec.getSize(isRow() ? widthMeasureSpec : heightMeasureSpec) - padMain;
        boolean bounded = MeasureSpec.getMode(isRow() ? widthMeasureSpec : heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
        lines.clear();
        List<View> line = new ArrayList<>();
        int used = 0;
        for (View child : ordered()) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            boolean full = flexWrap != FLEX_WRAP_NOWRAP && bounded && used + main(child) > limit;
            if (!line.isEmpty() && (full || (flexWrap != FLEX_WRAP_NOWRAP && lp.wrapBefore))) {
                lines.add(line);
                line = new ArrayList<>();
                used = 0;
            }
            line.add(child);
            used += main(child);
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        int mainSize = 0, crossSize = 0;
        for (List<View> l : lines) {
            int sum = 0, grow = 0, lineCross = 0;
            for (View v : l) {
                sum += main(v);
                grow += ((LayoutParams) v.getLayoutParams()).flexGrow;
                lineCross = Math.max(lineCross, cross(v));
            }
            if (bounded && grow > 0 && sum < limit) {
                int free = limit - sum;
                for (View v : l) {
                    float g = ((LayoutParams) v.getLayoutParams()).flexGrow;
                    if (g > 0) {
                        int extra = (int) (free * g / grow);
                        int w = isRow() ? v.getMeasuredWidth() + extra : v.getMeasuredWidth();
                        int h = isRow() ? v.getMeasuredHeight() : v.getMeasuredHeight() + extra;
                        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                    }
                }
                sum = limit;
            }
            mainSize = Math.max(mainSize, sum);
            crossSize += lineCross;
        }
        int w = (isRow() ? mainSize : crossSize) + getPaddingLeft() + getPaddingRight();
        int h = (isRow() ? crossSize : mainSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int crossPos = isRow() ? getPaddingTop() : getPaddingLeft();
        for (List<View> line : lines) {
            int mainPos = isRow() ? getPaddingLeft() : getPaddingTop();
            int lineCross = 0;
            for (View v : line) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                int x = isRow() ? mainPos + lp.leftMargin : crossPos + lp.leftMargin;
                int y = isRow() ? crossPos + lp.topMargin : mainPos + lp.topMargin;
                v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
                mainPos += main(v);
                lineCross = Math.max(lineCross, cross(v));
            }
            crossPos += lineCross;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        private int order = 1;
        private float flexGrow;
        private float flexShrink = 1f;
        private float flexBasisPercent = -1f;
        private boolean wrapBefore;
        private int alignSelf = -1;
        private int minWidth, minHeight;
        private int maxWidth = Integer.MAX_VALUE, maxHeight = Integer.MAX_VALUE;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            order = source.order;
            flexGrow = source.flexGrow;
            flexShrink = source.flexShrink;
            flexBasisPercent = source.flexBasisPercent;
            wrapBefore = source.wrapBefore;
            alignSelf = source.alignSelf;
            minWidth = source.minWidth;
            minHeight = source.minHeight;
            maxWidth = source.maxWidth;
            maxHeight = source.maxHeight;
        }

        public int getOrder() { return order; }
        public void setOrder(int order) { this.order = order; }
        public float getFlexGrow() { return flexGrow; }
        public void setFlexGrow(float flexGrow) { this.flexGrow = flexGrow; }
        public void setFlexShrink(float flexShrink) { this.flexShrink = flexShrink; }
        public float getFlexBasisPercent() { return flexBasisPercent; }
        public void setFlexBasisPercent(float flexBasisPercent) { this.flexBasisPercent = flexBasisPercent; }
        public void setWrapBefore(boolean wrapBefore) { this.wrapBefore = wrapBefore; }
        public int getAlignSelf() { return alignSelf; }
        public void setAlignSelf(int alignSelf) { this.alignSelf = alignSelf; }
        public void setMinWidth(int minWidth) { this.minWidth = minWidth; }
        public void setMinHeight(int minHeight) { this.minHeight = minHeight; }
        public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; }
        public void setMaxHeight(int maxHeight) { this.maxHeight = maxHeight; }
    }
}

/*
 * Stand-in for com.google.android.material.floatingactionbutton.FloatingActionButton: an
 * ImageButton on a round white background that its tint list recolours.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.WHITE);
        setBackground(round);
        setScaleType(ScaleType.CENTER);
    }
}

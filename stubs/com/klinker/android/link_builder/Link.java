/*
 * Stand-in for com.klinker.android.link_builder.Link (an AAR not served here): a piece of text to
 * turn into a clickable span, with its colour, underline and click listener.
 */
package com.klinker.android.link_builder;

public class Link {

    public interface OnClickListener {
        void onClick(String clickedText);
    }

    final String text;
    int textColor;
    boolean underlined = true;
    OnClickListener clickListener;

    public Link(String text) {
        this.text = text;
    }

    public Link setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public Link setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}

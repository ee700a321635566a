/*
 * Stand-in for com.klinker.android.link_builder.LinkBuilder: marks every occurrence of each
 * link's text with a coloured ClickableSpan. on(TextView) applies the spans to the view's text and
 * makes it clickable; from(context, text) returns the spanned text.
 */
package com.klinker.android.link_builder;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LinkBuilder {
    private final TextView textView;
    private final CharSequence text;
    private final List<Link> links = new ArrayList<>();

    private LinkBuilder(TextView textView, CharSequence text) {
        this.textView = textView;
        this.text = text;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView, textView.getText());
    }

    public static LinkBuilder from(Context context, String text) {
        return new LinkBuilder(null, text);
    }

    public LinkBuilder addLink(Link link) {
        links.add(link);
        return this;
    }

    public LinkBuilder addLinks(List<Link> links) {
        this.links.addAll(links);
        return this;
    }

    public CharSequence build() {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        String plain = spannable.toString();
        for (Link link : links) {
            if (link.text == null || link.text.isEmpty()) {
                continue;
            }
            for (int at = plain.indexOf(link.text); at >= 0; at = plain.indexOf(link.text, at + link.text.length())) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (link.clickListener != null) {
                            link.clickListener.onClick(link.text);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        if (link.textColor != 0) {
                            ds.setColor(link.textColor);
                        }
                        ds.setUnderlineText(link.underlined);
                    }
                }, at, at + link.text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (textView != null) {
            textView.setText(spannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return spannable;
    }
}

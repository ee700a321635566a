/*
 * CardView attributes: cardBackgroundColor, cardCornerRadius and cardElevation.
 */
package app.util;

import android.graphics.Color;
import android.view.View;

import androidx.cardview.widget.CardView;

import java.util.Map;

/**
 * Applies only the three card keys it checks for; any other key in the map is left untouched.
 */
public class CardViewAttributeSetter implements AttributeHandler {

    @Override
    public void applyAttributes(Map<String, String> a, View view) {
        // The view must be a CardView, or the cast throws ClassCastException; a colour text
        // Color.parseColor cannot read throws IllegalArgumentException.
        CardView card = (CardView) view;
        if (a.containsKey("cardBackgroundColor")) {
            card.setCardBackgroundColor(Color.parseColor(a.get("cardBackgroundColor")));
        }
        if (a.containsKey("cardCornerRadius")) {
            // The radius is parsed as a dp number and turned into pixels for this view's display,
            // as the elevation is.
            card.setRadius(DimensionUtils.dpToPx(view.getContext(), DimensionUtils.parseDimension(a.get("cardCornerRadius"))));
        }
        if (a.containsKey("cardElevation")) {
            card.setCardElevation(DimensionUtils.dpToPx(view.getContext(), DimensionUtils.parseDimension(a.get("cardElevation"))));
        }
    }
}

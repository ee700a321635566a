/*
 * Small view helpers: a slide-in animation and sizing a dialog view to the screen width.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

public class ViewUtils {

    /**
     * Slides the view in from offsetDp to the left of its place.
     */
    public static void slideIn(View view, int offsetDp) {
        float px = offsetDp * view.getResources().getDisplayMetrics().density;
        TranslateAnimation animation = new TranslateAnimation(-px, 0, 0, 0);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    /**
     * Makes the view as wide as the screen less marginDp on each side.
     */
    public static void adjustView(View view, int marginDp) {
        float density = view.getResources().getDisplayMetrics().density;
        int width = view.getResources().getDisplayMetrics().widthPixels - (int) (2 * marginDp * density);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = width;
        }
        view.setLayoutParams(lp);
    }
}

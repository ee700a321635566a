/*
 * Scales pixel values from a design width to the real screen width, and reports screen size by
 * orientation. Screen size and density live in static fields that initialize or
 * initializeFromDisplay set once. Until then, scaling returns its input unchanged and the size
 * getters return 0. Instances only carry a design size, which scale uses.
 */
package app.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenMetrics
{
    private int designWidth;
    private int designHeight;

    private static int screenHeight;
    private static int screenWidth;
    private static int densityDpi;
    /**
     * Guards one-time setup, so every later initialize call returns without changing the stored
     * values.
     */
    private static boolean initialized = false;

    public ScreenMetrics(int designWidth, int designHeight)
    {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    public int scale(int px)
    {
        return scaleValue(px, designWidth);
    }

    public static int getWidthFor(int orientation)
    {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            return ScreenMetrics.getWidth();
        }
        else
        {
            return ScreenMetrics.getHeight();
        }
    }

    public static int getHeightFor(int orientation)
    {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            return ScreenMetrics.getHeight();
        }
        else
        {
            return ScreenMetrics.getWidth();
        }
    }

    public static int getWidth()
    {
        return screenWidth;
    }

    public static int getHeight()
    {
        return screenHeight;
    }

    /**
     * Computes origin * screenWidth / design in int arithmetic, which truncates: with screenWidth
     * 1080 and design 720, 100 becomes 150. A zero design returns origin unchanged, which avoids
     * division by zero.
     */
    public static int scaleValue(int origin, int design)
    {
        if (design == 0 || !initialized)
            return origin;
        return origin * ScreenMetrics.screenWidth / design;
    }

    public static void initialize(int realWidth, int realHeight, int densityDpi)
    {
        if (initialized)
        {
            return;
        }
        ScreenMetrics.screenHeight = realHeight;
        ScreenMetrics.screenWidth = realWidth;
        ScreenMetrics.densityDpi = densityDpi;
        initialized = true;
    }

    public static void initializeFromDisplay(Display display) {
        if (initialized) return;
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full display size, which the first successful call then fixes
        // for the whole process.
        display.getRealMetrics(dm);
        initialize(dm.widthPixels, dm.heightPixels, dm.densityDpi);
    }
}

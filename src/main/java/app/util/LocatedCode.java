/*
 * A template reduced to colours: the anchor's RGB and, for the other template pixels, rows of
 * {dx, dy, argb, 0} offsets from the anchor.
 */
package app.util;

public class LocatedCode {
    public int[] rgb;
    public int[][] offsets;
}

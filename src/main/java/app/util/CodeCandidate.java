/*
 * Holds one decoded code value with its bounds array and two points, (leftX, side) and (rightX,
 * side), on one horizontal line.
 */
package app.util;

import com.google.zxing.ResultPoint;

public final class CodeCandidate {
    private final int code;
    private final ResultPoint[] points;
    private final int[] bounds;
    public CodeCandidate(int code, int[] bounds, int leftX, int rightX, int side) {
        this.code = code;
        this.bounds = bounds;
        this.points = new ResultPoint[] {
                new ResultPoint(leftX, side),
                new ResultPoint(rightX, side)
        };
    }

    /**
     * Equality and hash use only code, so candidates with the same code but different bounds or
     * points count as duplicates in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CodeCandidate)) {
            return false;
        }
        CodeCandidate that = (CodeCandidate) o;
        return this.code == that.code;
    }

    @Override
    public int hashCode() {
        return this.code;
    }

    public int getCode() {
        return code;
    }

    public ResultPoint[] getPoints() {
        return points;
    }

    public int[] getBounds() {
        return bounds;
    }
}

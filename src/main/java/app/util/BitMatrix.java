/*
 * A square grid of modules for QR reading: get, flip and set by (x, y), setRegion for function
 * patterns, and its side as getDimension.
 */
package app.util;

final class BitMatrix {
    private final int dimension;
    private final boolean[] bits;

    BitMatrix(int dimension) {
        this.dimension = dimension;
        this.bits = new boolean[dimension * dimension];
    }

    int getDimension() {
        return dimension;
    }

    int getWidth() {
        return dimension;
    }

    boolean get(int x, int y) {
        return bits[y * dimension + x];
    }

    void set(int x, int y) {
        bits[y * dimension + x] = true;
    }

    void flip(int x, int y) {
        bits[y * dimension + x] = !bits[y * dimension + x];
    }

    void setRegion(int left, int top, int width, int height) {
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                set(x, y);
            }
        }
    }
}

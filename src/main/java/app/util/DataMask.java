/*
 * The eight QR data masks (ISO 18004 8.8.1); unmasking flips each module (j, i) the mask marks.
 */
package app.util;

/**
 * Each constant decides from row i and column j whether its QR mask pattern covers a module.
 * unmaskBitMatrix walks a square of the given dimension and flips each covered module, undoing the
 * mask.
 */
enum DataMask {
    DATA_MASK_000 { boolean isMasked(int i, int j) { return ((i + j) & 1) == 0; } },
    DATA_MASK_001 { boolean isMasked(int i, int j) { return (i & 1) == 0; } },
    DATA_MASK_010 { boolean isMasked(int i, int j) { return j % 3 == 0; } },
    DATA_MASK_011 { boolean isMasked(int i, int j) { return (i + j) % 3 == 0; } },
    DATA_MASK_100 { boolean isMasked(int i, int j) { return (((i / 2) + (j / 3)) & 1) == 0; } },
    DATA_MASK_101 { boolean isMasked(int i, int j) { return (i * j) % 6 == 0; } },
    DATA_MASK_110 { boolean isMasked(int i, int j) { return ((i * j) % 6) < 3; } },
    DATA_MASK_111 { boolean isMasked(int i, int j) { return ((i + j + ((i * j) % 3)) & 1) == 0; } };

    abstract boolean isMasked(int i, int j);

    final void unmaskBitMatrix(BitMatrix bits, int dimension) {
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (isMasked(i, j)) {
                    // flip takes column first, so j comes before i; e.g. DATA_MASK_000 flips
                    // (0,0), (2,0) and (1,1) but not (1,0).
                    bits.flip(j, i);
                }
            }
        }
    }
}

/*
 * A QR version (1 to 40): its size, its codeword count (from zxing's version table), its
 * function-pattern modules, and the version information words of versions 7 and up.
 */
package app.util;

final class Version {
    private final com.google.zxing.qrcode.decoder.Version table;

    private Version(com.google.zxing.qrcode.decoder.Version table) {
        this.table = table;
    }

    static Version getVersionForNumber(int number) {
        // Only 1 to 40 are QR versions; anything else throws the shared stack-free exception.
        if (number < 1 || number > 40) {
            throw StackFreeException.getInstance();
        }
        return new Version(com.google.zxing.qrcode.decoder.Version.getVersionForNumber(number));
    }

    static int encodeVersion(int number) {
        // The 6-bit version is shifted left 12 and divided by the BCH generator 0x1F25; the 12-bit
        // remainder is appended. For 7: 0x7000 XOR 0x7C94 leaves 0x0C94, so the word is 0x07C94.
        int bch = number << 12;
        for (int bit = 17; bit >= 12; bit--) {
            if ((bch & (1 << bit)) != 0) {
                bch ^= 0x1F25 << (bit - 12);
            }
        }
        return (number << 12) | bch;
    }

    /**
     * The version whose 18-bit word is within three bit errors of versionBits, or null.
     */
    static Version decodeVersionInformation(int versionBits) {
        int bestDistance = Integer.MAX_VALUE;
        int best = 0;
        // Only 7 to 40 are tried, since lower versions carry no version information; on a tie the
        // lower version wins because the comparison is strict.
        for (int v = 7; v <= 40; v++) {
            int distance = Integer.bitCount(versionBits ^ encodeVersion(v));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = v;
            }
        }
        // A word more than three bits from every valid word gives null.
        return bestDistance <= 3 ? getVersionForNumber(best) : null;
    }

    int getDimension() {
        // Side length in modules: version 1 gives 21 and version 40 gives 177.
        return 17 + 4 * table.getVersionNumber();
    }

    int getTotalCodewords() {
        return table.getTotalCodewords();
    }

    BitMatrix buildFunctionPattern() {
        int dimension = getDimension();
        BitMatrix bits = new BitMatrix(dimension);
        // The three corner regions cover the finder patterns with their separators and the format
        // information.
        bits.setRegion(0, 0, 9, 9);
        bits.setRegion(dimension - 8, 0, 8, 9);
        bits.setRegion(0, dimension - 8, 9, 8);
        int[] centers = table.getAlignmentPatternCenters();
        int max = centers.length;
        for (int x = 0; x < max; x++) {
            // Each alignment pattern is 5 by 5, so its region starts two modules before its
            // center.
            int i = centers[x] - 2;
            for (int y = 0; y < max; y++) {
                // The three center pairs that fall on finder patterns, top-left, top-right and
                // bottom-left, are skipped.
                if ((x != 0 || (y != 0 && y != max - 1)) && (x != max - 1 || y != 0)) {
                    bits.setRegion(centers[y] - 2, i, 5, 5);
                }
            }
        }
        // The timing patterns on row and column 6 run between the finder regions, dimension - 17
        // modules long.
        bits.setRegion(6, 9, 1, dimension - 17);
        bits.setRegion(9, 6, dimension - 17, 1);
        // From version 7 on, two 6 by 3 version information blocks are reserved too.
        if (table.getVersionNumber() > 6) {
            bits.setRegion(dimension - 11, 0, 3, 6);
            bits.setRegion(0, dimension - 11, 6, 3);
        }
        return bits;
    }
}

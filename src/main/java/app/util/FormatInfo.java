/*
 * QR format information: the 15-bit BCH(15,5) word (masked with 0x5412) holding the error
 * correction level and the data mask. decode takes the two read copies and returns the closest
 * code within three bit errors, or null.
 */
package app.util;

final class FormatInfo {
    private static final int MASK = 0x5412;
    private final int data;

    private FormatInfo(int data) {
        this.data = data;
    }

    static int encode(int data) {
        int bch = data << 10;
        for (int bit = 14; bit >= 10; bit--) {
            if ((bch & (1 << bit)) != 0) {
                bch ^= 0x537 << (bit - 10);
            }
        }
        return ((data << 10) | bch) ^ MASK;
    }

    static FormatInfo decode(int bits1, int bits2) {
        FormatInfo found = best(bits1, bits2);
        return found != null ? found : best(bits1 ^ MASK, bits2 ^ MASK);
    }

    private static FormatInfo best(int bits1, int bits2) {
        int bestDistance = Integer.MAX_VALUE;
        int bestData = 0;
        for (int d = 0; d < 32; d++) {
            int code = encode(d);
            int distance = Math.min(Integer.bitCount(bits1 ^ code), Integer.bitCount(bits2 ^ code));
            if (distance < bestDistance) {
                bestDistance = distance;
                bestData = d;
            }
        }
        return bestDistance <= 3 ? new FormatInfo(bestData) : null;
    }

    int getMask() {
        return data & 0x07;
    }
}

/*
 * Decodes MaxiCode symbols only from pure, unrotated images: samples the black matrix onto the
 * fixed 30 by 33 symbol grid and hands that grid to the ZXing MaxiCode decoder.
 */
package app.util;

import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

public final class MaxiCodeReader implements BarcodeReader {
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        // Without the PURE_BARCODE hint no detection is attempted and the call fails.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = extractBits(image.getBlackMatrix());
            DecoderResult decoderResult = this.decoder.decode(bits, hints);
            // No finder points are located, so the result carries an empty point array.
            Result result = new Result(decoderResult.getText(),
                    decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
            String ecLevel = decoderResult.getECLevel();
            if (ecLevel != null) {
                result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
            }
            return result;
        } else {
            throw DecodeException.getInstance();
        }
    }

    @Override
    public void reset() {
    }

    /**
     * Samples a pure, unrotated code image into a 30x33 bit grid.
     */
    private static BitMatrix extractBits(BitMatrix image) throws DecodeException {

        // Null when the image has no black pixels; otherwise left, top, width and height of the
        // black area.
        int[] enclosingRectangle = image.getEnclosingRectangle();
        if (enclosingRectangle == null) {
            throw DecodeException.getInstance();
        }

        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        BitMatrix bits = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            // Samples the middle of each of the 33 rows; with height 66, row 0 maps to top+1 and
            // row 32 to top+65.
            int iy = top + (y * height + height / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // odd rows are shifted by half a module
                int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
                if (image.get(ix, iy)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }
}

package app.util;

import java.util.Map;

public final class MaxiCodeReader implements BarcodeReader {
    private static final PatternPoint[] NO_POINTS = new PatternPoint[0];
    private final MatrixDecoder decoder = new MatrixDecoder();

    @Override
    public DecodedResult decode(BinaryImage image, Map<DecodeHint, ?> hints) throws NotFoundException, DecodeException, StackFreeException {
        if (hints != null && hints.containsKey(DecodeHint.PURE_BARCODE)) {
            BitMatrix bits = extractBits(image.getBlackMatrix());
            DecoderOutput decoderResult = this.decoder.decode(bits, hints);
            DecodedResult result = new DecodedResult(decoderResult.getText(),
                    decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
            String ecLevel = decoderResult.getEcLevel();
            if (ecLevel != null) {
                result.putMetadata(MetadataKey.ERROR_CORRECTION_LEVEL, ecLevel);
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

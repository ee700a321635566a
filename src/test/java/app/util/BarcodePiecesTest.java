/*
 * Checks the barcode pieces against ZXing's writers and encoder. It covers QR codewords read from
 * a module matrix, including a transposed symbol read back through the mirror steps. It also
 * covers the one-dimensional reader chain with and without a format hint, MaxiCodeReader's need
 * for the PURE_BARCODE hint, CroppedLuminanceSource's crop and horizontal flip, and
 * Base64Encoder's EDIFACT packing compared with ZXing's Data Matrix high-level encoder. No
 * Robolectric runner is used.
 */
package app.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The barcode pieces: QR codewords, the 1-D reader chain, MaxiCode, the luminance window and the
 * EDIFACT packing.
 */
public class BarcodePiecesTest {

    /**
     * Copies a ZXing QR symbol, with margin 0 and level L, into this package's square BitMatrix.
     * Requested size 0x0 lets the writer return one pixel per module, so the width equals the
     * symbol side. With transposed set, module (x,y) is stored at (y,x).
     */
    private static BitMatrix qr(String text, boolean transposed) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        com.google.zxing.common.BitMatrix z = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
        BitMatrix m = new BitMatrix(z.getWidth());
        for (int y = 0; y < z.getHeight(); y++) {
            for (int x = 0; x < z.getWidth(); x++) {
                if (z.get(x, y)) {
                    if (transposed) {
                        m.set(y, x);
                    } else {
                        m.set(x, y);
                    }
                }
            }
        }
        return m;
    }

    @Test
    public void qrSymbolGivesItsCodewordsAlsoMirrored() throws Exception {
        byte[] codewords = new QrMatrixReader(qr("hello", false)).readCodewords();
        // At level L, "hello" fits version 1, which has 26 codewords in all. The first three bytes
        // are checked against fixed values.
        assertEquals(26, codewords.length);
        assertArrayEquals(new byte[]{0x40, 0x56, (byte) 0x86}, Arrays.copyOf(codewords, 3));

        QrMatrixReader mirrored = new QrMatrixReader(qr("hello", true));
        // The test takes these steps in order for the transposed symbol: setTransposed,
        // readFormatInfo, readVersion, then mirror. The codewords read afterwards must equal the
        // plain symbol's.
        mirrored.setTransposed(true);
        mirrored.readFormatInfo();
        mirrored.readVersion();
        mirrored.mirror();
        assertArrayEquals(codewords, mirrored.readCodewords());

        try {
            // QR sides grow from 21 in steps of 4, so each is one more than a multiple of 4. A
            // side of 22 must make the constructor throw StackFreeException.
            new QrMatrixReader(new BitMatrix(22));
            fail("a side that is not 4n+1 is no QR symbol");
        } catch (StackFreeException expected) {
        }
    }

    private static BitArray row(com.google.zxing.common.BitMatrix m) {
        // The middle row of a 1-D symbol image crosses every bar, so that single row holds the
        // whole code.
        return m.getRow(m.getHeight() / 2, null);
    }

    @Test
    public void oneDimensionalRowsDecodeWithAndWithoutHints() throws Exception {
        BitArray code128 = row(new Code128Writer().encode("EC-128", BarcodeFormat.CODE_128, 200, 10));
        // With null hints, the chain must find the Code 128 symbol and report that format.
        Result r = new OneDReaderChain(null).decodeRow(0, code128, null);
        assertEquals("EC-128", r.getText());
        assertEquals(BarcodeFormat.CODE_128, r.getBarcodeFormat());

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // POSSIBLE_FORMATS listing only EAN-13 limits the chain. The EAN-13 row still decodes, but
        // the Code 128 row must throw DecodeException.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.EAN_13));
        BitArray ean = row(new EAN13Writer().encode("5901234123457", BarcodeFormat.EAN_13, 200, 10));
        assertEquals("5901234123457", new OneDReaderChain(hints).decodeRow(0, ean, hints).getText());
        try {
            new OneDReaderChain(hints).decodeRow(0, code128, hints);
            fail("an EAN-13 only chain does not read Code 128");
        } catch (DecodeException expected) {
        }
    }

    /**
     * Builds a 60x60 all-white luminance image. When mark is set, rows 10 to 49 get black pixels
     * from x=10 with a step of y % 3 + 1, for example every second pixel on row 10. The result is
     * a patterned area with no barcode in it.
     */
    private static BinaryBitmap image(boolean mark) {
        byte[] pixels = new byte[60 * 60];
        Arrays.fill(pixels, (byte) 0xff);
        for (int y = 10; mark && y < 50; y++) {
            for (int x = 10; x < 50; x += (y % 3) + 1) {
                pixels[y * 60 + x] = 0;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new CroppedLuminanceSource(pixels, 60, 60, 0, 0, 60, 60, false)));
    }

    @Test
    public void maxiCodeNeedsAPureImageAndHandsItToTheDecoder() throws Exception {
        MaxiCodeReader reader = new MaxiCodeReader();
        try {
            // Without PURE_BARCODE the reader refuses at once with DecodeException. With the hint,
            // the image reaches the decoder, which fails on checksum or format instead.
            reader.decode(image(true), null);
            fail("no PURE_BARCODE hint");
        } catch (DecodeException expected) {
        }
        Map<DecodeHintType, Object> pure = new EnumMap<>(DecodeHintType.class);
        pure.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        try {
            reader.decode(image(true), pure);
            fail("noise is no MaxiCode");
        } catch (ChecksumException | FormatException reachedTheDecoder) {
        }
    }

    @Test
    public void luminanceWindowCropsAndMirrors() {
        byte[] data = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // The data is 4 wide and 3 high, cropped at left 1, top 1, width 3, height 2, with the
        // flip on. Row 0 takes data 6,7,8 and reverses it to 8,7,6. Row 1 takes 10,11,12,
        // reversed. getMatrix joins the rows.
        CroppedLuminanceSource source = new CroppedLuminanceSource(data, 4, 3, 1, 1, 3, 2, true);
        assertArrayEquals(new byte[]{8, 7, 6}, source.getRow(0, null));
        assertArrayEquals(new byte[]{12, 11, 10}, source.getRow(1, null));
        assertArrayEquals(new byte[]{8, 7, 6, 12, 11, 10}, source.getMatrix());
        try {
            // Left 2 plus width 3 is 5, which exceeds the data width of 4, so the constructor
            // throws IllegalArgumentException.
            new CroppedLuminanceSource(data, 4, 3, 2, 0, 3, 1, false);
            fail("window outside the data");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void edifactPacksFourValuesInThreeBytesAndUnlatches() {
        String text = ".A.C1.3.DATA.123DATA.123DATA";
        EncodeState state = new EncodeState(text);
        new Base64Encoder().onEvent(state);
        String ours = state.getCodewords();
        // EDIFACT keeps 6 bits per character, so '.' is 46 and 'A' is 1. The first byte is 46
        // shifted left 2, combined with the top 2 bits of 1, which gives 184.
        assertEquals((char) ((46 << 2) | (1 >> 4)), ours.charAt(0));
        String zxing = HighLevelEncoder.encodeHighLevel(text);
        // ZXing's output starts with 240, the Data Matrix latch to EDIFACT. Ours is compared with
        // ZXing's text after that character, so packing and unlatch must agree code for code.
        assertEquals((char) 240, zxing.charAt(0));
        assertEquals(zxing.substring(1, 1 + ours.length()), ours);
        try {
            // Lower-case letters are outside the EDIFACT set, so encoding "ab" must throw
            // IllegalArgumentException.
            new Base64Encoder().onEvent(new EncodeState("ab"));
            fail("lower case is no EDIFACT");
        } catch (IllegalArgumentException expected) {
        }
    }
}

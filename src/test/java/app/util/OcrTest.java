/*
 * Copies eng.traineddata from the host into a tessdata folder under Robolectric's external storage
 * and draws text with AWT into a PNG. The PNG is decoded as a Bitmap and passed to TessOcrEngine.
 * Recognition needs a successful init first. Before that, recognize returns null and getLastError
 * holds the not-initialised message, which a failed init leaves in place.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * OCR with Tesseract on text drawn here; the language data is Debian's tesseract-ocr-eng.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    /**
     * The host path comes from the tessdata.dir system property, with the default used when it is
     * unset. REPLACE_EXISTING lets each test install the file again without failing.
     */
    private static void installEnglish() throws Exception {
        File data = new File(System.getProperty("tessdata.dir", "/usr/share/tesseract-ocr/5/tessdata"), "eng.traineddata");
        File dir = new File(Environment.getExternalStorageDirectory(), "tessdata");
        dir.mkdirs();
        Files.copy(data.toPath(), new File(dir, "eng.traineddata").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The text drawn with the JVM's fonts (the host draws no text into Bitmaps), as a Bitmap.
     */
    private static Bitmap text(String s) throws Exception {
        // The 640x120 canvas with a 56-point font and a baseline at y=80 leaves margins around one
        // line of text, which suits single-line segmentation.
        BufferedImage img = new BufferedImage(640, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 640, 120);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 56));
        g.drawString(s, 20, 80);
        g.dispose();
        // The temporary PNG carries the AWT image over into an Android Bitmap through
        // BitmapFactory.
        File png = File.createTempFile("ocr", ".png");
        ImageIO.write(img, "png", png);
        return BitmapFactory.decodeFile(png.getAbsolutePath());
    }

    @Test
    public void recognisesDrawnWordsWithTheirBoxes() throws Exception {
        installEnglish();
        TessOcrEngine ocr = new TessOcrEngine();
        // psm 7 is Tesseract's page segmentation mode that treats the image as a single text line.
        assertTrue(ocr.init(new JSONObject().put("language", "eng").put("psm", 7)));
        // The result is a JSON array with one object per word, each carrying label, x and width,
        // in the order the words are read.
        JSONArray words = new JSONArray(ocr.recognize(text("Hello World 42"), "eng"));
        assertEquals(3, words.length());
        assertEquals("Hello", words.getJSONObject(0).getString("label"));
        assertEquals("World", words.getJSONObject(1).getString("label"));
        assertEquals("42", words.getJSONObject(2).getString("label"));
        // The second word starts to the right of the first.
        assertTrue(words.getJSONObject(1).getInt("x") > words.getJSONObject(0).getInt("x"));
        assertTrue(words.getJSONObject(0).getInt("width") > 0);
        // release returns true, and afterwards the engine no longer reports ready.
        assertTrue(ocr.release());
        assertFalse(ocr.isReady());
    }

    @Test
    public void errorsAreReported() throws Exception {
        installEnglish();
        TessOcrEngine ocr = new TessOcrEngine();
        // Called before any init, so there is no result and the error is the not-initialised
        // message.
        assertNull(ocr.recognize(text("x"), "eng"));
        assertEquals("OCR模块未初始化", ocr.getLastError());
        // No traineddata exists for "xyz", so init fails, and a later recognize still reports the
        // engine as not initialised.
        assertFalse(ocr.init(new JSONObject().put("language", "xyz")));
        assertNull(ocr.recognize(text("x"), ""));
        assertEquals("OCR模块未初始化", ocr.getLastError());
    }
}

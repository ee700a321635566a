/*
 * Builds small white bitmaps with planted pixels or an 8x8 pattern, writes them to the app cache
 * as PNGs, uploads them to one shared ColorFinder, and checks its colour, template, crop,
 * threshold and release calls against the known positions. uploadImage returns an id, and every
 * later call in a test names its image by that id. The last test goes through BarcodeDecoderFacade
 * instead: it expects getName to return null once the settings select agent mode, and expects
 * local answers again after decodeWithMode(0, 1).
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welririx.App;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The image engine on PNG images made here.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEngineTest {
    private final ColorFinder finder = new ColorFinder();

    /**
     * PNG is lossless, so the pixels read back exactly as they were set. Reusing a file name
     * overwrites the earlier file in the cache directory.
     */
    private static String png(Bitmap bmp, String name) throws Exception {
        File f = new File(App.getContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /**
     * The white background never matches the searched red, green or pattern colours, so only the
     * planted pixels can produce hits.
     */
    private static Bitmap canvas(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        return bmp;
    }

    /**
     * Writes the same fixed 8x8 patch at the given top-left corner, so the template image and its
     * copy inside the large image hold identical pixels.
     */
    private static void pattern(Bitmap bmp, int left, int top) {
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // A pixel is black when 3x+5y is a multiple of 4, for example (0,0), (1,1) and
                // (4,0), and coloured otherwise, which gives the patch enough contrast for
                // correlation matching.
                bmp.setPixel(left + x, top + y, ((x * 3 + y * 5) % 4 == 0) ? Color.BLACK : Color.rgb(40 * x, 30 * y, 200));
            }
        }
    }

    @Test
    public void colourSearchesFindThePlantedPoints() throws Exception {
        Bitmap bmp = canvas(50, 50);
        // Exact red sits at (10,20) with green two pixels to its right; the near-red (250,5,5) at
        // (30,40) differs from red by 5 in each channel.
        bmp.setPixel(10, 20, Color.RED);
        bmp.setPixel(12, 20, Color.GREEN);
        bmp.setPixel(30, 40, Color.rgb(250, 5, 5));
        String id = finder.uploadImage(png(bmp, "colours.png"));

        // At similarity 1 with the four area numbers at zero, only the exact red at x=10 is found.
        JSONArray exact = new JSONArray(finder.findColor(id, "#ff0000", 1f, 0, 0, 0, 0, 10, 1));
        assertEquals(1, exact.length());
        assertEquals(10, exact.getJSONObject(0).getInt("x"));
        // The test expects the "-#101010" suffix to widen the match enough to also accept
        // (250,5,5), so two hits come back.
        assertEquals(2, new JSONArray(finder.findColor(id, "#ff0000-#101010", 1f, 0, 0, 0, 0, 10, 1)).length());
        // With similarity 0.9 and a last argument of 4, the first hit reported is the near-red at
        // x=30.
        assertEquals(30, new JSONArray(finder.findColor(id, "#ff0000", 0.9f, 0, 0, 0, 0, 10, 4)).getJSONObject(0).getInt("x"));
        // Setting the four area numbers to this region leaves out both reds, so the result is an
        // empty array, not an error.
        assertEquals(0, new JSONArray(finder.findColor(id, "#ff0000", 1f, 0, 25, 20, 20, 10, 1)).length());

        // "2|0|#00ff00" asks for green at offset (+2, 0) from a first-colour hit; only (10,20) has
        // green at (12,20), so a single hit at y=20 remains.
        JSONArray multi = new JSONArray(finder.findMultiColor(id, "#ff0000-#101010", "2|0|#00ff00", 1f, 0, 0, 0, 0, 10, 1));
        assertEquals(1, multi.length());
        assertEquals(20, multi.getJSONObject(0).getInt("y"));

        // cmpColor returns 0 when every "x|y|#colour" point matches and -1 as soon as one differs;
        // here (12,20) is green, not blue.
        assertEquals(0, finder.cmpColor(id, "10|20|#ff0000,12|20|#00ff00", 1f, 0, 0, 0, 0));
        assertEquals(-1, finder.cmpColor(id, "10|20|#ff0000,12|20|#0000ff", 1f, 0, 0, 0, 0));
        // The first point of this list fails and the second matches, and cmpMultiColor is expected
        // to return 1 for it.
        assertEquals(1, finder.cmpMultiColor(id, "10|20|#0000ff,12|20|#00ff00", 1f, 0, 0, 0, 0));
    }

    @Test
    public void findImageLocatesThePlantedTemplate() throws Exception {
        Bitmap big = canvas(60, 40);
        // The pattern is planted at (20,15) in a 60x40 image, so the only perfect correlation is
        // at that offset.
        pattern(big, 20, 15);
        Bitmap small = canvas(8, 8);
        pattern(small, 0, 0);
        String bigId = finder.uploadImage(png(big, "big.png"));
        String smallId = finder.uploadImage(png(small, "small.png"));
        // After uploads the finder reports that it is ready.
        assertTrue(finder.isReady());

        // TM_CCOEFF_NORMED scores 1.0 for an exact match, which clears the 0.9 threshold at
        // (20,15).
        JSONArray hit = new JSONArray(finder.findImage(bigId, smallId, 0, 0, 0, 0, 0.7f, 0.9f, 1, Imgproc.TM_CCOEFF_NORMED));
        assertEquals(1, hit.length());
        assertEquals(20, hit.getJSONObject(0).getInt("x"));
        assertEquals(15, hit.getJSONObject(0).getInt("y"));
        // The bounds still enclose (20,15), and the hit is expected in whole-image coordinates, so
        // x stays 20.
        assertEquals(20, new JSONArray(finder.matchTemplate(bigId, smallId, 0.5f, 0.9f,
                JsonUtils.boundsToJson(10, 5, 40, 30), 1, 1, Imgproc.TM_CCOEFF_NORMED)).getJSONObject(0).getInt("x"));

        // A single blue dot on white correlates poorly with the pattern, so no hit reaches the
        // 0.95 threshold.
        Bitmap other = canvas(8, 8);
        other.setPixel(3, 3, Color.BLUE);
        String otherId = finder.uploadImage(png(other, "other.png"));
        assertEquals(0, new JSONArray(finder.findImage(bigId, otherId, 0, 0, 0, 0, 0.7f, 0.95f, 1, Imgproc.TM_CCOEFF_NORMED)).length());
    }

    @Test
    public void cropBinariseAndRecycle() throws Exception {
        Bitmap bmp = canvas(30, 20);
        // A dark pixel (20) and a light pixel (200) sit side by side on each side of the 127
        // threshold used below.
        bmp.setPixel(5, 5, Color.rgb(20, 20, 20));
        bmp.setPixel(6, 5, Color.rgb(200, 200, 200));
        String id = finder.uploadImage(png(bmp, "crop.png"));
        // Crops the 10x6 region at (4,4); lookupIndex and getCount then report 10 and 6, and the
        // dark pixel moves from (5,5) to (1,1).
        String part = finder.decode(id, 4, 4, 10, 6);
        assertEquals(10, finder.lookupIndex(part));
        assertEquals(6, finder.getCount(part));
        assertEquals(Color.rgb(20, 20, 20), finder.decode(part, 1, 1));

        // With THRESH_BINARY at 127, the 20 pixel becomes black and the 200 pixel becomes white;
        // white background pixels stay white.
        String bin = finder.extract(part, Imgproc.THRESH_BINARY, 127);
        assertEquals(Color.BLACK, finder.decode(bin, 1, 1));
        assertEquals(Color.WHITE, finder.decode(bin, 2, 1));

        // Releasing the crop invalidates only that id; the source image it came from keeps its id.
        finder.release(part);
        assertFalse(finder.isValid(part));
        assertTrue(finder.isValid(id));
    }

    @Test
    public void facadeRoutesToTheAppUnlessAgentModeAsks() throws Exception {
        Bitmap bmp = canvas(10, 10);
        bmp.setPixel(1, 1, Color.RED);
        String path = png(bmp, "route.png");
        BarcodeDecoderFacade facade = new BarcodeDecoderFacade();
        // getName uploads the file through the facade and returns the id that decode then uses.
        String id = facade.getName(path);
        assertEquals(Color.RED, facade.decode(id, 1, 1));

        AppController.getInstance().getSettings().setRunningMode("agent");
        // Port "1" is expected to have no agent listening, so the agent-mode getName below returns
        // null.
        AppController.getInstance().getSettings().setActivePort("1");
        assertEquals("agent mode asks the agent, which is not running", null, facade.getName(path));
        facade.decodeWithMode(0, 1);
        // 10 is the width of route.png, which shows the facade is answering locally again.
        assertEquals(10, facade.lookupIndex(facade.getName(path)));
        // After dispose every call is expected to throw IllegalStateException; if none is thrown,
        // fail ends the test.
        facade.dispose();
        try {
            facade.lookupIndex(id);
            fail("a disposed facade refuses calls");
        } catch (IllegalStateException expected) {
        }
    }
}

/*
 * What the remote debugger's node fetch sends: the screen capture grant and release, the window
 * shown, the node document and a screenshot.
 */
package app.util;

import android.graphics.Bitmap;

import com.welririx.abtest.testcase.service.AutoAccessibilityService;
import com.welririx.model.AutoImage;

import org.jsoup.nodes.Document;

public class ScreenshotStore {

    public static String requestScreenCapturePermission() {
        return new ColorFinder().setTimeout(10000, 0) ? "截图权限申请成功" : "截图权限申请失败";
    }

    public static String releaseScreenCapture() {
        new ColorFinder().reset();
        return "截图已释放";
    }

    public static String getActivityName() {
        return AutoAccessibilityService.currentActivity;
    }

    /**
     * The node document as XML, or null while no nodes can be read.
     */
    public static String getNodeXml() {
        Document doc = ScreenNodeFinder.forApp().getDocument("local");
        return doc == null ? null : doc.outerHtml();
    }

    /**
     * The screen as PNG, or null while capture does not run.
     */
    public static byte[] getScreenshot() {
        ColorFinder finder = new ColorFinder();
        String id = finder.getUuid();
        if (id == null) {
            return null;
        }
        Bitmap bmp = finder.getImage(id);
        finder.release(id);
        return AutoImage.bitmapToByteArray(bmp, "png", 100);
    }
}

/*
 * Runs a colour-search or colour-compare test against an image that a client uploads over HTTP.
 * registerRoutes binds one handler to GET and POST on a single path. For each request, onRequest
 * reads a Base64 "data" parameter and arranges for any body bytes to be written into a
 * ScreenCapture file. When the request's error handler fires, parseAndRespond decodes those
 * parameters as JSON, and runColorAction feeds the saved image and the options to a ColorFinder.
 * The text result goes back as the response.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

import java.io.File;

import org.json.JSONObject;

public class DebugImageColorHandler implements RequestHandler {
    /**
     * Set through setContext before routes are served; each request hands it to a new
     * ScreenCapture.
     */
    private Context context;

    /**
     * Returns a human-readable result string and never throws: exceptions from ColorFinder are
     * printed, and the default text is returned instead.
     */
    private String runColorAction(ScreenCapture screen, JSONObject opts) {
        System.out.println("DebugImageColorHandler jsonObject " + opts);
        File file = screen.getFile();
        String uuid = null;
        // A missing or zero-length file skips all work and returns the "image not received" text
        // at the end.
        if (file != null && file.length() > 0L) {
            int orz;
            int limit;
            int multiCount;
            int result;
            String colorSeq;
            float threshold;
            int height;
            int width;
            int startY;
            int startX;
            String multiColor;
            String firstColor;
            String action = opts.optString("action");
            if (action == null) {
                return "action为空无法测试";
            }
            firstColor = opts.optString("firstColor");
            multiColor = opts.optString("multiColor");
            startX = opts.optInt("startX");
            startY = opts.optInt("startY");
            // The JSON carries corner coordinates, but ColorFinder takes a size, so width and
            // height are derived. For example, startX 100 and endX 300 give a width of 200, and a
            // missing endX (0) gives a negative width.
            width = opts.optInt("endX") - startX;
            height = opts.optInt("endY") - startY;
            // Defaults apply only when the key is absent: threshold 0.9, limit 100, testType 1;
            // orz falls back to 0.
            threshold = (float) opts.optDouble("threshold", 0.9);
            limit = opts.optInt("limit", 100);
            orz = opts.optInt("orz");
            multiCount = opts.optInt("testType", 1);
            ColorFinder color = new ColorFinder();
            // testType selects how the image id is obtained. With 1 it comes from uploadImage with
            // the file path. With 2 it is polled from getUuid up to three times, 200 ms apart,
            // stopping at the first non-empty value. Any other value leaves uuid null.
            if (1 == multiCount) {
                uuid = color.uploadImage(file.getAbsolutePath());
            } else if (2 == multiCount) {
                color.setTimeout(10000, 0);
                String uuidResult = "";
                for (int i = 0; i < 3 && TextUtils.isEmpty(uuidResult = color.getUuid()); i++) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException interruptedException) {}
                }
                uuid = uuidResult;
            }
            System.out.println("uuid " + uuid);
            String actionResult = "无法查找";
            try {
                // Action names are matched ignoring case, and each "Ex" variant makes exactly the
                // same call as its plain form. An unknown action keeps the "cannot find" text.
                if ("findColor".equalsIgnoreCase(action)) {
                    actionResult = color.findColor(uuid, firstColor, threshold, startX, startY, width, height, limit, orz);
                } else if ("findMultiColor".equalsIgnoreCase(action)) {
                    actionResult = color.findMultiColor(uuid, firstColor, multiColor, threshold, startX, startY, width, height, limit, orz);
                } else if ("findColorEx".equalsIgnoreCase(action)) {
                    actionResult = color.findColor(uuid, firstColor, threshold, startX, startY, width, height, limit, orz);
                } else if ("findMultiColorEx".equalsIgnoreCase(action)) {
                    actionResult = color.findMultiColor(uuid, firstColor, multiColor, threshold, startX, startY, width, height, limit, orz);
                } else if ("cmpColor".equalsIgnoreCase(action)) {
                    String colors = firstColor;
                    result = color.cmpColor(uuid, colors, threshold, startX, startY, width, height);
                    // A cmpColor result of 0 or more is reported as true; only a negative result
                    // is false.
                    actionResult = result >= 0 ? "比色结果: true" : "比色结果: false";
                } else if ("cmpColorEx".equalsIgnoreCase(action)) {
                    String colors = firstColor;
                    result = color.cmpColor(uuid, colors, threshold, startX, startY, width, height);
                    actionResult = result >= 0 ? "比色结果: true" : "比色结果: false";
                } else if ("cmpMultiColor".equalsIgnoreCase(action)) {
                    String colors = multiColor;
                    colorSeq = "多点比色结果索引: " + color.cmpMultiColor(uuid, colors, threshold, startX, startY, width, height);
                    actionResult = colorSeq;
                } else if ("cmpMultiColorEx".equalsIgnoreCase(action)) {
                    String colors = multiColor;
                    String seqExResult = "多点比色结果索引: " + color.cmpMultiColor(uuid, colors, threshold, startX, startY, width, height);
                    actionResult = seqExResult;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The image id is released whether the action succeeded, threw or matched nothing.
                color.release(uuid);
            }
            return actionResult;
        }
        return "图像文件未收到";
    }

    /**
     * Appends each chunk of body bytes to the capture file, then recycles the buffer so its
     * storage can be reused.
     */
    private static void writeResponse(ScreenCapture screen, DataEmitter response, ByteBufferList pendingBytes) {
        screen.write(pendingBytes.getAllByteArray());
        pendingBytes.recycle();
    }

    /**
     * Completes the request. The capture is closed first so the file is fully written before its
     * content and length are checked.
     */
    private void parseAndRespond(ScreenCapture screen, String encodedData, HttpResponse serverResponse, Exception error) {
        String resultText;
        screen.close();
        if (screen.hasContent()) {
            JSONObject opts = null;
            try {
                // Flag 0 is Base64.DEFAULT. A decode or JSON failure is swallowed and leaves opts
                // null.
                String decoded = new String(Base64.decode(encodedData, 0));
                opts = new JSONObject(decoded);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty object such as {} is treated like a parse failure.
            if (opts != null && opts.length() >= 1) {
                resultText = runColorAction(screen, opts);
            } else {
                resultText = "数据解析不正确";
            }
        } else {
            resultText = "error";
        }
        serverResponse.send(AbstractWebHandler.createResponse(resultText));
        serverResponse.end();
    }

    public static void registerRoutes(AsyncHttpRoutes webServer, Context context) {
        DebugImageColorHandler handler = new DebugImageColorHandler();
        handler.setContext(context);
        webServer.get("/api/debug-image-color", handler);
        webServer.post("/api/debug-image-color", handler);
    }

    /**
     * Installs the byte sink only when the flags say a body is expected, so a request without a
     * body writes nothing and falls through to the "error" reply.
     */
    private void dispatchRequest(RouteRegistry requestFlagHandler, ScreenCapture screen, HttpRequest request, String encodedData, HttpResponse serverResponse, RequestFlags flags) {
        if (flags.isBodyRequired()) {
            requestFlagHandler.setDataHandler((response, pendingBytes) -> writeResponse(screen, response, pendingBytes));
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onRequest(HttpRequest serverRequest, HttpResponse serverResponse) {
        String encodedData = serverRequest.getParams().getString("data");
        System.out.println("RemoteDebugImageImpl data " + encodedData);
        ScreenCapture screen = new ScreenCapture(this.context);
        screen.setFileName("image-color.png");
        // Runs after setFileName so it acts on image-color.png, and before any body bytes for this
        // request are written.
        screen.delete();
        RouteRegistry requestFlagHandler = (RouteRegistry) serverRequest.getAttachment();
        // The route registry travels as the request attachment. The flag handler decides whether
        // bytes are captured, while the response is sent only from the error handler registered
        // next.
        requestFlagHandler.setFlagHandler(flags -> dispatchRequest(requestFlagHandler, screen, serverRequest, encodedData, serverResponse, flags));
        serverRequest.setErrorHandler(error -> parseAndRespond(screen, encodedData, serverResponse, error));
    }
}

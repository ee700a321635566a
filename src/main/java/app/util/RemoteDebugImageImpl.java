/*
 * Handles remote image-debugging requests: handleRequest picks the request kind, downloads one or
 * two PNGs from the configured server keyed by sqid, and hands them to runColorMatch or
 * runImageMatch. Those two read search parameters from the request JSON and call a ColorFinder.
 * The request's "action_func" is copied into "action" first, because both run methods dispatch on
 * "action". Results come back as strings under "data" of a response whose action is the request
 * action plus "_resp". Downloads go through fetchToFile with a 30 second timeout and overwrite
 * fixed file names in the app files directory.
 */
package app.util;

import android.text.TextUtils;

import com.welririx.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDebugImageImpl {

    /**
     * Searches the big image (bigFile) for the template image (templateFile) and returns the
     * ColorFinder result or a fixed message. The template is always uploaded. With testType 1, the
     * default, the big image is uploaded too. With testType 2 the big image's id comes from getUuid
     * instead, and the downloaded big file is only printed. Both ids are released in the finally
     * block whether the search returns or throws.
     */
    private String runImageMatch(File bigFile, File templateFile, JSONObject  jsonObject) {
        if (templateFile != null && templateFile.length() > 0) {
            String action = jsonObject.optString("action");
            if (action == null) {
                return "action为空无法测试";
            }
            // The region arrives as corner coordinates and the calls below turn it into x, y,
            // width, height; for example startX 100 and endX 300 give width 200.
            int startX = jsonObject.optInt("startX");
            int startY = jsonObject.optInt("startY");
            int endX = jsonObject.optInt("endX");
            int endY = jsonObject.optInt("endY");
            float threshold = (float) jsonObject.optDouble("threshold", 0.9);
            float weakThreshold = (float) jsonObject.optDouble("weakThreshold", 0.7);
            // maxLevel defaults to -1 and limit to 100 when absent; the orientation argument is
            // read from the "method" key, unlike runColorMatch, which reads "orz".
            int maxLevel = jsonObject.optInt("maxLevel", -1);
            int limit = jsonObject.optInt("limit", 100);
            int  orientation = jsonObject.optInt("method");

            String uuidBig = null;
            String uuid = null;
            ColorFinder colorFinder = new ColorFinder();
            uuid = colorFinder.uploadImage(templateFile.getAbsolutePath());
            int testType = jsonObject.optInt("testType", 1);
            if (1 == testType) {
                uuidBig = colorFinder.uploadImage(bigFile.getAbsolutePath());
            } else if (2 == testType) {
                // Sets a 10 second timeout, then tries getUuid up to three times with 200 ms
                // pauses, stopping at the first non-empty id; if all three fail, uuidBig is passed
                // on unchanged.
                colorFinder.setTimeout(10000, 0);
                for (int i = 0; i < 3; i++) {
                    uuidBig = colorFinder.getUuid();
                    if (!TextUtils.isEmpty(uuidBig)) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {

                    }
                }

                System.out.println("===>testType =2 uuid  "+uuid);

            }
            System.out.println("===>uuidBig  "+uuidBig);
            System.out.println("===>uuid  "+uuid);
            System.out.println("===>uuid path "+templateFile.getAbsolutePath());
            System.out.println("===>uuidBig path "+bigFile.getAbsolutePath());

            try {
                // findImageByColor is handled before prepare() and so runs without that step;
                // every other action calls prepare() first.
                if ("findImageByColor".equalsIgnoreCase(action)) {
                    return colorFinder.decode(uuidBig, uuid, startX, startY, endX - startX, endY - startY, threshold, limit);
                }
                colorFinder.isReady();
                // The plain and Ex variants of findImage, and likewise of matchTemplate, make
                // identical calls.
                if ("findImage".equalsIgnoreCase(action)) {
                    return colorFinder.findImage(uuidBig, uuid, startX, startY, endX - startX, endY - startY, weakThreshold, threshold, limit, orientation);
                } else if ("findImageEx".equalsIgnoreCase(action)) {
                    return colorFinder.findImage(uuidBig, uuid, startX, startY, endX - startX, endY - startY, weakThreshold, threshold, limit, orientation);
                } else if ("matchTemplate".equalsIgnoreCase(action)) {
                    // matchTemplate takes the region as a JSON bounds string built from the same
                    // x, y, width and height.
                    String matchRect = JsonUtils.boundsToJson(startX, startY,  endX - startX, endY - startY);
                    return colorFinder.matchTemplate(uuidBig, uuid, weakThreshold, threshold, matchRect, maxLevel, limit, orientation);
                } else if ("matchTemplateEx".equalsIgnoreCase(action)) {
                    String matchRect = JsonUtils.boundsToJson(startX, startY,  endX - startX, endY - startY);
                    return colorFinder.matchTemplate(uuidBig, uuid, weakThreshold, threshold, matchRect, maxLevel, limit, orientation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                colorFinder.release(uuidBig);
                colorFinder.release(uuid);
            }
            // Reached for an unrecognised action or when a ColorFinder call threw; the text says
            // the search could not be done.
            return "无法查找";
        }
        // Returned when the template file is null or empty, meaning the image was not received.
        return "图像文件未收到";

    }

    /**
     * Runs a colour search or comparison on one downloaded image and returns the result as text.
     * It uses the same testType choice as runImageMatch: upload the file, or poll getUuid up to
     * three times. It releases the id in finally.
     */
    private String runColorMatch(File file, JSONObject jsonObject) {
        System.out.println("jsonObject " + jsonObject);
        if (file != null && file.length() > 0) {

            String action = jsonObject.optString("action");
            if (action == null) {
                return "action为空无法测试";
            }
            // firstColor holds the base colour list and multiColor the second list. The cmp
            // actions split these on commas and parse them with ColorParser, while the find
            // actions pass the raw strings.
            String colors = jsonObject.optString("firstColor");
            String multiColors = jsonObject.optString("multiColor");
            int startX = jsonObject.optInt("startX");
            int startY = jsonObject.optInt("startY");
            int endX = jsonObject.optInt("endX");
            int endY = jsonObject.optInt("endY");
            float threshold = (float) jsonObject.optDouble("threshold", 0.9);
            int limit = jsonObject.optInt("limit", 100);
            // Orientation comes from the "orz" key here, not "method" as in runImageMatch.
            int  orientation = jsonObject.optInt("orz");
            ColorFinder colorFinder = new ColorFinder();

            String uuid = null;
            int testType = jsonObject.optInt("testType", 1);
            if (1 == testType) {
                uuid = colorFinder.uploadImage(file.getAbsolutePath());
            } else if (2 == testType) {
                colorFinder.setTimeout(10000, 0);
                for (int i = 0; i < 3; i++) {
                    uuid = colorFinder.getUuid();
                    if (!TextUtils.isEmpty(uuid)) {
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {

                    }
                }
            }
            System.out.println("uuid " + uuid);
            try {
                if ("findColor".equalsIgnoreCase(action)) {
                    return colorFinder.findColor(uuid, colors, threshold, startX, startY, endX - startX, endY - startY, limit, orientation);
                } else if ("findMultiColor".equalsIgnoreCase(action)) {
                    return colorFinder.findMultiColor(uuid, colors, multiColors, threshold, startX, startY, endX - startX, endY - startY, limit, orientation);
                } else if ("findColorEx".equalsIgnoreCase(action)) {
                    return colorFinder.findColor(uuid, colors, threshold, startX, startY, endX - startX, endY - startY, limit, orientation);
                } else if ("findMultiColorEx".equalsIgnoreCase(action)) {
                    return colorFinder.findMultiColor(uuid, colors, multiColors, threshold, startX, startY, endX - startX, endY - startY, limit, orientation);
                } else if ("cmpColor".equalsIgnoreCase(action)) {
                    // Any cmpColor result of zero or more is reported as true and a negative
                    // result as false; the Ex variant repeats the same call.
                    int  tresultEx = colorFinder.cmpColor(uuid, colors, threshold, startX, startY, endX - startX, endY - startY);
                    if (tresultEx>=0){
                        return "比色结果: true";
                    }else{
                        return "比色结果: false";
                    }
                } else if ("cmpColorEx".equalsIgnoreCase(action)) {
                    int  tresultEx = colorFinder.cmpColor(uuid, colors, threshold, startX, startY, endX - startX, endY - startY);
                    if (tresultEx>=0){
                        return "比色结果: true";
                    }else{
                        return "比色结果: false";
                    }
                } else if ("cmpMultiColor".equalsIgnoreCase(action)) {
                    // The cmpMultiColor return value is appended after a label meaning result
                    // index; the Ex variant is identical.
                    return "多点比色结果索引: "+colorFinder.cmpMultiColor(uuid, multiColors, threshold, startX, startY, endX - startX, endY - startY);
                } else if ("cmpMultiColorEx".equalsIgnoreCase(action)) {
                    return "多点比色结果索引: "+colorFinder.cmpMultiColor(uuid, multiColors, threshold, startX, startY, endX - startX, endY - startY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                colorFinder.release(uuid);
            }
            return "无法查找";
        }
        return "图像文件未收到";
    }

    /**
     * Deletes any earlier copy before fetching, so a failed download leaves no old image in place.
     * Any exception from fetchToFile, including connection failures and HTTP error statuses,
     * becomes false.
     */
    private boolean downloadFile(String url, File file) {
        if (file.exists()) {
            file.delete();
        }
        try {
            return fetchToFile(url, file, 30000, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Entry point: action names the request kind and jsonObject carries sqid, action_func and the
     * search parameters. The request JSON is modified in place. The same base URL is queried with
     * type=big and, for image matching, also with type=small.
     */
    public String handleRequest(String action, JSONObject jsonObject) {
        System.out.println("RemoteDebugImageImpl action " + jsonObject);
        System.out.println("RemoteDebugImageImpl jsonObject " + jsonObject);
        // The run methods dispatch on "action", so the requested function name is copied there; a
        // missing action_func becomes an empty string.
        try {
            jsonObject.put("action", jsonObject.optString("action_func"));
        } catch (Exception ignored) {
        }
        System.out.println("RemoteDebugImageImpl jsonObject22 " + jsonObject);
        // Response object; its action echoes the request action with "_resp" appended.
        JSONObject response = new JSONObject();
        try {
            response.putOpt("action", action + "_resp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sqid = jsonObject.optString("sqid");
        if ("debugImageColor_req".equalsIgnoreCase(action)) {
            String url = RemoteDebugManager.getInstance().getMatchImageUrl() + "?sqid=" + sqid + "&type=big";
            // Fixed file names mean each request overwrites the images left by the previous one.
            File file = new File(App.getContext().getFilesDir(), "bigfile.png");
            if (downloadFile(url, file)) {
                String data = runColorMatch(file, jsonObject);
                try {
                    response.put("data", data);
                } catch (JSONException ignored) {
                }
            } else {
                try {
                    response.put("data", "下载大图失败");
                } catch (JSONException ignored) {
                }
            }
        } else if ("debugImageMatch_req".equals(action)) {
            String bigUrl = RemoteDebugManager.getInstance().getMatchImageUrl() + "?sqid=" + sqid + "&type=big";
            String smallUrl = RemoteDebugManager.getInstance().getMatchImageUrl() + "?sqid=" + sqid + "&type=small";
            File bigFile = new File(App.getContext().getFilesDir(), "bigfile.png");
            // The big image is fetched first; the small one is only fetched if that succeeds, and
            // runImageMatch runs only when both files arrived.
            File smallFile = new File(App.getContext().getFilesDir(), "smallFile.png");
            if (downloadFile(bigUrl, bigFile)) {
                if (downloadFile(smallUrl, smallFile)) {
                    String data = runImageMatch(bigFile, smallFile, jsonObject);
                    try {
                        response.put("data", data);
                    } catch (JSONException ignored) {
                    }
                } else {
                    try {
                        response.put("data", "下载小图失败");
                    } catch (JSONException ignored) {
                    }
                }
            } else {
                try {
                    response.put("data", "下载大图失败");
                } catch (JSONException ignored) {
                }
            }
        } else {
            try {
                response.putOpt("action", action + "_resp");
                response.putOpt("data", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }

    /**
     * Streams a GET response into targetFile and returns true only when the status is 200 or 206
     * and the written file is non-empty. socketTimeout is used for both the connect and read
     * timeouts, and redirects are followed. Each headers entry is added as a request property;
     * null or empty headers add nothing.
     */
    public boolean fetchToFile(String url, File targetFile,
                               int socketTimeout,
                               Map<String, String> headers) throws IOException {
        FileOutputStream bos = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(socketTimeout);
            conn.setInstanceFollowRedirects(true);
            conn.setReadTimeout(socketTimeout);
            conn.setRequestMethod("GET");

            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    conn.addRequestProperty(key, headers.get(key));
                }
            }
            is = conn.getInputStream();
            // Any other status falls through to return false without opening the file; statuses at
            // which getInputStream throws have already left through the IOException.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
                    || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                bos = new FileOutputStream(targetFile);
                // Copies in 4 KB chunks, flushing after each write.
                byte[] buf = new byte[1024 * 4];
                int len = -1;
                while ((len = is.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                    bos.flush();
                }
                return targetFile.exists() && targetFile.length() > 0;
            }
        } finally {
            // Streams and connection are closed on every exit, including exceptions.
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(bos);

            if (conn != null) {
                conn.disconnect();
            }

        }

        return false;
    }
}

/*
 * Runs image operations (OpenCV setup, screen capture, cropping, pixel and color checks, color and
 * template search, format conversion and image lifetime) as requests to the "/image" route of the
 * ApiClient singleton. Each request is tagged with an operation name under paramMethod and ends
 * with buildParams(). Images pass between calls as string identifiers: captures, reads and
 * bitmapToImage produce them, and the query, conversion and recycle methods take them back.
 * Methods ending in OnScreen send no image and name a "CurrentScreen" operation instead. Bitmaps
 * cross in both directions as PNG bytes at quality 100, and resource images go either to DeviceApi
 * or to ScreenClient.
 */
package app.util;

import android.graphics.Bitmap;

import com.welririx.App;
import com.welririx.model.AutoImage;
import com.welririx.rpc.Resp;

import org.json.JSONObject;

/**
 * paramMethod, paramImage, paramTemplate, paramLimit and buildParams() come from BaseApi, and
 * every request here pairs them the same way, so a new operation needs only its operation name and
 * its own parameters.
 */
public class ImageApi extends BaseApi{

    /**
     * Used only by encodeBytes, which loadResourceImage reaches in remote mode; each ImageApi
     * holds its own instance.
     */
    DeviceApi encoder = new DeviceApi();

    public boolean initOpenCV() {
        // Sends nothing but the operation name; the boolean is read from the response on every
        // call and nothing here keeps it.
        return ApiClient.getInstance().route("/image").param(paramMethod,"initOpenCV").getBoolean(buildParams());
    }


    /*
     * <p>裁剪图像</p >
     * @return String image
     * */
    public String clipImage(String image,int x, int y, int w, int h){
        // The rectangle x, y, w, h is forwarded with no bounds check here, and the string result
        // comes back from getString unchanged.
        return ApiClient.getInstance().route("/image").param(paramMethod,"clip").param(paramImage,image)
                .param("x",x).param("y",y).param("w",w).param("h",h)
                .getString(buildParams());
    }


    /**
     * Takes the same parameters as cmpMultiColor minus the image, so the check names
     * cmpMultiColorCurrentScreen; rgb is sent under the key points.
     */
    public int cmpMultiColorOnScreen(float threshold, int xStart, int yStart, int w, int h,String rgb){
        return ApiClient.getInstance().route("/image").param(paramMethod,"cmpMultiColorCurrentScreen")
                .param("threshold",threshold).param("x",xStart).param("y",yStart).param("w",w).param("h",h)
                .param("points",rgb)
                .getInt(buildParams());
    }

    /*
     * <p>判断多个点的像素值</p >
     * */
    public int cmpMultiColor(String image, float threshold, int xStart, int yStart, int w, int h,String rgb){
        // threshold goes out as a float, and the int result is whatever getInt reads from the
        // response.
        return ApiClient.getInstance().route("/image").param(paramMethod,"cmpMultiColor")
                .param(paramImage,image)
                .param("threshold",threshold).param("x",xStart).param("y",yStart).param("w",w).param("h",h)
                .param("points",rgb)
                .getInt(buildParams());
    }

    /*
     * <p>使用base编码,获取image</p >
     * */
    public String toBase64(String image, String type, int quality){
        // type is sent as format and quality as q, the same keys getImageBytes uses.
        return ApiClient.getInstance().route("/image").param(paramMethod,"toBase64")
                .param(paramImage,image).param("format",type).param("q",quality)
                .getString(buildParams());
    }

    /*
     * <p>加载本地图像到内存中</p >
     * */
    public String readImage(String path) {
        // Only the path string is sent; no file is opened on this side.
        return ApiClient.getInstance().route("/image").param(paramMethod,"readImage").param("path",path).getString(buildParams());
    }

    /*
     * <p>bitmap转存为图像</p >
     * */
    public String bitmapToImage(Bitmap bitmap) {
        // A null bitmap ends the call with null before any encoding or request is made.
        if(bitmap == null) return null;
        // Encodes as PNG at quality 100; if the encoder returns null, the call also ends with
        // null.
        byte[] bytes = AutoImage.bitmapToByteArray(bitmap,"png",100);
        if(bytes == null) return null;
        // The PNG bytes travel as the request body rather than as a parameter, and the resulting
        // identifier is read from result1 of the response; a null response gives null.
        Resp resp = ApiClient.getInstance().route("/image").param(paramMethod,"bitmapToImage").body(bytes).getResp(buildParams());
        if(resp!=null) {
            return resp.result1;
        } else {
            return null;
        }

    }

    public boolean requestScreenCapture() {
        return ApiClient.getInstance().route("/image").param(paramMethod,"requestScreenCapture").getBoolean(buildParams());
    }

    /**
     * The boolean the route returns is read and discarded, so callers cannot tell whether the
     * release succeeded.
     */
    public void releaseScreenCapture() {
        ApiClient.getInstance().route("/image").param(paramMethod,"releaseScreenCapture").getBoolean(buildParams());
    }

    public String captureFullScreen() {
        return ApiClient.getInstance().route("/image").param(paramMethod,"captureFullScreen").getString(buildParams());
    }

    public String captureFullScreenEx() {
        return ApiClient.getInstance().route("/image").param(paramMethod,"captureFullScreenEx").getString(buildParams());
    }

    /**
     * retryNumber is sent first, ahead of the region, and all five values go out as ints.
     */
    public String captureScreen(int retryNumber, int x, int y, int w, int h) {
        return ApiClient.getInstance().route("/image").param(paramMethod,"captureScreen")
                .param("retryNumber",retryNumber)
                .param("x",x).param("y",y).param("w",w).param("h",h).getString(buildParams());
    }

    /**
     * Unlike its neighbours, this goes through ScreenClient rather than ApiClient and returns a
     * Bitmap directly; retryNumber comes last here but first in captureScreen.
     */
    public Bitmap cropBitmap(String imageId, int x, int y, int w, int h, int retryNumber) {
        return ScreenClient.getInstance().getScreenBitmap(imageId, x, y, w, h, retryNumber);
    }

    public boolean captureScreenToFile(int retryNumber, int x, int y, int w, int h, String path) {
        // path travels as a plain parameter beside the region, and the boolean result is returned
        // as read.
        return ApiClient.getInstance().route("/image").param(paramMethod,"captureScreenToFile")
                .param("retryNumber",retryNumber)
                .param("x",x).param("y",y).param("w",w).param("h",h).param("path",path).getBoolean(buildParams());
    }

    public String binaryzation(String image, int code, int thresholdColor) {
        // code is sent under binType and thresholdColor under threshold.
        return ApiClient.getInstance().route("/image").param(paramMethod,"binaryzation")
                .param(paramImage,image)
                .param("binType",code).param("threshold",thresholdColor).getString(buildParams());
    }

    /*
     * <p>像素点</p >
     * */
    public int getPixelColor(String image,int xStart, int yStart) {
        // Sends the same image and point as pixelInImage but names the operation pixel.
        return ApiClient.getInstance().route("/image").param(paramMethod,"pixel")
                .param(paramImage,image).param("x",xStart).param("y",yStart).getInt(buildParams());
    }

    /*
     * <p>判断某个点的像素值</p >
     * */
    public int pixelInImage(String image,int xStart, int yStart){
        return ApiClient.getInstance().route("/image").param(paramMethod,"pixelInImage")
                .param(paramImage,image)
                .param("x",xStart).param("y",yStart)
                .getInt(buildParams());
    }

    /*
     * <p>比较多点的像素值</p >
     * */
    public int cmpColor(String image, float threshold, int xStart, int yStart, int w, int h,String rgb){
        // Same parameter set as cmpMultiColor, sent under the operation name cmpColor.
        return ApiClient.getInstance().route("/image").param(paramMethod,"cmpColor")
                .param(paramImage,image)
                .param("threshold",threshold).param("x",xStart).param("y",yStart).param("w",w).param("h",h)
                .param("points",rgb)
                .getInt(buildParams());
    }

    /*
     * <p>比较当前屏幕多点的像素值</p >
     * */
    public int cmpColorOnScreen(float threshold, int xStart, int yStart, int w, int h,String rgb){
        return ApiClient.getInstance().route("/image").param(paramMethod,"cmpColorCurrentScreen")
                .param("threshold",threshold).param("x",xStart).param("y",yStart).param("w",w).param("h",h)
                .param("points",rgb)
                .getInt(buildParams());
    }

    public boolean isRecycled(String image) {
        return ApiClient.getInstance().route("/image").param(paramMethod,"isRecycled")
                .param(paramImage,image)
                .getBoolean(buildParams());
    }

    public void recycle(String image) {
         // Like releaseScreenCapture, the boolean response is read and dropped.
         ApiClient.getInstance().route("/image").param(paramMethod,"recycle")
                .param(paramImage,image)
                .getBoolean(buildParams());
    }

    public int getWidth(String image) {
        // Width and height are separate requests, so reading both costs two round trips.
        return ApiClient.getInstance().route("/image").param(paramMethod,"getWidth")
                .param(paramImage,image)
                .getInt(buildParams());
    }
    public int getHeight(String image) {
        return ApiClient.getInstance().route("/image").param(paramMethod,"getHeight")
                .param(paramImage,image)
                .getInt(buildParams());
    }

    public boolean setInitParam(JSONObject global){
        // global must not be null, since optBoolean is called on it first;
        // auto_click_request_dialog defaults to true when the key is absent, while format and
        // action_timeout fall back to the defaults of optString and optInt.
        boolean autoClickRequestDialog = global.optBoolean("auto_click_request_dialog",true);
        return ApiClient.getInstance().route("/image").param(paramMethod,"setInitParam")
                .param("format",global.optString("format"))
                .param("action_timeout",global.optInt("action_timeout"))
                .param("auto_click_request_dialog",autoClickRequestDialog).getBoolean(buildParams());
    }


    /*
     * <p>匹配模板</p >
     * */
    public String matchTemplate(String image, String template, float weakThreshold,float threshold, String rect, int maxLevel, int limit, int method) {
        // The search area is a single rect string here, not the four ints that findImage takes;
        // limit goes out under paramLimit.
        return ApiClient.getInstance().route("/image").param(paramMethod,"matchTemplate")
                .param(paramImage,image)
                .param(paramTemplate,template)
                .param("weakThreshold",weakThreshold)
                .param("threshold",threshold)
                .param("rect",rect)
                .param("method",method)
                .param("maxLevel",maxLevel)
                .param(paramLimit,limit)
                .getString(buildParams());
    }

    /*
     * <p>匹配当前屏幕的模板</p >
     * */
    public String matchTemplateOnScreen(String template, float weakThreshold,float threshold, String rect, int maxLevel, int limit, int method) {
        // No image is sent, so matching runs under matchTemplateCurrentScreen with only the
        // template and the search settings.
        return ApiClient.getInstance().route("/image").param(paramMethod,"matchTemplateCurrentScreen")
                .param(paramTemplate,template)
                .param("weakThreshold",weakThreshold)
                .param("threshold",threshold)
                .param("rect",rect)
                .param("maxLevel",maxLevel)
                .param("method",method)
                .param(paramLimit,limit)
                .getString(buildParams());
    }

    /*
     * <p>在图像中查找模板</p >
     * */
    public String findImage(String image, String template, int x, int y, int w, int h,float weakThreshold, float threshold, int limit, int method) {
        // The region is given as x, y, w, h, and both thresholds are sent as floats.
        return ApiClient.getInstance().route("/image").param(paramMethod,"findImage")
                .param(paramImage,image)
                .param(paramTemplate,template)
                .param("x",x).param("y",y).param("w",w).param("h",h)
                .param("threshold",threshold)
                .param("weakThreshold",weakThreshold)
                .param("method",method)
                .param(paramLimit,limit)
                .getString(buildParams());
    }

    /*
     * <p>在当前屏幕查找模板</p >
     * */
    public String findImageOnScreen(String template, int x, int y, int w, int h,float weakThreshold, float threshold, int limit, int method) {
        return ApiClient.getInstance().route("/image").param(paramMethod,"findImageCurrentScreen")
                .param(paramTemplate,template)
                .param("x",x).param("y",y).param("w",w).param("h",h)
                .param("method",method)
                .param("threshold",threshold)
                .param("weakThreshold",weakThreshold)
                .param(paramLimit,limit)
                .getString(buildParams());
    }

    /*
     * <p>按照颜色查找</p >
     * */
    public String findImageByColor(String image, String template, int x, int y, int w, int h,float threshold, int limit) {
        // limit is sent under the literal key "limit" rather than paramLimit, with the region and
        // threshold after it.
        return ApiClient.getInstance().route("/image").param(paramMethod,"findImageByColor")
                .param(paramImage,image)
                .param(paramTemplate,template)
                .param("limit",limit)
                .param("x",x).param("y",y).param("w",w).param("h",h)
                .param("threshold",threshold)
                .getString(buildParams());
    }

    public byte[] getImageBytes(String image,String type,int quality) {
        // The raw bytes come back in extra1 of the Resp rather than through getString, and a null
        // response yields null.
        Resp resp = ApiClient.getInstance().route("/image").param(paramMethod,"getImageByte")
                .param(paramImage,image)
                .param("format",type)
                .param("q",quality)
                .getResp(buildParams());
        if(resp!=null) {
            return resp.extra1;
        } else {
            return null;
        }
    }

    public String encodeBytes(byte[] encode) {
        // Passes the array straight to DeviceApi.postResImage and returns the string it gives
        // back.
        return encoder.postResImage(encode);
    }

    public Bitmap loadBitmap(String imageId) {
        // Always asks for PNG at quality 100, the same format bitmapToImage sends, and a null byte
        // array ends the call with null.
        byte[] bytes = getImageBytes(imageId,"png",100);
        if(bytes == null) {
            return null;
        }
        return AutoImage.byteArrayToBitmap(bytes);
    }

    public boolean saveImageTo(String imageId,String path) {
        // imageId goes out under paramImage with the destination path, and the boolean is returned
        // as read.
        return ApiClient.getInstance().route("/image").param(paramMethod,"saveTo")
                    .param(paramImage,imageId)
                    .param("path",path)
                    .getBoolean(buildParams());
    }

    /*
     * <p>找色,找多个值</p >
     * */
    public String findColor(String imgSrc, String rgb, float threshold, int x, int y, int w, int h, int limit, int orz) {
        // rgb is sent under color, beside limit, the region, threshold and orz.
        return ApiClient.getInstance().route("/image").param(paramMethod,"findColor")
                .param(paramImage,imgSrc)
                .param("color",rgb).param("limit",limit)
                .param("x",x).param("y",y).param("w",w).param("h",h)
                .param("threshold",threshold)
                .param("orz",orz)
                .getString(buildParams());
    }

    /*
     * <p>在当前屏幕找色,找多个值</p >
     * */
    public String findColorOnScreen(String rgb, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return ApiClient.getInstance().route("/image").param(paramMethod,"findColorCurrentScreen")
                .param("color",rgb).param("limit",limit)
                .param("x",x).param("y",y).param("w",w).param("h",h)
                .param("threshold",threshold)
                .param("orz",orz)
                .getString(buildParams());
    }

    /*
     * <p>找不是指定颜色的点,找多个值</p >
     * */
    public String findNotColor(String imgSrc, String rgb, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return ApiClient.getInstance().route("/image").param(paramMethod,"findNotColor")
                .param(paramImage,imgSrc)
                .param("color",rgb).param("limit",limit)
                .param("x",x).param("y",y).param("w",w).param("h",h)
                .param("threshold",threshold)
                .param("orz",orz)
                .getString(buildParams());
    }

    /*
     * <p>在当前屏幕找不是指定颜色的点,找多个值</p >
     * */
    public String findNotColorOnScreen(String rgb, float threshold, int x, int y, int w, int h, int limit, int orz) {
        return ApiClient.getInstance().route("/image").param(paramMethod,"findNotColorCurrentScreen")
                .param("color",rgb).param("limit",limit)
                .param("x",x).param("y",y).param("w",w).param("h",h)
                .param("threshold",threshold)
                .param("orz",orz)
                .getString(buildParams());
    }

    /*
     * <p>找多组色</p >
     * */
    public String findMultiColor(String image, String find_color, float threshold, int x, int y, int w, int h,String find_pos, int limit, int orz) {
        // find_color becomes firstColor and find_pos becomes points, so the two are sent as
        // separate parameters.
        return ApiClient.getInstance().route("/image").param(paramMethod,"findMultiColor")
                .param(paramImage,image)
                .param("firstColor",find_color).param("threshold",threshold)
                .param("x",x).param("y",y).param("w",w).param("h",h)
                .param("limit",limit)
                .param("points",find_pos)
                .param("orz",orz)
                .getString(buildParams());
    }

    /*
     * <p>找多组色</p >
     * */
    public String findMultiColorOnScreen(String find_color, float threshold, int x, int y, int w, int h, String find_pos, int limit, int orz) {
        return ApiClient.getInstance().route("/image").param(paramMethod,"findMultiColorCurrentScreen")
                .param("firstColor",find_color).param("threshold",threshold)
                .param("x",x).param("y",y).param("w",w).param("h",h)
                .param("limit",limit)
                .param("points",find_pos)
                .param("orz",orz)
                .getString(buildParams());
    }

    /*
     * <p>加载res下的图像</p >
     * */
    public String loadResourceImage(String path){
        // path must not be null. It is given a leading slash so resPath always reads res/...; for
        // example "a.png" and "/a.png" both become "res/a.png".
        if(!path.startsWith("/")){
            path = "/" +path;
        }
        String resPath = "res"+path;
        // Reads the bytes through DebugFileHelper, using the application context.
        byte[] bytes = DebugFileHelper.getInstance(App.getContext()).readResource(resPath);
        // Remote mode hands the bytes to encodeBytes. Otherwise a non-empty read is uploaded
        // through ScreenClient and its returned string is passed back, and a null or empty read
        // returns null.
        if(ApiClient.isRemoteMode()){
            return encodeBytes(bytes);
        } else if(bytes!=null && bytes.length>0){
            return ScreenClient.getInstance().uploadImage(bytes);
        } else{
            return null;
        }
    }


}

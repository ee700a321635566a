/*
 * Sends HTTP requests in two styles. request and requestNested read a JSON description (url,
 * method, timeout, proxy, headers, cookies, form fields, files), run it through Jsoup and return a
 * JSON string with the status, headers, cookies, charset and body. getText, postJson and
 * getWithParams go through OkHttpUtils and return the body text. postForm sends a multipart POST
 * with Jsoup, and downloads go to a FileDownloader. The constructor installs the OkHttpClient that
 * the OkHttpUtils builders run on, and every method except the two JSON-driven ones calls the
 * inherited checkDestroyException before any network work.
 */
package app.util;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * checkDestroyException is not declared here, so it comes from BaseDecoder or one of its
 * ancestors. Most failures are logged through LogUtil and come back as null or false instead of
 * being thrown.
 */
public class HttpClientHelper extends BaseDecoder {
    /**
     * One downloader per helper instance, reused by every downloadFile call on that instance.
     */
    private FileDownloader downloader = new FileDownloader();

    public HttpClientHelper() {
        //初始化client
        final OkHttpClient client = createClient();
        // Installs the client globally in OkHttpUtils, so every new helper replaces the client
        // that getText, postJson and getWithParams run on. createClient is public and called from
        // here, so an override in a subclass runs before that subclass's own field initializers.
        OkHttpUtils.initClient(client);
    }

    public String request(String data) {
        //本方法依赖Jsoup

        if(TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject dataObj = null;
        try {
            dataObj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.log("e"," http:request 异常:"+e.getLocalizedMessage());
        }
        // dataObj is still null here only when parsing failed above.
        if(dataObj == null) {
            return null;
        }

        String url = dataObj.optString("url");
        // optString gives "" for an absent url, so this one check covers both a missing and an
        // empty url.
        if(TextUtils.isEmpty(url)) {
            AppLog.log("e"," http:request 异常:请填写请求地址,url字段");
            return null;
        }

        //请求
        Connection connection = Jsoup.connect(url);
        // With these defaults, HTTP error statuses and unexpected content types still produce a
        // Response instead of an exception, and the timeout is 60000 ms. Each optional field below
        // overrides a default only when it is present.
        connection.ignoreHttpErrors(true)
                .ignoreContentType(true)
                .timeout(60000);
        if(dataObj.has("timeout")) {
            // optInt yields 0 for a non-numeric value, and Jsoup treats a timeout of 0 as no
            // limit.
            connection.timeout(dataObj.optInt("timeout"));
        }

        String method = dataObj.optString("method");
        if(TextUtils.isEmpty(method)) {
            method = "GET";
        }
        // Upper-casing lets "post" match Connection.Method.POST. A name with no matching constant
        // makes valueOf throw IllegalArgumentException, which is not caught and leaves this
        // method.
        method = method.toUpperCase();
        connection.method(Connection.Method.valueOf(method));

        if(dataObj.has("proxy")) {
            JSONObject proxy = dataObj.optJSONObject("proxy");
            if(proxy != null) {
                // A missing host becomes "" and a missing port becomes 0.
                connection.proxy(proxy.optString("host"),proxy.optInt("port"));
            }
        }
        if(dataObj.has("followRedirects")) {
            connection.followRedirects(dataObj.optBoolean("followRedirects"));
        }
        if(dataObj.has("requestBody")) {
            connection.requestBody(dataObj.optString("requestBody"));
        }

        if(dataObj.has("userAgent")) {
            connection.userAgent(dataObj.optString("userAgent"));
        }
        if(dataObj.has("ignoreContentType")) {
            connection.ignoreContentType(dataObj.optBoolean("ignoreContentType"));
        }
        if(dataObj.has("ignoreHttpErrors")) {
            connection.ignoreHttpErrors(dataObj.optBoolean("ignoreHttpErrors"));
        }
        if(dataObj.has("maxBodySize")) {
            connection.maxBodySize(dataObj.optInt("maxBodySize"));
        }
        if(dataObj.has("referrer")) {
            connection.referrer(dataObj.optString("referrer"));
        }

        // Each entry of the header object becomes one request header, with its value turned into a
        // string by optString. If header is not a JSON object, optJSONObject returns null and
        // nothing is added.
        if (dataObj.has("header")) {
            JSONObject header = dataObj.optJSONObject("header");
            if (header != null) {
                Iterator<String> keys = header.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String val = header.optString(key);
                    connection.header(key, val);
                }
            }
        }
        if (dataObj.has("cookie")) {
            JSONObject cookie = dataObj.optJSONObject("cookie");
            if (cookie != null) {
                Iterator<String> keys = cookie.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String val = cookie.optString(key);
                    connection.cookie(key, val);
                }
            }
        }
        // Form fields: every key is sent, and an empty value is sent as an empty string.
        if (dataObj.has("data")) {
            JSONObject dat = dataObj.optJSONObject("data");
            if (dat != null) {
                Iterator<String> keys = dat.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    String val = dat.optString(key);
                    if(TextUtils.isEmpty(val)) {
                        val = "";
                    }
                    connection.data(key, val);
                }
            }
        }
        // Each array element describes one upload, shaped like the example below. Elements that
        // are not objects, and elements whose filePath does not exist, are skipped without
        // logging. contentType is passed to Jsoup only when it is non-empty.
        if(dataObj.has("file")) {
            JSONArray file = dataObj.optJSONArray("file");
            if (file != null && file.length() > 0) {
                for (int i = 0; i < file.length(); i++) {
                    JSONObject fil = file.optJSONObject(i);
                    if (fil != null) {
                        //{"key":"自定义","fileName":"显示的文件名","filePath":"/sdcard/xxx.png","contentType":"文件的mine类型,非必填"}
                        String key = fil.optString("key");
                        String val = fil.optString("fileName");
                        String filePath = fil.optString("filePath");
                        String contentType = fil.optString("contentType");
                        if (filePath != null && new File(filePath).exists()) {
                            if (TextUtils.isEmpty(contentType)) {
                                try {
                                    connection.data(key, val, new FileInputStream(new File(filePath)));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    AppLog.log("e","文件没找到:"+e.getLocalizedMessage());
                                }
                            } else {
                                try {
                                    connection.data(key, val, new FileInputStream(new File(filePath)), contentType);
                                } catch (FileNotFoundException e) {
                                    AppLog.log("e","文件没找到:"+e.getLocalizedMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        Connection.Response response = null;
        try {
            // Any exception from execute, checked or not, is logged and turns into a null return.
            response = connection.execute();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("e","http.request请求错误:"+e.getLocalizedMessage());
        }
        if (response == null) {
            return null;
        }
        // Each putOpt has its own try, so a rejected value drops only that key and the rest of the
        // result is still returned.
        JSONObject result = new JSONObject();

        try {
            result.putOpt("header", response.headers());
        } catch (JSONException e) {
        }
        try {
            result.putOpt("contentType", response.contentType());
        } catch (JSONException e) {
        }
        try {
            result.putOpt("statusCode", response.statusCode());
        } catch (JSONException e) {
        }
        try {
            result.putOpt("statusMessage", response.statusMessage());
        } catch (JSONException e) {
        }
        try {
            result.putOpt("cookie", response.cookies());
        } catch (JSONException e) {
        }

        String charset = dataObj.optString("responseCharset");
        if (!TextUtils.isEmpty(charset)) {
            // The charset is set before body() below because body() decodes the response bytes
            // with whatever charset the response holds at that moment.
            response.charset(charset);
        }
        try {
            // This key is written even when no responseCharset was given, as an empty string,
            // because putOpt skips only null values.
            result.putOpt("charset", charset);
        } catch (JSONException e) {
        }
        try {
            // If body() fails, the error is logged and the result is returned without a body key.
            result.putOpt("body", response.body());
        } catch (Exception e) {
            AppLog.log("e"," http:request 异常:"+e.getLocalizedMessage());
        }
        return result.toString();
    }


    //调okhttp发起GET请求
    public String getText(String url, int timeout, Map<String, String> header) throws Exception {
        // Only the connect timeout comes from the timeout argument; the read and write timeouts
        // keep the client's defaults. The body text is returned whatever the status code. An
        // IOException gives null, while other exceptions, including any thrown by
        // checkDestroyException, propagate.
        checkDestroyException();

        GetBuilder builder = OkHttpUtils.get();
        if (header != null) {
            builder.headers(header);
        }
        builder.url(url);
        RequestCall call = builder.build().connTimeOut(timeout);

        try {
            return call.execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.log("e"," httpGetDefault 异常:"+e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Sends body as a UTF-8 application/json POST. The timeout argument, in ms, bounds connect and
     * read. The write timeout is fixed at 600000 ms, which is ten minutes. Results and failures
     * are handled as in getText.
     */
    public String postJson(String url, String body, int timeout, Map<String, String> header) throws Exception {
        checkDestroyException();

        PostStringBuilder builder = OkHttpUtils.postString();
        if (header != null) {
            builder.headers(header);

        }
        builder.url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(body);
        RequestCall call = builder.build()
                .readTimeOut(timeout)
                .writeTimeOut(600000L)
                .connTimeOut(timeout);

        try {
            return call.execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.log("e"," postJSON 异常:"+e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * The GetBuilder adds params to the url as query parameters. Timeouts and result handling
     * match postJson.
     */
    public String getWithParams(String url, Map<String, String> params, int timeout, Map<String, String> header) throws Exception {
        checkDestroyException();

        GetBuilder builder = OkHttpUtils.get();
        if (header != null) {
            builder.headers(header);
        }
        builder.url(url);
        if (params != null) {
            builder.params(params);
        }

        RequestCall call = builder.build()
                .readTimeOut(timeout)
                .writeTimeOut(600000L)
                .connTimeOut(timeout);

        try {
            return call.execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.log("e"," httpGet 异常:"+e.getLocalizedMessage());
        }

        return null;
    }


    /**
     * params become plain form fields, and file_params maps each field name to a local file path.
     * The response body is returned as text even for error statuses, or null if execute throws.
     * timeout is in ms.
     */
    public String postForm(String url, Map<String, String> params, Map<String, String> file_params, int timeout, Map<String, String> header) {

        checkDestroyException();
        Connection httppost = Jsoup.connect(url);
        //file
        httppost.ignoreHttpErrors(true)
                .ignoreContentType(true)
                .maxBodySize(1024 * 1024 * 1024)
                .followRedirects(true)
                .method(Connection.Method.POST);
        httppost.timeout(timeout);

        if (header != null) {
            httppost.headers(header);
        }

        if (params != null) {
            httppost.data(params);
        }


        // For each entry, the uploaded name is the last path segment, and the MIME type is guessed
        // from its extension. For example, /sdcard/a/photo.png is sent as photo.png with
        // image/png. When nothing is guessed, the part goes to Jsoup without a type. Paths that do
        // not exist are skipped silently.
        if (file_params != null && file_params.size() > 0) {
            Iterator<String> keys = file_params.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = file_params.get(key);
                String fileName = new File(val).getName();
                String mimeType = URLConnection.guessContentTypeFromName(fileName);
                if (val != null && new File(val).exists()) {
                    if (TextUtils.isEmpty(mimeType)) {
                        try {
                            httppost.data(key, fileName, new FileInputStream(new File(val)));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            AppLog.log("e","文件没找到:"+e.getLocalizedMessage());
                        }
                    } else {
                        try {
                            httppost.data(key, fileName, new FileInputStream(new File(val)), mimeType);
                        } catch (FileNotFoundException e) {
                            AppLog.log("e","文件没找到:"+e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        try {
            return httppost.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("e"," httpPost 异常:"+e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * 创建使用系统默认https证书校验的OkHttpClient
     */
    public OkHttpClient createClient() {

        //生成OkHttpClient
        return new OkHttpClient.Builder().build();
    }


    /**
     * Bootstrap.ensureInitialized runs before every download. Any exception from the downloader is
     * logged and reported as false, so a false return covers both a downloader result of false and
     * an error.
     */
    public boolean downloadFile(String url, File file, int timeoutMillis, Map<String, String> header) {
        checkDestroyException();
        Bootstrap.ensureInitialized();
        try {
            return downloader.downloadFile(url, file, timeoutMillis, header);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.log("e"," downloadFile 异常:"+e.getLocalizedMessage());
        }
        return false;
    }

    public boolean downloadToPath(String url, String filePath, Map<String, String> header) {
        checkDestroyException();

        // The timeout is fixed at 30 * 1000 = 30000 ms. checkDestroyException runs again inside
        // downloadFile.
        return downloadFile(url, new File(filePath), 30 * 1000, header);
    }


    /**
     * Builds and sends the same JSON-described request as request, with two differences. The
     * header and cookie Maps are wrapped in JSONObject, so the result carries them as nested
     * objects. Only IOException from execute is caught, so unchecked exceptions reach the caller.
     */
    public String requestNested(String data) {
        //本方法依赖Jsoup

        if(TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject dataObj = null;
        try {
            dataObj = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.log("e"," http:request 异常:"+e.getLocalizedMessage());
        }
        if(dataObj == null) {
            return null;
        }

        String url = dataObj.optString("url");
        if(TextUtils.isEmpty(url)) {
            AppLog.log("e"," http:request 异常:请填写请求地址,url字段");
            return null;
        }

        //请求
        Connection connection = Jsoup.connect(url);
        // Same defaults as in request: error statuses and any content type are accepted, and the
        // timeout is 60000 ms unless the timeout field overrides it.
        connection.ignoreHttpErrors(true)
                .ignoreContentType(true)
                .timeout(60000);
        if(dataObj.has("timeout")) {
            connection.timeout(dataObj.optInt("timeout"));
        }

        String method = dataObj.optString("method");
        if(TextUtils.isEmpty(method)) {
            method = "GET";
        }
        // As in request, a method name with no matching Connection.Method constant throws
        // IllegalArgumentException out of this method.
        method = method.toUpperCase();
        connection.method(Connection.Method.valueOf(method));

        if(dataObj.has("proxy")) {
            JSONObject proxy = dataObj.optJSONObject("proxy");
            if(proxy != null) {
                connection.proxy(proxy.optString("host"),proxy.optInt("port"));
            }
        }
        if(dataObj.has("followRedirects")) {
            connection.followRedirects(dataObj.optBoolean("followRedirects"));
        }
        if(dataObj.has("requestBody")) {
            connection.requestBody(dataObj.optString("requestBody"));
        }

        if(dataObj.has("userAgent")) {
            connection.userAgent(dataObj.optString("userAgent"));
        }
        if(dataObj.has("ignoreContentType")) {
            connection.ignoreContentType(dataObj.optBoolean("ignoreContentType"));
        }
        if(dataObj.has("ignoreHttpErrors")) {
            connection.ignoreHttpErrors(dataObj.optBoolean("ignoreHttpErrors"));
        }
        if(dataObj.has("maxBodySize")) {
            connection.maxBodySize(dataObj.optInt("maxBodySize"));
        }
        if(dataObj.has("referrer")) {
            connection.referrer(dataObj.optString("referrer"));
        }

        if (dataObj.has("header")) {
            JSONObject header = dataObj.optJSONObject("header");
            if (header != null) {
                Iterator<String> keys = header.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String val = header.optString(key);
                    connection.header(key, val);
                }
            }
        }
        if (dataObj.has("cookie")) {
            JSONObject cookie = dataObj.optJSONObject("cookie");
            if (cookie != null) {
                Iterator<String> keys = cookie.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String val = cookie.optString(key);
                    connection.cookie(key, val);
                }
            }
        }
        if (dataObj.has("data")) {
            JSONObject dat = dataObj.optJSONObject("data");
            if (dat != null) {
                Iterator<String> keys = dat.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    String val = dat.optString(key);
                    if(TextUtils.isEmpty(val)) {
                        val = "";
                    }
                    connection.data(key, val);
                }
            }
        }
        // File entries follow the same rules as in request: missing paths are skipped, and
        // contentType is used only when non-empty.
        if(dataObj.has("file")) {
            JSONArray file = dataObj.optJSONArray("file");
            if (file != null && file.length() > 0) {
                for (int i = 0; i < file.length(); i++) {
                    JSONObject fil = file.optJSONObject(i);
                    if (fil != null) {
                        //{"key":"自定义","fileName":"显示的文件名","filePath":"/sdcard/xxx.png","contentType":"文件的mine类型,非必填"}
                        String key = fil.optString("key");
                        String val = fil.optString("fileName");
                        String filePath = fil.optString("filePath");
                        String contentType = fil.optString("contentType");
                        if (filePath != null && new File(filePath).exists()) {
                            if (TextUtils.isEmpty(contentType)) {
                                try {
                                    connection.data(key, val, new FileInputStream(new File(filePath)));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    AppLog.log("e","文件没找到:"+e.getLocalizedMessage());
                                }
                            } else {
                                try {
                                    connection.data(key, val, new FileInputStream(new File(filePath)), contentType);
                                } catch (FileNotFoundException e) {
                                    AppLog.log("e","文件没找到:"+e.getLocalizedMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        Connection.Response response = null;
        try {
            // Unlike request, only IOException is handled here, so a runtime exception from
            // execute propagates.
            response = connection.execute();
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.log("e","http.request请求错误:"+e.getLocalizedMessage());
        }
        if (response == null) {
            return null;
        }
        JSONObject result = new JSONObject();

        try {
            // new JSONObject(Map) copies the response headers into a JSON object, so the header
            // key serializes as an object.
            result.putOpt("header", new JSONObject(response.headers()));
        } catch (JSONException e) {
        }
        try {
            result.putOpt("contentType", response.contentType());
        } catch (JSONException e) {
        }
        try {
            result.putOpt("statusCode", response.statusCode());
        } catch (JSONException e) {
        }
        try {
            result.putOpt("statusMessage", response.statusMessage());
        } catch (JSONException e) {
        }
        try {
            // The cookie name-to-value map is copied into a JSONObject the same way.
            JSONObject co = new JSONObject(response.cookies());


            result.putOpt("cookie", co);
        } catch (JSONException e) {
        }

        String charset = dataObj.optString("responseCharset");
        if (!TextUtils.isEmpty(charset)) {
            // As in request, the charset must be set before body() reads the bytes. An empty
            // charset is still written to the result below.
            response.charset(charset);
        }
        try {
            result.putOpt("charset", charset);
        } catch (JSONException e) {
        }
        try {
            result.putOpt("body", response.body());
        } catch (Exception e) {
            AppLog.log("e"," http:request 异常:"+e.getLocalizedMessage());
        }
        return result.toString();
    }


}

/*
 * Downloads a URL into a file with the shared HTTP client; true when the server answered 2xx and
 * the body was written.
 */
package app.util;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Performs one blocking GET through a per-call client derived from the shared OkHttpUtils client,
 * limited by a whole-call timeout, then streams the body into the file.
 */
public class FileDownloader {

    public boolean downloadFile(String url, File file, int timeoutMillis, Map<String, String> headers) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        // Null headers mean no extra headers are added.
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                request.header(h.getKey(), h.getValue());
            }
        }
        // try-with-resources closes the response on every path, including the early false return;
        // network failures and timeouts propagate as IOException.
        try (Response response = OkHttpUtils.getClient().newBuilder()
                .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build()
                .newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Parent folders were created first so FileOutputStream can open the file; it
            // truncates any existing content.
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Copies in 8192-byte chunks until read reports end of stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        }
    }
}

/*
 * Stand-in for com.zhy.http.okhttp.request.RequestCall: runs one built request on the shared
 * client, with its own timeouts when set.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private long connTimeOut, readTimeOut, writeTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    /**
     * Unset timeouts keep the shared client's values here; the real library gives them its
     * ten-second default once any timeout is set.
     */
    public Response execute() throws IOException {
        OkHttpClient.Builder b = OkHttpUtils.getClient().newBuilder();
        if (connTimeOut > 0) {
            b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        }
        if (readTimeOut > 0) {
            b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }
        if (writeTimeOut > 0) {
            b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        }
        return b.build().newCall(request).execute();
    }
}

/*
 * Stand-in for com.zhy.http.okhttp.builder.GetBuilder: a GET with headers and query parameters.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder {
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Here headers and params calls merge into the earlier maps, while the real library's builder
     * replaces the whole map on each call.
     */
    public GetBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public RequestCall build() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            u.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder r = new Request.Builder().url(u.build()).get();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            r.header(e.getKey(), e.getValue());
        }
        return new RequestCall(r.build());
    }
}

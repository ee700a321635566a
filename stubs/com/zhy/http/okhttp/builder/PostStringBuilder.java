/*
 * Stand-in for com.zhy.http.okhttp.builder.PostStringBuilder: a POST whose body is a string of
 * the given media type.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {
    private String url;
    private String content = "";
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");
    private final Map<String, String> headers = new LinkedHashMap<>();

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Headers merge into earlier ones in this stub, while the real builder replaces its header map
     * on each call.
     */
    public PostStringBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        Request.Builder r = new Request.Builder().url(url).post(RequestBody.create(mediaType, content));
        for (Map.Entry<String, String> e : headers.entrySet()) {
            r.header(e.getKey(), e.getValue());
        }
        return new RequestCall(r.build());
    }
}

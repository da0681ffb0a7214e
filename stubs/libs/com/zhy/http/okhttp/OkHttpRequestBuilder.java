// Stand-in for okhttputils (com.zhy.http.okhttp), written for this project,
// with only the members the app calls. Requests run on the real OkHttp 3.
package com.zhy.http.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/** Collects url, headers and params of one GET (params in the query) or form POST. */
public class OkHttpRequestBuilder {
    private final boolean post;
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    OkHttpRequestBuilder(boolean post) {
        this.post = post;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public OkHttpRequestBuilder params(Map<String, String> params) {
        if (params != null) this.params.putAll(params);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /** @throws IllegalArgumentException if the url is missing or not an http(s) url */
    Request toRequest() {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("bad url: " + url);
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() != null && param.getValue() != null) form.add(param.getKey(), param.getValue());
            }
            builder.url(parsed).post(form.build());
        } else {
            HttpUrl.Builder query = parsed.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() != null) query.addQueryParameter(param.getKey(), param.getValue());
            }
            builder.url(query.build()).get();
        }
        return builder.build();
    }
}

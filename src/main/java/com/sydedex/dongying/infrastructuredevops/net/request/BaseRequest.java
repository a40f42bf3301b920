/*
 * Fluent builder state shared by GET and POST. It collects url, headers and params, then build
 * copies the headers onto an OkHttp builder, lets the subclass set method and body, and wraps the
 * result in a DownloadTask ready to execute.
 */
package com.sydedex.dongying.infrastructuredevops.net.request;

import com.sydedex.dongying.infrastructuredevops.net.task.DownloadTask;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 请求的公共部分：地址、请求头和参数
 */
public abstract class BaseRequest {
    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Insertion order here is the order in which params appear in the query or body.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();

    public BaseRequest url(String url) {
        this.url = url;
        return this;
    }

    public BaseRequest headers(Map<String, String> headers) {
        // putAll merges with entries already held; a repeated name keeps the newer value.
        this.headers.putAll(headers);
        return this;
    }

    public BaseRequest params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public DownloadTask build() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // The map holds one value per name, so each header name is sent once.
            builder.addHeader(header.getKey(), header.getValue());
        }
        return new DownloadTask(buildRequest(builder));
    }

    protected abstract Request buildRequest(Request.Builder builder);
}

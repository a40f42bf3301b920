/*
 * Static entry point for HTTP calls. It holds the one OkHttpClient that request tasks run on, and
 * hands out fresh builders: GET for get and download, POST for post and upload.
 */
package com.sydedex.dongying.infrastructuredevops.net;

import com.sydedex.dongying.infrastructuredevops.net.request.GetRequest;
import com.sydedex.dongying.infrastructuredevops.net.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * 网络请求入口：所有请求共用 AppApplication 配置的 OkHttpClient
 */
public final class ApiFactory {
    private static OkHttpClient client = new OkHttpClient();

    /**
     * The client is read when a task executes, not when it is built, so replacing it here affects
     * every later call.
     */
    public static void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static GetRequest get() {
        return new GetRequest();
    }

    public static GetRequest download() {
        return new GetRequest();
    }

    public static PostRequest post() {
        return new PostRequest();
    }

    public static PostRequest upload() {
        return new PostRequest();
    }
}

/*
 * Base callback that DownloadTask drives, with do-nothing defaults. By default the body is read as
 * a String, and onResponse(T) hands it to onSuccess; subclasses override the parse methods to
 * produce other result types.
 */
package com.sydedex.dongying.infrastructuredevops.net.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * 请求回调：parse 方法在后台线程运行，onResponse(T)、onSuccess、onError 在主线程
 */
public abstract class HttpCallback<T> {

    public void onSuccess(T result) {
    }

    public void onError(Exception e) {
    }

    /**
     * An override of this method skips onSuccess unless it calls super.
     */
    public void onResponse(T result) {
        onSuccess(result);
    }

    /**
     * 响应到达时调用，在解析之前
     */
    public void onResponse(Response response, int id) {
    }

    public String parseString(Response response) throws IOException {
        return response.body().string();
    }

    @SuppressWarnings("unchecked")
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // Unchecked cast: with this default, T must be String, or the caller fails with a
        // ClassCastException when it uses the result.
        return (T) parseString(response);
    }
}

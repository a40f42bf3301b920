/*
 * Runs one prebuilt Request asynchronously on ApiFactory's client and drives an HttpCallback
 * through it. A non-2xx response becomes an IOException. Otherwise onResponse(Response, id) and
 * parseNetworkResponse run on OkHttp's thread, and the parsed result reaches onResponse(T) through
 * ExecutorProvider. Network failures and any exception from the callback's parsing reach onError
 * the same way.
 */
package com.sydedex.dongying.infrastructuredevops.net.task;

import com.sydedex.dongying.infrastructuredevops.net.ApiFactory;
import com.sydedex.dongying.infrastructuredevops.net.callback.HttpCallback;
import com.sydedex.dongying.infrastructuredevops.net.util.ExecutorProvider;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次已构建好的请求：在后台执行，结果在主线程交给回调
 */
public class DownloadTask {
    private final Request request;

    public DownloadTask(Request request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    public void execute(final HttpCallback callback) {
        ApiFactory.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A 404, for example, becomes an IOException naming the code and url, so
                        // it reaches onError like a network failure.
                        throw new IOException("HTTP " + response.code() + " " + request.url());
                    }
                    // The id passed to both callback methods is always 0.
                    callback.onResponse(response, 0);
                    final Object result = callback.parseNetworkResponse(response, 0);
                    ExecutorProvider.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, e);
                } finally {
                    // Closed once parsing returns, so parse methods must finish with the body
                    // before they return. A result that still holds the live stream would be
                    // unusable on the main thread.
                    response.close();
                }
            }
        });
    }

    /**
     * Shared by both failure paths, so onError is posted the same way results are.
     */
    private static void deliverError(final HttpCallback callback, final Exception e) {
        ExecutorProvider.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }
}

/*
 * Adapts the XUpdate library's HTTP service interface onto the app's ApiFactory request builders.
 * GET and POST turn the parameter map into sorted string pairs, run the request and pass the
 * string body or the error to XUpdate's callback. Download fetches the URL into path and fileName
 * and passes on start, progress, the finished file and errors.
 */
package com.sydedex.dongying.infrastructuredevops.update.http;

import android.support.annotation.NonNull;

import com.sydedex.dongying.infrastructuredevops.net.ApiFactory;
import com.sydedex.dongying.infrastructuredevops.net.callback.DownloadCallback;
import com.sydedex.dongying.infrastructuredevops.net.callback.HttpCallback;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Response;

public final class XUpdateHttpClient implements IUpdateHttpService {
    @Override
    public final void asyncGet(@NonNull String url, @NonNull Map<String, Object> params, @NonNull final IUpdateHttpService.Callback callback) {
        // Same flow as asyncPost apart from the HTTP method; the response body arrives as a String
        // and is handed to XUpdate as it is.
        ApiFactory.get()
                .url(url)
                .params(toStringMap(params))
                .build()
                .execute(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        callback.onSuccess(content);
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }
                });
    }

    @Override
    public final void asyncPost(@NonNull String url, @NonNull Map<String, Object> params, @NonNull final IUpdateHttpService.Callback callback) {
        ApiFactory.post()
                .url(url)
                .params(toStringMap(params))
                .build()
                .execute(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        callback.onSuccess(content);
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }
                });
    }

    @Override
    public final void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull final IUpdateHttpService.DownloadCallback callback) {
        // Download sends no extra parameters. The anonymous DownloadCallback is built with the
        // target directory and file name, so that class decides where the file lands.
        ApiFactory.get().url(url)
                .build()
                .execute(new com.sydedex.dongying.infrastructuredevops.net.callback.DownloadCallback<File>(path, fileName) {
                    @Override
                    public void onSuccess(File data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onProgress(float progress) {
                        callback.onProgress(progress);
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResponse(Response response, int index) {
                        // The parent's handling of the response runs first, and only after it does
                        // XUpdate receive onStart.
                        super.onResponse(response, index);
                        callback.onStart();
                    }
                });
    }

    /**
     * Copies each value through toString into a TreeMap, so the pairs come out ordered by key:
     * {"v":3,"a":true} becomes {"a":"true","v":"3"}. A null value or a null key throws
     * NullPointerException.
     */
    private static Map<String, String> toStringMap(Map<String, Object> map) {
        Map<String, String> stringMap = new TreeMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            stringMap.put(entry.getKey(), entry.getValue().toString());
        }
        return stringMap;
    }
}

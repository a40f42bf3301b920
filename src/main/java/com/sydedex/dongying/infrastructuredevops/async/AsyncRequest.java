/*
 * Runs a form-encoded POST on a background thread with the OkHttp client held by ApiFactory, then
 * hands the body text to a JsonCallback on the main thread. RequestAsyncTask is an inner,
 * non-static class, so a task is created from the shared instance (getInstance().new
 * RequestAsyncTask(...)) and then started with AsyncTask's execute.
 */
package com.sydedex.dongying.infrastructuredevops.async;

import android.os.AsyncTask;

import com.sydedex.dongying.infrastructuredevops.callback.JsonCallback;
import com.sydedex.dongying.infrastructuredevops.net.ApiFactory;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单 POST：无论状态码如何都把响应体交给回调，没有应答时交 null
 */
public final class AsyncRequest {
    private static final AsyncRequest INSTANCE = new AsyncRequest();

    public static AsyncRequest getInstance() {
        return INSTANCE;
    }

    public class RequestAsyncTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final Map<String, String> params;
        private final JsonCallback callback;

        public RequestAsyncTask(String url, Map<String, String> params, JsonCallback callback) {
            this.url = url;
            this.params = params;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            Request request = new Request.Builder().url(url).post(form.build()).build();
            // try-with-resources closes the response. Any failure here, a missing body included,
            // is printed and turned into null.
            try (Response response = ApiFactory.getClient().newCall(request).execute()) {
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. The callback must accept null, because a failed call
            // reaches it the same way as a real body.
            callback.onResult(result);
        }
    }
}
